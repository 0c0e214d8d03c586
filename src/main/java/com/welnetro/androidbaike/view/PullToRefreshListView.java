package com.welnetro.androidbaike.view;

import android.content.Context;
import android.util.AttributeSet;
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
		return isFirstItemVisible(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullUp() {
		return isLastItemVisible(getRefreshableView());
	}
}
