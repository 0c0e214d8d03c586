package com.welnetro.androidbaike.waterfall;

/**
 * 晒物详情：晒物图片加上发布者头像
 */
public class UserShaiWuDetailObject extends ImageObject {
	private String user_pic;

	public String getUser_pic() {
		return user_pic;
	}

	public void setUser_pic(String user_pic) {
		this.user_pic = user_pic;
	}
}
