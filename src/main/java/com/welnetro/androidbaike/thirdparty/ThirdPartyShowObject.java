/*
 * Holds one platform row as stored by ThirdPartyDBManager, and the static tables that map a
 * platform id to its display name and API host.
 */
package com.welnetro.androidbaike.thirdparty;

/**
 * 第三方平台一行：每个用户每个平台一条
 */
public class ThirdPartyShowObject {
	// 平台名称与服务器，下标即平台id（1 已不用，占位）
	public static final String[] NAMES = {"新浪微博", "开心网", "人人网", "腾讯微博", "网易微博"};
	public static final String[] HOSTS = {"weibo.sina.example", "", "api.renren.example", "open.t.qq.example", "api.t.163.example"};

	private int id;
	private String name;
	private int binding_state;	// 1 已绑定
	private int be_used;	// 1 启用
	/**
	 * Stays null for platforms not yet bound, since bind is what stores it.
	 */
	private String access_token;
	private String account;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getBinding_state() {
		return binding_state;
	}
	public void setBinding_state(int binding_state) {
		this.binding_state = binding_state;
	}
	public int getBe_used() {
		return be_used;
	}
	public void setBe_used(int be_used) {
		this.be_used = be_used;
	}
	public String getAccess_token() {
		return access_token;
	}
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
}
