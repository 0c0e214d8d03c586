package com.welnetro.androidbaike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载更多的 ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// 不传 attrs，内部视图不带外层的 id
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView view = getRefreshableView();
		if (view.getCount() == 0 || view.getChildCount() == 0) {
			return true;
		}
		return view.getFirstVisiblePosition() == 0
				&& view.getChildAt(0).getTop() >= view.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView view = getRefreshableView();
		if (view.getCount() == 0 || view.getChildCount() == 0) {
			return true;
		}
		View last = view.getChildAt(view.getChildCount() - 1);
		return view.getLastVisiblePosition() == view.getCount() - 1
				&& last.getBottom() <= view.getHeight() - view.getPaddingBottom();
	}
}
