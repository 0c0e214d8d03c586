package com.welnetro.androidbaike.waterfall;

/**
 * 瀑布流里的一张晒物图片
 */
public class ImageObject {
	private String msgid;
	private String uid;
	private String time;
	private int pic_width;
	private int pic_height;
	private String pic_url;
	private int fav_count;
	private int share_count;
	private int comment_count;
	private String price;
	private String source_url;
	private String description;
	private int id;

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getPic_width() {
		return pic_width;
	}

	public void setPic_width(int pic_width) {
		this.pic_width = pic_width;
	}

	public int getPic_height() {
		return pic_height;
	}

	public void setPic_height(int pic_height) {
		this.pic_height = pic_height;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public int getFav_count() {
		return fav_count;
	}

	public void setFav_count(int fav_count) {
		this.fav_count = fav_count;
	}

	public int getShare_count() {
		return share_count;
	}

	public void setShare_count(int share_count) {
		this.share_count = share_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSource_url() {
		return source_url;
	}

	public void setSource_url(String source_url) {
		this.source_url = source_url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(int id) {
		this.id = id;
	}
}
