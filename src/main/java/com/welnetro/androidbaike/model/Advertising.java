/*
 * Serializable push advert; DownLoadService reads its title, url and filename when downloading.
 */
package com.welnetro.androidbaike.model;

import java.io.Serializable;

/**
 * 推送的广告消息；type为1时可下载url指向的文件
 */
public class Advertising implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String title;
	public String message;
	public int type;
	public String url;
	public String filename;
}
