/*
 * Back-key handling for the home screen, delegated to the exit prompt of a BaseActivity's menu.
 */
package com.welnetro.androidbaike.tool;

import android.app.Activity;

import com.welnetro.androidbaike.activity.BaseActivity;

public class UITool {
	/**
	 * 首页按返回键：询问是否退出
	 */
	public static void onBackButtonPressedAtTabIndex(Activity activity) {
		((BaseActivity) activity).menu.alertExit(activity);
	}
}
