/*
 * Shows a paged, pull-to-refresh list of shaiwu items for the logged-in user, switchable between
 * the upload, share and fav types through a drop-down PopupWindow. The user id is read from global
 * storage on create, on new intent and on each reload; a missing or 0 id shows a toast and
 * finishes, and onCreate also opens the login screen. reloadUI resets to page 1 and calls
 * onPageChanging, which starts a LoadShaiwuListDataTask; a pull from the bottom calls
 * onPageChanging directly for the next page. The task's background step calls getData and advances
 * mPageIndexGlobal. Its post step uses mIsRefresh and the stored JSON to replace or append to the
 * adapter's list, or to show a tip or toast.
 */
package com.welnetro.androidbaike.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vallavex.gzzsz.R;
import com.welnetro.androidbaike.adapter.ShaiwuListAdapter;
import com.welnetro.androidbaike.model.ShaiwuMsg;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.DealDataTool;
import com.welnetro.androidbaike.tool.WeakAsyncTask;
import com.welnetro.androidbaike.view.CameraDialog;
import com.welnetro.androidbaike.view.PullToRefreshBase;
import com.welnetro.androidbaike.view.PullToRefreshListView;
import com.welnetro.androidbaike.waterfall.WaterFallActivity;
import com.mobclick.android.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的分享列表
 * 
 * 
 */
public class MyShaiwuListActivity extends BaseActivity {
	private String mCookieHDUserValue;

	/**
	 * Passed to CommonTool.checkNetWorkStatus and compared in onActivityResult, where a RESULT_OK
	 * answer under this code reloads the list.
	 */
	final int mRequestCode = 10007;

	/**
	 * 1-based page to request next: reloadUI sets it to 1, and the task increments it after each
	 * non-empty page.
	 */
	private int mPageIndexGlobal;
	/**
	 * Page size, parsed from the shaiwu_list_per_count string resource in initViews.
	 */
	private int mPagePerCount;
	/**
	 * 0 stands for no logged-in user; the value is refreshed from global storage in onCreate,
	 * onNewIntent and reloadUI.
	 */
	private long mUserId = 0;

	// 分享内容的列表
	private List<ShaiwuMsg> mShaiWuListData;
	private ShaiwuListAdapter mAdapter;

	private PullToRefreshListView mPullRefreshListView;

	/** 接口返回的分享列表JSON数据 */
	private String jsonShaiwuListData;

	/**
	 * True when the current load replaces the list (reloadUI), false when it appends the next page
	 * (bottom pull); onPostExecute uses it to choose between clearing and appending, and to word
	 * its toasts.
	 */
	private boolean mIsRefresh;
	/**
	 * Sent as the type query parameter; the menu sets upload, share or fav, while onCreate copies
	 * any non-empty "type" extra as is.
	 */
	public String mShaiwuType = "upload";

	/**
	 * 下拉选择菜单
	 */
	PopupWindow mPopupWindow = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去掉头部标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Get分享类型
		Intent i = getIntent();
		// An absent or empty "type" extra falls back to upload.
		if (i != null && !TextUtils.isEmpty(i.getStringExtra("type"))) {
			mShaiwuType = i.getStringExtra("type");
		} else {
			mShaiwuType = "upload";
		}

		View mainView = LayoutInflater.from(this).inflate(
				R.layout.shaiwu_list, null);

		// 初始化滑动视图
		slidingView.initScreenSize(mainView, menuView, null);

		setTheme(R.style.Theme_Foo);
		this.setContentView(slidingView);

		String userLoginId = CommonTool.getGlobal("User", "userId",
				getApplicationContext());
		// A missing user id is treated as "0", meaning not logged in; a stored value that is not a
		// number makes parseLong throw.
		if (TextUtils.isEmpty(userLoginId)) {
			userLoginId = "0";
		}

		mUserId = Long.parseLong(userLoginId);
		// On the logged-out path the activity finishes before initViews and reloadUI run, so
		// mPullRefreshListView stays unset.
		if (mUserId == 0) {
			CommonTool.showToastTip(getBaseContext(), "请先登录才能查看您的分享列表");
			Intent intent = new Intent();
			// 跳转到登录页面
			intent.setClass(this, LoginWithThirdParty.class);
			startActivity(intent);
			this.finish();
		} else {
			// 初始化视图元素
			initViews();

			// 加载页面具体数据信息
			reloadUI();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {

		String userLoginId = CommonTool.getGlobal("User", "userId",
				getApplicationContext());
		if (TextUtils.isEmpty(userLoginId)) {
			userLoginId = "0";
		}

		mUserId = Long.parseLong(userLoginId);
		if (mUserId == 0) {
			CommonTool.showToastTip(getBaseContext(), "请先登录才能查看您的分享列表");
			this.finish();
		} else {
			// 获取新open的activity是否要刷新信息.1-刷新，0-不刷新
			if (intent != null) {
				// Only an explicit is_refresh of 1 reloads; otherwise the current list and page
				// are kept.
				int isRefresh = intent.getIntExtra("is_refresh", 0);
				if (isRefresh == 1) {
					reloadUI();
				}
			}
			super.onNewIntent(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		// An empty list is left as is and only a non-empty one is cleared and nulled; the running
		// load is cancelled first, so its result never reaches the nulled list.
		if (mTask != null) {
			mTask.cancel(true);
		}
		if (mShaiWuListData != null && !mShaiWuListData.isEmpty()) {
			mShaiWuListData.clear();
			mShaiWuListData = null;
		}
		mCookieHDUserValue = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both steps run: a matching code with RESULT_OK reloads, and every result is also passed
		// on to CommonTool.cameraActivityResult.
		if (requestCode == mRequestCode && resultCode == RESULT_OK) {
			reloadUI();
		}
		CommonTool.cameraActivityResult(requestCode, resultCode, data, this);
	}

	/**
	 * Must run before reloadUI, which uses mPullRefreshListView and mPagePerCount set here.
	 */
	private void initViews() {

		// 初始化类型选择列表
		final TextView tvShaiwuType = (TextView) findViewById(R.id.txtShaiwuType);
		final ImageView ivShaiwuType = (ImageView) findViewById(R.id.ivShaiwuArrow);

		String userLoginId = CommonTool.getGlobal("User", "userId",
				getApplicationContext());
		if (TextUtils.isEmpty(userLoginId)) {
			userLoginId = "0";
		}

		final long userLoginIdLong = Long.parseLong(userLoginId);
		// Labels use 我 when the viewed user id equals the logged-in id, and Ta otherwise.
		if (mUserId == userLoginIdLong) {
			tvShaiwuType.setText("我上传的");
		} else {
			tvShaiwuType.setText("Ta上传的");
		}

		// 初始化选择条目菜单.BEGIN
		View popupView = View.inflate(this,
				R.layout.popup_shaiwu_type_window, null);

		final TextView tvTypeUpload = (TextView) popupView
				.findViewById(R.id.txtTypeUpload);
		final TextView tvTypeShare = (TextView) popupView
				.findViewById(R.id.txtTypeShare);
		final TextView tvTypeFav = (TextView) popupView
				.findViewById(R.id.txtTypeFav);

		Display display = this.getWindowManager().getDefaultDisplay();
		// The popup is half the display width and focusable; with the transparent background set
		// below, a touch outside dismisses it and the dismiss listener turns the arrow back down.
		mPopupWindow = new PopupWindow(popupView,
				display.getWidth() / 2, LayoutParams.WRAP_CONTENT, true);

		if (mUserId == userLoginIdLong) {
			tvTypeUpload.setText("我上传的");
			tvTypeShare.setText("我分享的");
			tvTypeFav.setText("我喜欢的");

			// Each menu item closes the popup, sets the title and mShaiwuType, then reloads from
			// page 1 so the previous type's pages are dropped.
			tvTypeUpload.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}

					tvShaiwuType.setText("我上传的");
					mShaiwuType = "upload";
					reloadUI();
				}
			});

			tvTypeShare.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}

					tvShaiwuType.setText("我分享的");
					mShaiwuType = "share";
					reloadUI();
				}
			});

			tvTypeFav.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}

					tvShaiwuType.setText("我喜欢的");
					mShaiwuType = "fav";
					reloadUI();
				}
			});

		} else {
			tvTypeUpload.setText("Ta上传的");
			tvTypeShare.setText("Ta分享的");
			tvTypeFav.setText("Ta喜欢的");

			tvTypeUpload.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}

					tvShaiwuType.setText("Ta上传的");
					mShaiwuType = "upload";
					reloadUI();
				}
			});

			tvTypeShare.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}

					tvShaiwuType.setText("Ta分享的");
					mShaiwuType = "share";
					reloadUI();
				}
			});

			tvTypeFav.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}

					tvShaiwuType.setText("Ta喜欢的");
					mShaiwuType = "fav";
					reloadUI();
				}
			});

		}
		// 标题用弹出菜单中与类型对应的文字
		tvShaiwuType.setText(("share".equals(mShaiwuType) ? tvTypeShare : "fav".equals(mShaiwuType) ? tvTypeFav : tvTypeUpload).getText());
		// 初始化选择条目菜单.END
		mPopupWindow.setAnimationStyle(R.style.Animations_PopUpMenu);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				ivShaiwuType.setImageResource(R.drawable.shaiwu_type_arrow_down);
			}
		});

		OnClickListener shaiwuTypeOnClickListener = new OnClickListener() {
			public void onClick(View v) {
				if (mPopupWindow != null) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
						ivShaiwuType
								.setImageResource(R.drawable.shaiwu_type_arrow_down);
					} else {
						// The x offset centres the popup under the title and arrow together: with
						// popup 240, title 100 and arrow 20, x = -(240-100-20)/2 = -60 px, left of
						// the title's edge.
						mPopupWindow
								.showAsDropDown(
										tvShaiwuType,
										-(mPopupWindow.getWidth()
												- tvShaiwuType.getWidth() - ivShaiwuType
												.getWidth()) / 2, 0);
						ivShaiwuType
								.setImageResource(R.drawable.shaiwu_type_arrow_up);
					}
				}
			}
		};

		tvShaiwuType.setOnClickListener(shaiwuTypeOnClickListener);
		ivShaiwuType.setOnClickListener(shaiwuTypeOnClickListener);

		// 初始化下拉刷新的ListView
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listviewShaiwuList);

		// 设置适配器
		ListView mListView = mPullRefreshListView.getRefreshableView();

		// The adapter keeps this same list instance. The task clears it and appends to it in
		// place, then calls notifyDataSetChanged, so the field must not be reassigned while the
		// adapter uses it.
		mShaiWuListData = new ArrayList<ShaiwuMsg>();
		mAdapter = new ShaiwuListAdapter(this, mShaiWuListData);
		mListView.setAdapter(mAdapter);

		/**
		 * 添加事件监听
		 */
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					public void onRefresh() {

						// A pull from the top reloads page 1. A pull from the bottom sets append
						// mode and fetches mPageIndexGlobal, the page after the last one loaded.
						if (mPullRefreshListView.hasPullFromTop()) {
							reloadUI();
						} else {
							mIsRefresh = false;
							onPageChanging();
						}
					}
				});

		mPagePerCount = Integer.parseInt(getString(R.string.shaiwu_list_per_count));

		// 照相按钮的监听
		ImageButton imgbtnCamera = (ImageButton) findViewById(R.id.imgbtnCamera);
		imgbtnCamera.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The empty-list tip is hidden before the camera dialog opens.
				View layoutShaiwuTip = findViewById(R.id.layoutShaiwuTip);
				if (layoutShaiwuTip.getVisibility() == View.VISIBLE) {
					layoutShaiwuTip.setVisibility(View.GONE);
				}

				CameraDialog dialog = new CameraDialog(MyShaiwuListActivity.this);
				dialog.show();
			}
		});

		// 热门列表的监听
		ImageButton imgbtnHotList = (ImageButton) findViewById(R.id.imgbtnHotList);
		imgbtnHotList.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MyShaiwuListActivity.this,
						WaterFallActivity.class);
				startActivity(intent);
			}
		});

		// 最新列表的监听
		ImageButton imgbtnNewList = (ImageButton) findViewById(R.id.imgbtnNewList);
		imgbtnNewList.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// The newest-list button reloads only when the list shown is the user's own.
				if (mUserId == userLoginIdLong) {
					reloadUI();
				}
			}
		});
	}

	/**
	 * Rechecks login first. Without a network it only ends the refresh indicator; otherwise it
	 * cancels any running task, shows the refresh header and loads page 1 in replace mode.
	 */
	public void reloadUI() {
		String userLoginId = CommonTool.getGlobal("User", "userId",
				getApplicationContext());
		if (TextUtils.isEmpty(userLoginId)) {
			userLoginId = "0";
		}

		mUserId = Long.parseLong(userLoginId);
		if (mUserId == 0) {
			CommonTool.showToastTip(getBaseContext(), "请先登录才能查看您的分享列表");
			this.finish();
			return;
		}
		if (!CommonTool.checkNetWorkStatusWithoutNetSetting(this)) {
			mPullRefreshListView.onRefreshComplete();
			return;
		} else {
			// Cancelling first keeps a stale load from landing after the reset, and the cancelled
			// task also skips its page increment.
			if (mTask != null) {
				mTask.cancel(true);
			}

			mPullRefreshListView.setRefreshing();
			mIsRefresh = true;
			mPageIndexGlobal = 1;
			onPageChanging();
		}
	}

	/**
	 * Uses the current mPageIndexGlobal and mPagePerCount, so callers set mIsRefresh and the page
	 * beforehand. mTask keeps the latest task so that reloadUI and onDestroy can cancel it.
	 */
	public void onPageChanging() {

		// 获取网络状态，判断是否有网络
		if (CommonTool.checkNetWorkStatus(this,mRequestCode) == true) {
			mTask = new LoadShaiwuListDataTask(this);
			mTask.execute(mPageIndexGlobal, mPagePerCount);
		} else {
			mPullRefreshListView.onRefreshComplete();
		}
	}

	LoadShaiwuListDataTask mTask = null;

	/**
	 * Holds the activity only weakly through WeakAsyncTask, whose callbacks receive it as target;
	 * its params are the page index, then the page size.
	 */
	private static class LoadShaiwuListDataTask
			extends
			WeakAsyncTask<Integer, Integer, ArrayList<ShaiwuMsg>, MyShaiwuListActivity> {
		protected int pageIndex;
		protected int pageSize;
		protected WeakReference<PullToRefreshListView> mPullToRefreshListView;

		public LoadShaiwuListDataTask(MyShaiwuListActivity target) {
			super(target);
		}

		@Override
		protected void onPostExecute(MyShaiwuListActivity target,
				ArrayList<ShaiwuMsg> shaiwuList) {

			// 隐藏分享列表为空时的提示
			View layoutShaiwuTip = target.findViewById(R.id.layoutShaiwuTip);
			layoutShaiwuTip.setVisibility(View.GONE);

			// The list view is looked up again from target instead of through
			// mPullRefreshListView, and kept only by a weak reference.
			mPullToRefreshListView = new WeakReference<PullToRefreshListView>(
					(PullToRefreshListView) target
							.findViewById(R.id.listviewShaiwuList));
			if (mPullToRefreshListView == null) {
				return;
			}

			PullToRefreshListView ptrlv = mPullToRefreshListView.get();
			if (ptrlv == null) {
				return;
			}

			// Call onRefreshComplete when the list has been refreshed.
			ptrlv.onRefreshComplete();

			// A non-null tip derived from the raw JSON means a network error: the list is left
			// unchanged, and the toast suggests a pull up or pull down depending on mIsRefresh.
			String info_tip = CommonTool
					.dealNetworkError(target.jsonShaiwuListData);

			if (info_tip != null) {
				if (!target.mIsRefresh) {
					CommonTool
							.showToastTip(target, info_tip + "，请稍后上拉加载更多重试");
				} else {
					CommonTool
							.showToastTip(target, info_tip + "，请稍后下拉刷新重试");
				}
			} else if (shaiwuList != null && !shaiwuList.isEmpty()) {

				// 如果是下拉刷新，需要先清空数据，然后再添加
				if (target.mIsRefresh && target != null
						&& target.mShaiWuListData != null) {
					target.mShaiWuListData.clear();
				}

				target.mShaiWuListData.addAll(shaiwuList);
				target.mAdapter.notifyDataSetChanged();

				// pageIndex is this task's own parameter, so every reload scrolls back to the top.
				if (pageIndex == 1) {
					ptrlv.getRefreshableView().setSelection(0);
				}

			} else if (shaiwuList != null && shaiwuList.isEmpty()) {

				if (target.mIsRefresh && target != null
						&& target.mShaiWuListData != null) {
					target.mShaiWuListData.clear();
					target.mAdapter.notifyDataSetChanged();
				}

				if (target.mShaiWuListData != null
						&& target.mShaiWuListData.isEmpty()) {
					layoutShaiwuTip.setVisibility(View.VISIBLE);
				} else if (target.mShaiWuListData != null
						&& !target.mShaiWuListData.isEmpty()) {
					CommonTool.showToastTip(target, "没有更多我的分享列表!");
				}

			} else {
				// 获取数据出错
				if (target.mIsRefresh && target != null
						&& target.mShaiWuListData != null) {
					target.mShaiWuListData.clear();
					target.mAdapter.notifyDataSetChanged();
				}

				if (target.mShaiWuListData != null
						&& !target.mShaiWuListData.isEmpty()) {
					CommonTool.showToastTip(target, "获取更多我的分享列表出错，请上拉更多重试");
				} else {
					CommonTool.showToastTip(target, "获取我的分享列表出错，请下拉刷新后重试");
				}
			}

		}

		@Override
		protected ArrayList<ShaiwuMsg> doInBackground(MyShaiwuListActivity target,
				Integer... params) {

			// The params come from onPageChanging as (mPageIndexGlobal, mPagePerCount).
			pageIndex = params[0];
			pageSize = params[1];

			ArrayList<ShaiwuMsg> shaiwuList = target
					.getData(pageSize, pageIndex, -1);

			if (shaiwuList != null && !shaiwuList.isEmpty() && !isCancelled()) {
				// Advanced on the background thread, so the next onPageChanging fetches the
				// following page; a load cancelled by a reload leaves the reset index alone.
				target.mPageIndexGlobal++;
			}

			return shaiwuList;
		}
	}

	/**
	 * 获取我的分享的数据列表
	 * 
	 * @param pageSize
	 * @param pageIndex
	 * @param isReadCache
	 * @return ArrayList<ShaiwuMsg>
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<ShaiwuMsg> getData(int pageSize, int pageIndex,
			int isReadCache) {

		// Builds the query from the baike id resource, mUserId, page, count and mShaiwuType; for
		// example, page 2, count 20 and type fav append &page=2&count=20&type=fav. It runs on the
		// task's background thread, stores the raw response for onPostExecute and returns the
		// parsed list, which onPostExecute also handles when null.
		String baike_id = "&baike_id=" + getString(R.string.app_baike_id);
		String uid = "&uid=" + mUserId;
		String page = "&page=" + pageIndex;
		String count = "&count=" + pageSize;
		String requestShaiwuType = "&type=" + mShaiwuType;

		jsonShaiwuListData = CommonTool
				.getDataFromUrl(
						"http://www1.wiki-host.example/api.php?m=shaiwu&a=userlist&datatype=json"
								+ baike_id + uid + page + count + requestShaiwuType, this
								.getApplicationContext());
		return (ArrayList<ShaiwuMsg>) DealDataTool
				.getBaikeShaiwuListFromJsonData(jsonShaiwuListData);
	}
}
