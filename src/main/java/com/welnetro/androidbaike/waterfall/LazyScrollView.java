package com.welnetro.androidbaike.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 瀑布流的 ScrollView，滚动时回调位置
 */
public class LazyScrollView extends ScrollView {
	private OnScrollStateListener onScrollListener;

	public LazyScrollView(Context context) {
		super(context);
	}

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 第一个子视图，没有时为 null */
	public View getView() {
		return getChildAt(0);
	}

	public void setOnScrollListener(OnScrollStateListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener == null) {
			return;
		}
		onScrollListener.onChanged(l, t, oldl, oldt);
		View child = getView();
		if (t == 0) {
			onScrollListener.onTop();
		} else if (child != null && child.getMeasuredHeight() <= t + getHeight()) {
			onScrollListener.onBottom();
		} else {
			onScrollListener.onScroll();
		}
	}

	public interface OnScrollStateListener {
		void onTop();

		void onScroll();

		void onBottom();

		void isFinish();

		void onChanged(int l, int t, int oldl, int oldt);
	}
}
