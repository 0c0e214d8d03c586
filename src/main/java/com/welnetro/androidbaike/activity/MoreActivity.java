/*
 * Shows an about line with the app name and the installed version name, plus an exit button that
 * asks the menu to confirm quitting; the page sits in the sliding menu container with menu entry 5
 * marked selected.
 */
package com.welnetro.androidbaike.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavex.gzzsz.R;

/**
 * 更多：关于和退出
 */
public class MoreActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Allowed after super.onCreate because BaseActivity sets no content view; it must come
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout main = newMainView("更多");

		// Stays empty if the package lookup fails, so the about text then ends with the label.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// 自己的包总是在的
		}
		TextView about = new TextView(this);
		about.setText("关于：" + getString(R.string.app_name) + " 版本 " + version);
		about.setTextColor(0xFF000000);
		about.setPadding(20, 30, 20, 30);
		main.addView(about);

		Button exit = new Button(this);
		exit.setText("退出");
		exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menu.alertExit(MoreActivity.this);
			}
		});
		main.addView(exit);

		slidingView.initScreenSize(main, menuView, null);
		menu.setCurrentMenuSelectedPos(5);
		setContentView(slidingView);
	}
}
