/*
 * Serializable article row, so AppParcelable can carry it to the reading page; art_id identifies
 * it in ArticleId lists.
 */
package com.welnetro.androidbaike.model;

import java.io.Serializable;

/**
 * 百科文章：列表里的一项
 */
public class Article implements Serializable {
	private static final long serialVersionUID = 1L;

	public int art_id;
	public String art_title;
	public String art_summary;
	public String art_pic_url;
	public String art_time;
	/** 是否显示收藏标志 */
	public int art_is_fav_show;

	public int getArt_id() {
		return art_id;
	}

	public void setArt_is_fav_show(int art_is_fav_show) {
		this.art_is_fav_show = art_is_fav_show;
	}
}
