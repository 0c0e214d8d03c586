/*
 * Plain public-field holder for one shaiwu list entry, with no behaviour of its own.
 */
package com.welnetro.androidbaike.model;

/**
 * 晒物列表里的一项
 */
public class ShaiwuMsg {
	public long msgid;
	public long uid;
	public String desc;
	public int fav_count;
	public int share_count;
	public String user_pic;
	public String shaiwu_pic_url;
	public String source_url;
}
