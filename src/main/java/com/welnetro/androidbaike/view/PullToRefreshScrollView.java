package com.welnetro.androidbaike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.welnetro.androidbaike.waterfall.LazyScrollView;

/**
 * 可下拉刷新、上拉加载更多的 LazyScrollView（瀑布流用）
 */
public class PullToRefreshScrollView extends PullToRefreshBase<LazyScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected LazyScrollView createRefreshableView(Context context, AttributeSet attrs) {
		// 不传 attrs，内部视图不带外层的 id
		return new LazyScrollView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		LazyScrollView view = getRefreshableView();
		View child = view.getView();
		return child == null || child.getBottom() <= view.getScrollY() + view.getHeight();
	}
}
