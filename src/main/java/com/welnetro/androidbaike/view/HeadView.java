package com.welnetro.androidbaike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetro.androidbaike.activity.BaseActivity;

/**
 * 页面标题栏：左边菜单按钮，中间标题，右边分类按钮
 */
public class HeadView extends LinearLayout {
	private Button mMenuButton;
	private TextView mTitle;
	private Button mCategoryButton;

	public HeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		mMenuButton = new Button(context);
		mMenuButton.setText("菜单");
		mMenuButton.setVisibility(View.INVISIBLE);
		mMenuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((BaseActivity) getContext()).slidingView.showLeftOrMain();
			}
		});
		addView(mMenuButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mTitle = new TextView(context);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setTextSize(18);
		mTitle.setSingleLine(true);
		addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		mCategoryButton = new Button(context);
		mCategoryButton.setText("分类");
		mCategoryButton.setVisibility(View.INVISIBLE);
		mCategoryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((BaseActivity) getContext()).slidingView.showRightOrMain();
			}
		});
		addView(mCategoryButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/** 只显示菜单按钮，用于没有右侧分类的页面 */
	public void showLeftMenu() {
		mMenuButton.setVisibility(View.VISIBLE);
	}

	/** 显示菜单和分类两个按钮 */
	public void showBothMenu() {
		showLeftMenu();
		mCategoryButton.setVisibility(View.VISIBLE);
	}
}
