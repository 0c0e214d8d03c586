/*
 * Shows one user's items as a paged pull-to-refresh list in three categories (upload, share, fav),
 * chosen from a dropdown popup under the title. A pull from the top or a category change calls
 * reloadUI, which resets the page to 1 and sets mIsRefresh; a pull-up loads the next page. Both
 * run LoadShaiwuListDataTask, whose background step calls getData to fetch and parse JSON. Its
 * result step then merges the items into the list that backs the adapter. The activity fields
 * mShaiwuType, mPageIndexGlobal, mIsRefresh and jsonShaiwuListData are shared with that task
 * across threads.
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
import android.widget.PopupWindow.OnDismissListener;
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
 * 用户的晒物列表，Ta上传的、Ta分享的、Ta喜欢的晒物列表
 * 
 */
public class UserShaiwuListActivity extends BaseActivity {
	// 用户的Id
	private long mUserId = 0;
	// "upload"代表"我上传的","share"代表"我分享的"，"fav"代表"我喜欢的"
	private String mShaiwuType = "upload";
	
	// 晒物列表的下拉刷新列表适配器
	private ShaiwuListAdapter mAdapter;
	
	// 存储晒物列表
	private List<ShaiwuMsg> mShaiWuListData;
	// 存储晒物列表的API数据
	private String jsonShaiwuListData;
	// 当前页面记录
	private int mPageIndexGlobal;
	// 每个页面的记录数
	private int mPagePerCount;
	
	// 是否是刷新操作
	private boolean mIsRefresh;
	
	// 顶部类别popuwindow
	PopupWindow mPopupWindow = null;
	
	// 下拉刷新listview控件
	private PullToRefreshListView mPullRefreshListView;
	
	// 获取晒物列表异步任务
	LoadShaiwuListDataTask mTask = null;
	
	// 当前活动，摄像头活动代号
	final int mRequestCode = 10008;
	
	// 登陆验证使用Cookie
	private String mCookieHDUserValue;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar is removed before any content is set, because Android throws if a window
		// feature is requested after setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 为了实现可以从任意界面侧滑菜单(设定该页面还是侧滑菜单的主体)
		// 加载侧滑菜单主体布局
		View mainView = LayoutInflater.from(this).inflate(R.layout.shaiwu_list,null);
		// 初始化屏幕宽度
		slidingView.initScreenSize(mainView, menuView, null);
		setTheme(R.style.Theme_Foo);
		setContentView(slidingView);
		
		// 接收参数
		Intent i = getIntent();
		// In this branch initViews never runs and the activity stays open, so no list is built or
		// loaded.
		if (i == null) {
			CommonTool.showToastTip(getBaseContext(), "参数传递失败!");
		} else {
			// 获取用户Id
			mUserId = i.getLongExtra("user_id", 0);
			// getLongExtra returns the default 0 when the extra is absent, so 0 is treated as a
			// missing id and the activity closes.
			if (mUserId == 0) {
				CommonTool.showToastTip(getBaseContext(), "参数解析失败!");
				finish();
			} else {
				// 晒物类型
				mShaiwuType = (i.getStringExtra("type") == null) ? "upload" : i
						.getStringExtra("type");
				// initViews must run first, because reloadUI uses mPullRefreshListView and the
				// task fills the list and adapter that initViews creates.
				initViews();
				reloadUI();
			}
		}
	}

	// 显示友盟统计数据
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	// 显示友盟统计数据
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		// An empty list is left as it is and not set to null. The running load is cancelled
		// first, so its result never reaches the nulled list.
		if (mTask != null) {
			mTask.cancel(true);
		}
		if (mShaiWuListData != null && !mShaiWuListData.isEmpty()) {
			// 清空数据加载
			mShaiWuListData.clear();
			mShaiWuListData = null;
		}
		
		// cookie清空
		mCookieHDUserValue = null;
		super.onDestroy();
	}

	// 前置活动执行之后回调的函数 主要用于获取摄像头回调的图片URI 然后上传图片
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The mRequestCode case has no break, so after an OK result reloads the list, control
		// falls through and cameraActivityResult also runs for this code.
		switch (requestCode) {
		case mRequestCode:
			if (resultCode == RESULT_OK) {
				reloadUI();
			}
		default:
			// Results for every other request code are passed to CommonTool.cameraActivityResult
			// with this activity.
			CommonTool.cameraActivityResult(requestCode, resultCode, data, this);
			break;
		}
	}

	/**
	 * Builds the title, the category popup, the list and the bottom buttons. The popup labels and
	 * the title depend on whether the viewed user is the signed-in one.
	 */
	private void initViews() {
		// 晒物的上传、分享、喜欢等选择
		final TextView tvShaiwuType = (TextView) findViewById(R.id.txtShaiwuType);
		// 晒物左上角三角形向下图标
		final ImageView ivShaiwuType = (ImageView) findViewById(R.id.ivShaiwuArrow);
		
		// An empty stored id becomes 0. onCreate guarantees mUserId is not 0, so a signed-out
		// viewer always gets the "Ta" labels. A non-numeric stored value would make parseLong
		// throw.
		String userLoginId = CommonTool.getGlobal("User", "userId",
				getApplicationContext());
		if (TextUtils.isEmpty(userLoginId)) {
			userLoginId = "0";
		}
		final long userLoginIdLong = Long.parseLong(userLoginId);
		
		if (mUserId == userLoginIdLong) {
			tvShaiwuType.setText("我上传的");
		} else {
			tvShaiwuType.setText("Ta上传的");
		}
		
		View popupView = View.inflate(this,
				R.layout.popup_shaiwu_type_window, null);
		final TextView tvTypeUpload = (TextView) popupView.findViewById(R.id.txtTypeUpload);
		final TextView tvTypeShare = (TextView) popupView.findViewById(R.id.txtTypeShare);
		final TextView tvTypeFav = (TextView) popupView.findViewById(R.id.txtTypeFav);

		// 选择晒物的种类窗口弹出
		Display display = getWindowManager().getDefaultDisplay();
		// The popup is half the display wide and focusable, so it takes key and touch input while
		// shown.
		mPopupWindow = new PopupWindow(popupView, display.getWidth() / 2,
				LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setAnimationStyle(R.style.Animations_PopUpMenu);
		// A non-null background lets outside taps and the back key dismiss the popup on older
		// platform versions.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// After both branches, the title is replaced by the popup option that matches mShaiwuType.
		// For example, type "fav" gives "我喜欢的" for one's own list and "Ta喜欢的" otherwise. An
		// unknown type string shows the upload label but is still sent to the server as given.
		if (mUserId == userLoginIdLong) {
			// 我上传的
			tvTypeUpload.setText("我上传的");
			tvTypeShare.setText("我分享的");
			tvTypeFav.setText("我喜欢的");
			
			// Each option closes the popup, updates the title and sets mShaiwuType before calling
			// reloadUI. The order matters because getData reads mShaiwuType when the new task
			// runs.
			tvTypeUpload.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
					tvShaiwuType.setText("我上传的");
					mShaiwuType = "upload";
					// 重新载入视图
					reloadUI();
				}
			});
			
			// 我分享的
			tvTypeShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
					tvShaiwuType.setText("我分享的");
					mShaiwuType = "share";
					// 重新载入视图
					reloadUI();
				}
			});
			
			// 我喜欢的
			tvTypeFav.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
					tvShaiwuType.setText("我喜欢的");
					mShaiwuType = "fav";
					// 重新载入视图
					reloadUI();
				}
			});
		} else {
			// Ta上传的
			tvTypeUpload.setText("Ta上传的");
			tvTypeShare.setText("Ta分享的");
			tvTypeFav.setText("Ta喜欢的");
			
			// These listeners work the same way as the three above and differ only in their "Ta"
			// labels.
			tvTypeUpload.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
					tvShaiwuType.setText("Ta上传的");
					mShaiwuType = "upload";
					// 重新载入视图
					reloadUI();
				}
			});
			
			// Ta分享的
			tvTypeShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
					tvShaiwuType.setText("Ta分享的");
					mShaiwuType = "share";
					// 重新载入视图
					reloadUI();
				}
			});
			
			// Ta喜欢的
			tvTypeFav.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
					tvShaiwuType.setText("Ta喜欢的");
					mShaiwuType = "fav";
					// 重新载入视图
					reloadUI();
				}
			});
		}
		// 标题用弹出菜单中与类型对应的文字
		tvShaiwuType.setText(("share".equals(mShaiwuType) ? tvTypeShare : "fav".equals(mShaiwuType) ? tvTypeFav : tvTypeUpload).getText());
		
		// mPopupWindwow关闭的时候图标发生变化
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			// The arrow returns to pointing down on any dismissal, whether from an option tap, an
			// outside tap or the toggle.
			@Override
			public void onDismiss() {
				ivShaiwuType
						.setImageResource(R.drawable.shaiwu_type_arrow_down);
			}
		});
		
		// 晒物类别选择
		OnClickListener shaiwuTypeOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindow != null) {
					// The x offset centres the popup under the title and arrow together. For
					// example, with popup 360, text 120 and arrow 40, the offset is
					// -(360-120-40)/2 = -100. The popup then spans -100..260 with centre 80, which
					// matches the centre of the 0..160 title-plus-arrow strip.
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
						ivShaiwuType
								.setImageResource(R.drawable.shaiwu_type_arrow_down);
					} else {
						// 点击时弹出选择窗口，同时修改三角形的图标
						mPopupWindow.showAsDropDown(tvShaiwuType,
								-(mPopupWindow.getWidth()
										-tvShaiwuType.getWidth()
										-ivShaiwuType.getWidth()) / 2, 0);
						ivShaiwuType
								.setImageResource(R.drawable.shaiwu_type_arrow_up);
					}
				}
			}
		};
		// The title and the arrow share one toggle, so tapping either opens or closes the popup.
		tvShaiwuType.setOnClickListener(shaiwuTypeOnClickListener);
		ivShaiwuType.setOnClickListener(shaiwuTypeOnClickListener);
		
		// 初始化下拉刷新listview
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listviewShaiwuList);
		ListView mListView = mPullRefreshListView.getRefreshableView();
		// The adapter keeps this exact list, and the task later clears it, adds to it and calls
		// notifyDataSetChanged. It must therefore be changed in place, never replaced.
		mShaiWuListData = new ArrayList<ShaiwuMsg>();
		mAdapter = new ShaiwuListAdapter(this, mShaiWuListData);
		mListView.setAdapter(mAdapter);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A pull from the top reloads page 1. A pull from the bottom clears
						// mIsRefresh and loads mPageIndexGlobal, which doInBackground has already
						// advanced. For example, after page 1 arrives the index is 2, so the next
						// pull-up asks for page 2.
						if (mPullRefreshListView.hasPullFromTop()) {
							reloadUI();
						} else {
							mIsRefresh = false;
							onPageChanging();
						}
					}
				});

		// 每个页面的记录数
		mPagePerCount = Integer.parseInt(getString(R.string.shaiwu_list_per_count));
		
		// 摄像头主菜单
		ImageButton imgbtnCamera = (ImageButton) findViewById(R.id.imgbtnCamera);
		imgbtnCamera.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				CameraDialog dialog = new CameraDialog(UserShaiwuListActivity.this);
				dialog.show();
			}
		});
		
		// 查看热门晒物主菜单
		ImageButton imgbtnHotList = (ImageButton) findViewById(R.id.imgbtnHotList);
		imgbtnHotList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserShaiwuListActivity.this, WaterFallActivity.class);
				startActivity(intent);
			}
		});
		
		// 查看最新晒物主菜单
		ImageButton imgbtnNewList = (ImageButton) findViewById(R.id.imgbtnNewList);
		// userLoginIdLong was read when initViews ran, so a later sign-in or sign-out does not
		// change this comparison.
		imgbtnNewList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 如果是自己则刷新当前列表，否则跳转到我的晒物列表界面
				if (mUserId == userLoginIdLong) {
					reloadUI();
				} else {
					Intent intent = new Intent();
					intent.setClass(UserShaiwuListActivity.this,
							MyShaiwuListActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Starts a fresh load from page 1. Without network it only ends the pull animation. Otherwise
	 * it cancels any running task, so its result is not mixed with the new one, and resets the
	 * page index before onPageChanging passes it to the task.
	 */
	protected void reloadUI() {
		// This check takes no request code, while onPageChanging checks again with mRequestCode.
		if (!CommonTool.checkNetWorkStatusWithoutNetSetting(this)) {
			mPullRefreshListView.onRefreshComplete();
		} else {
			if (mTask != null) {
				mTask.cancel(true);
			}
			// 设置下拉刷新中状态
			mPullRefreshListView.setRefreshing();
			mIsRefresh = true;
			mPageIndexGlobal = 1;
			onPageChanging();
		}
	}

	/*
	 * 页面改变时获取更多的数据
	 */
	public void onPageChanging() {
		// Network check for loading pages, shared by reloadUI and pull-up loading. When it fails
		// nothing is loaded and the pull ends.
		if (CommonTool.checkNetWorkStatus(this, mRequestCode)) {
			// 获取更多的内容
			mTask = new LoadShaiwuListDataTask(UserShaiwuListActivity.this);
			// The page index is passed first and the page size second, and doInBackground reads
			// them in that order. A pull-up replaces mTask without cancelling the earlier task.
			mTask.execute(mPageIndexGlobal, mPagePerCount);
		} else {
			mPullRefreshListView.onRefreshComplete();
		}
	}


	/**
	 * Runs on the task's background thread. The argument order is size then index, the reverse of
	 * execute. As a side effect it stores the raw response in jsonShaiwuListData, which
	 * onPostExecute reads for error text. For example, user 42, page 2, count 20 and type "fav"
	 * append "&uid=42&page=2&count=20&type=fav" after the baike_id parameter.
	 */
	public ArrayList<ShaiwuMsg> getData(final int pageSize, final int pageIndex,
			final int isReadCache) {
		String baike_id = "&baike_id=" + getString(R.string.app_baike_id);
		String uid = "&uid=" + mUserId;
		String page = "&page=" + pageIndex;
		String count = "&count=" + pageSize;
		String requestShaiwuType = "&type=" + mShaiwuType;
		// 根据用户id获取晒物列表
		jsonShaiwuListData = CommonTool.getDataFromUrl("http://www1.encyclopedia.example/api.php?m=shaiwu&a=userlist&datatype=json"
				+ baike_id + uid + page + count + requestShaiwuType, getApplicationContext());
		// The parsed list is cast to ArrayList, so this holds only while DealDataTool returns that
		// type.
		return (ArrayList<ShaiwuMsg>) DealDataTool
				.getBaikeShaiwuListFromJsonData(jsonShaiwuListData);
	}


	/*
	 * 页面改变，更新数据显示
	 */
	private static class LoadShaiwuListDataTask extends
			WeakAsyncTask<Integer, Integer, ArrayList<ShaiwuMsg>, UserShaiwuListActivity> {
		/**
		 * pageIndex and pageSize are set in doInBackground and read in onPostExecute on the UI
		 * thread.
		 */
		protected WeakReference<PullToRefreshListView> mPullToRefreshListView;
		protected int pageSize;// 每页请求多少条记录
		protected int pageIndex;// 请求第几页数据
		
		/**
		 * The activity is given to WeakAsyncTask, which passes it as target to doInBackground and
		 * onPostExecute.
		 */
		public LoadShaiwuListDataTask(UserShaiwuListActivity target) {
			super(target);
		}

		/**
		 * 加载更多的内容
		 */
		@Override
		protected void onPostExecute(UserShaiwuListActivity target,
				ArrayList<ShaiwuMsg> shaiwuList) {
			// The list view is looked up again on each result, so the reference is never null
			// right after this assignment.
			mPullToRefreshListView = new WeakReference<PullToRefreshListView>(
					(PullToRefreshListView) target.findViewById(R.id.listviewShaiwuList));
			// 停止刷新动作
			if (mPullToRefreshListView != null) {
				PullToRefreshListView ptrlv = mPullToRefreshListView.get();
				if (ptrlv != null) {
					// The pull animation ends before any branch runs, so it stops whatever the
					// outcome.
					ptrlv.onRefreshComplete();
					// 错误提示
					String info_tip = CommonTool
							.dealNetworkError(target.jsonShaiwuListData);
					// A non-null message from dealNetworkError means the request failed. The toast
					// suggests pull-up or pull-down according to mIsRefresh, and the early return
					// leaves the items already shown in place.
					if (info_tip != null) {
						if (!target.mIsRefresh) {
							CommonTool.showToastTip(target, info_tip + "，请稍后上拉加载更多重试");
						} else {
							CommonTool.showToastTip(target, info_tip + "，请稍后下拉刷新重试");
						}
						return;
					}
					// 获取到了数据
					if (shaiwuList != null && !shaiwuList.isEmpty()) {
						if (target.mIsRefresh && target != null
								&& target.mShaiWuListData != null) {
							target.mShaiWuListData.clear();
						}
						// mShaiWuListData is not null here: onDestroy, which nulls it, cancels
						// this task first.
						target.mShaiWuListData.addAll(shaiwuList);
						target.mAdapter.notifyDataSetChanged();
						// After a first-page load the view scrolls to the top, so a refresh starts
						// at the first item.
						if (pageIndex == 1) {
							ptrlv.getRefreshableView().setSelection(0);
						}
					} else if (shaiwuList != null && shaiwuList.isEmpty()) {
						// 到底了
						if (target.mIsRefresh && target != null
								&& target.mShaiWuListData != null) {
							target.mShaiWuListData.clear();
							target.mAdapter.notifyDataSetChanged();
						}
						// After an empty page, a refresh has cleared the list and shows "not
						// found". A pull-up past the end, with items still shown, shows "no more".
						if (target.mShaiWuListData != null
								&& target.mShaiWuListData.isEmpty()) {
							CommonTool.showToastTip(target, "没有找到Ta的分享列表!");
						} else if (target.mShaiWuListData != null
								&& !target.mShaiWuListData.isEmpty()) {
							CommonTool.showToastTip(target, "没有更多Ta的分享列表!");
						}
					} else {
						// A null list means parsing failed. A refresh clears the list, and the
						// retry hint depends on whether any items remain.
						if (target.mIsRefresh && target != null
								&& target.mShaiWuListData != null) {
							target.mShaiWuListData.clear();
							target.mAdapter.notifyDataSetChanged();
						}
						if (target.mShaiWuListData != null
								&& !target.mShaiWuListData.isEmpty()) {
							CommonTool.showToastTip(target, "获取更多Ta的分享列表出错，请上拉更多重试");
						} else {
							CommonTool.showToastTip(target, "获取Ta的分享列表出错，请下拉刷新重试");
						}
					}
				}
			}
		}

		/**
		 * Copies the page index and size from the execute arguments, then fetches on the
		 * background thread.
		 */
		@Override
		protected ArrayList<ShaiwuMsg> doInBackground(UserShaiwuListActivity target,
				Integer... params) {
			// 第几页，和每页多少行
			pageIndex = params[0];
			pageSize = params[1];
			// 获取更多晒物数据
			ArrayList<ShaiwuMsg> shaiwuList = target.getData(pageSize, pageIndex,
					-1);
			if (shaiwuList != null && !shaiwuList.isEmpty() && !isCancelled()) {
				// The page index advances only when a non-empty page arrives, so a failed or empty
				// load retries the same page on the next pull-up; a load cancelled by a reload
				// leaves the reset index alone. This runs on the background thread while
				// onPostExecute reads it later.
				target.mPageIndexGlobal++;
			}
			// The list is returned even if the task was cancelled, and only the page-index step
			// above checks isCancelled.
			return shaiwuList;
		}
	}
}
