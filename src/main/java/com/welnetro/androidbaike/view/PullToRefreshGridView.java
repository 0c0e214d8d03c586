package com.welnetro.androidbaike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可下拉刷新、上拉加载更多的 GridView（两列）
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		// 不传 attrs，内部视图不带外层的 id
		GridView gridView = new GridView(context);
		gridView.setNumColumns(2);
		return gridView;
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
