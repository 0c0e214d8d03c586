/*
 * Base for pages with a slide-out left menu. onCreate registers the page in a shared static list
 * and creates the sliding container and the menu; onDestroy unregisters the page. Subclasses must
 * call super.onCreate before they use slidingView, menu or menuView.
 */
package com.welnetro.androidbaike.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.welnetro.androidbaike.view.HeadView;
import com.welnetro.androidbaike.view.MenuView;
import com.welnetro.androidbaike.view.SlidingView;

import java.util.ArrayList;
import java.util.List;

/**
 * 带左侧滑出菜单的页面：子类把自己的主视图交给slidingView，再setContentView(slidingView)
 */
public class BaseActivity extends Activity {
	/** 打开着的页面，退出程序时逐个关闭 */
	public static List<Activity> activities = new ArrayList<Activity>();

	public SlidingView slidingView;
	public View menuView;
	public MenuView menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list is public and assignable, so it is created again if other code has set it to
		// null.
		if (activities == null) {
			activities = new ArrayList<Activity>();
		}
		activities.add(this);
		slidingView = new SlidingView(this);
		menu = new MenuView(this);
		menuView = menu.getView();
		menu.setSlidingView(slidingView);
	}

	/** 代码建的页面：白底竖排，顶部是带菜单按钮的标题栏 */
	protected LinearLayout newMainView(String title) {
		LinearLayout main = new LinearLayout(this);
		main.setOrientation(LinearLayout.VERTICAL);
		main.setBackgroundColor(0xFFFFFFFF);
		HeadView headView = new HeadView(this, null);
		headView.setTitle(title);
		headView.showLeftMenu();
		main.addView(headView);
		return main;
	}

	@Override
	protected void onDestroy() {
		if (activities != null) {
			// Each page removes itself here, so the list holds only pages that are not yet
			// destroyed.
			activities.remove(this);
		}
		super.onDestroy();
	}
}
