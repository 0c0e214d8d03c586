package com.welnetro.androidbaike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新 / 上拉加载更多的容器。
 * 顶部下拉或底部上拉超过阈值后松手，进入刷新状态并回调 onRefresh。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULLING = 1;
	private static final int STATE_REFRESHING = 2;

	private T mRefreshableView;
	private TextView mHeaderView;
	private TextView mFooterView;
	private OnRefreshListener mOnRefreshListener;
	private int mState = STATE_IDLE;
	/** 最近一次刷新是否来自顶部下拉 */
	private boolean mPullFromTop = true;
	/** 当前拖动的方向 */
	private boolean mDragFromTop;
	private int mTouchSlop;
	/** 松手刷新需要的拉动距离 */
	private int mThreshold;
	private float mDownX;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (40 * context.getResources().getDisplayMetrics().density);
		int padding = mThreshold / 4;

		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setPadding(0, padding, 0, padding);
		mHeaderView.setVisibility(View.GONE);
		addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(0, padding, 0, padding);
		mFooterView.setVisibility(View.GONE);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** 子类创建被包裹的视图（不要带上外层的 id） */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 被包裹的视图是否已在顶部 */
	protected abstract boolean isReadyForPullDown();

	/** 被包裹的视图是否已在底部 */
	protected abstract boolean isReadyForPullUp();

	/** 列表为空或第一项完全显示 */
	static boolean isFirstItemVisible(AbsListView view) {
		if (view.getCount() == 0 || view.getChildCount() == 0) {
			return true;
		}
		return view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop();
	}

	/** 列表为空或最后一项完全显示 */
	static boolean isLastItemVisible(AbsListView view) {
		if (view.getCount() == 0 || view.getChildCount() == 0) {
			return true;
		}
		View last = view.getChildAt(view.getChildCount() - 1);
		return view.getLastVisiblePosition() == view.getCount() - 1 && last.getBottom() <= view.getHeight() - view.getPaddingBottom();
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public boolean hasPullFromTop() {
		return mPullFromTop;
	}

	public boolean isRefreshing() {
		return mState == STATE_REFRESHING;
	}

	/** 显示刷新状态，不回调监听 */
	public void setRefreshing() {
		if (mState != STATE_REFRESHING) {
			showRefreshing(true);
		}
	}

	/** 刷新结束，回到初始状态 */
	public void onRefreshComplete() {
		mState = STATE_IDLE;
		mHeaderView.setVisibility(View.GONE);
		mFooterView.setVisibility(View.GONE);
	}

	private void showRefreshing(boolean fromTop) {
		mState = STATE_REFRESHING;
		TextView shown = fromTop ? mHeaderView : mFooterView;
		TextView hidden = fromTop ? mFooterView : mHeaderView;
		shown.setText("正在加载...");
		shown.setVisibility(View.VISIBLE);
		hidden.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mState == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartPull(ev);
			break;
		}
		return mState == STATE_PULLING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mState == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 子视图没有接收按下事件时，由这里跟踪
			startTouch(ev);
			return isReadyForPullDown() || isReadyForPullUp();
		case MotionEvent.ACTION_MOVE:
			if (mState != STATE_PULLING) {
				checkStartPull(ev);
			}
			if (mState == STATE_PULLING) {
				updatePullText(ev.getY() - mDownY);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mState == STATE_PULLING) {
				float dy = ev.getY() - mDownY;
				boolean passed = mDragFromTop ? dy > mThreshold : -dy > mThreshold;
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && passed) {
					mPullFromTop = mDragFromTop;
					showRefreshing(mDragFromTop);
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh();
					}
				} else {
					onRefreshComplete();
				}
			}
			return true;
		}
		return false;
	}

	private void startTouch(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mState = STATE_IDLE;
	}

	/** 在顶部往下拉或在底部往上拉，超过触摸阈值即开始拉动 */
	private void checkStartPull(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(ev.getX() - mDownX)) {
			return;
		}
		if (dy > 0 && isReadyForPullDown()) {
			mDragFromTop = true;
		} else if (dy < 0 && isReadyForPullUp()) {
			mDragFromTop = false;
		} else {
			return;
		}
		mState = STATE_PULLING;
		// 拉动开始后不让外层（左右滑动菜单）拦截
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		updatePullText(dy);
	}

	private void updatePullText(float dy) {
		if (mDragFromTop) {
			mHeaderView.setText(dy > mThreshold ? "松开刷新" : "下拉刷新");
			mHeaderView.setVisibility(View.VISIBLE);
		} else {
			mFooterView.setText(-dy > mThreshold ? "松开加载更多" : "上拉加载更多");
			mFooterView.setVisibility(View.VISIBLE);
		}
	}
}
