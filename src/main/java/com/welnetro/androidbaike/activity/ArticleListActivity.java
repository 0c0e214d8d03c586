/*
 * Shows a paged grid of the newest articles for the configured baike id, next to a sliding
 * right-hand panel that lists article categories as an expandable two-level tree. onCreate builds
 * the views and the sliding container, then starts two loads. reloadUI fetches page 0 of articles
 * through the LoadBindData AsyncTask. loadCategoryList parses the category JSON on a plain thread
 * into the shared static lists Constant.right_group and Constant.right_child, then posts the
 * adapter build back to the main thread. A pull from the top restarts at page 0 and replaces the
 * grid, while a pull from the bottom appends the next page. Tapping a category without children,
 * or a child category, opens SiteCategoryArticleListActivity.
 */
package com.welnetro.androidbaike.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallavex.gzzsz.R;
import com.welnetro.androidbaike.adapter.SiteArticleGridListAdapter;
import com.welnetro.androidbaike.adapter.SiteCategoryListApater;
import com.welnetro.androidbaike.model.Article;
import com.welnetro.androidbaike.model.ArticleId;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.Constant;
import com.welnetro.androidbaike.tool.DealDataTool;
import com.welnetro.androidbaike.tool.UITool;
import com.welnetro.androidbaike.tools.AppConnect;
import com.welnetro.androidbaike.tools.AppLog;
import com.welnetro.androidbaike.view.HeadView;
import com.welnetro.androidbaike.view.PullToRefreshBase;
import com.welnetro.androidbaike.view.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * True when the next page result should replace the grid contents instead of being appended.
	 * reloadUI sets it and a pull from the bottom clears it.
	 */
	private boolean mIsRefresh;

	/**
	 * Passed to CommonTool.checkNetWorkStatus on each network check made by this activity.
	 */
	private int mRequestCode = 10003;
	private PullToRefreshGridView mPullToRefreshGridView;
	/**
	 * Backing list shared with articleListAdapter. It is changed in place, so the grid shows new
	 * rows once notifyDataSetChanged is called.
	 */
	private ArrayList<Article> mArtListNewData = new ArrayList<Article>();
	protected SiteCategoryListApater categoryAdapter;
	private String artListPara = null;
	/**
	 * Holds the "baike_id=<id>" prefix; initPageDepartPara appends the paging parameters to it.
	 */
	private String artListParaTemplet = null;
	private String app_baike_id = null;
	/**
	 * Page size, read from a string resource in onCreate. Multiplied by pageIndexGlobal, it gives
	 * the start offset of a request.
	 */
	private int pagePerCount = 0;
	/**
	 * Index of the next page to request. reloadUI resets it to 0, and the background task adds 1
	 * after each non-empty page.
	 */
	private int pageIndexGlobal = 0;
	private GridView articleGridView = null;
	SiteArticleGridListAdapter articleListAdapter = null;
	LinearLayout noDataLayout = null;
	/**
	 * Set by dealArtAllCount. It picks which toast is shown when a page comes back empty.
	 */
	private boolean isNetWorkError;

	@Override
	public void onClick(View v) {
	}

	HeadView headView = null;
	private LinearLayout right_layout_Progress = null;
	private ProgressBar right_progressBar = null;
	private TextView right_progressBar_Tip = null;
	private ExpandableListView right_expandCatList = null;
	ProgressBar main_progressBar = null;
	Button main_btn_loadMore = null;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		AppLog.enableLogging(true);// 打开调试log的输出，发布应用时请去掉这一行或者注释掉
		String uid = CommonTool.getGlobal("User", "userId", this);
		// When getInstance returns null, a non-connecting instance is used so the push parameters
		// below can still be read.
		AppConnect appConnect = AppConnect.getInstance(this, uid);
		if (appConnect == null) {
			appConnect = AppConnect.getInstanceNoConnect(this);
		}
		Constant.URLMESSAGEPUSHPARAMS = appConnect.getUrlMessagePushParams();
		CommonTool.handleHDMsgService(this);

		// 设置无TitleBar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(this);
		View mainView = inflater.inflate(R.layout.article_list, null);
		View rightView = inflater.inflate(R.layout.article_category_list, null);
		// 初始化屏幕，传入主内容，左边菜单，右边内容视图
		slidingView.initScreenSize(mainView, menuView, rightView, 1);
		// After 2000 ms this message reaches mHandler, which slides any open menu away and shows
		// the main content.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(), 2000);
		// Both widget sets must be bound before reloadUI and loadCategoryList run, because those
		// calls use the grid, noDataLayout and the right-panel views.
		initMainWidge(mainView);
		initRightWidge(rightView);
		// The extra show_right_view == 1 marks menu entry 1 as selected; the right panel is opened
		// at the end of onCreate.
		if (getIntent() != null && getIntent().getIntExtra("show_right_view", 0) == 1) {
			menu.setCurrentMenuSelectedPos(1);
		} else {
			menu.setCurrentMenuSelectedPos(0);
		}

		setTheme(R.style.Theme_Foo);// 设置样式
		setContentView(slidingView);// 最外层视图容器，可以实现左右的滑出菜单效果
		app_baike_id = getString(R.string.app_baike_id);
		String artCountStr = getString(R.string.site_article_list_per_count);
		// Integer.parseInt throws NumberFormatException if the resource is not a plain integer.
		pagePerCount = Integer.parseInt(artCountStr);
		artListParaTemplet = "baike_id=" + app_baike_id;
		// The category request uses interface type 1; article pages use type 2.
		category_Url = DealDataTool.getSiteIntefaceURL(1, artListParaTemplet);
		mBaikeName = getString(R.string.app_name) ;
		// Must come after pagePerCount and artListParaTemplet are set, because initPageDepartPara
		// builds the page URL from them.
		reloadUI();

		// init global;
		CommonTool.initArray();
		Log.d("Constant.right_group", "Constant.right_group=" + Constant.right_group);
		Log.d("Constant.right_group", "Constant.right_group=" + Constant.right_group.size());
		// The category lists are static and outlive this instance. Clearing them before
		// loadCategoryList stops initData from appending a second copy of every group. right_child
		// is cleared only when groups were present.
		if (Constant.right_group != null && Constant.right_group.size() > 0) {
			Constant.right_group.clear();
			if (Constant.right_child != null) {
				Constant.right_child.clear();
			}
		}
		loadCategoryList();
		if (getIntent() != null && getIntent().getIntExtra("show_right_view", 0) == 1) {
			slidingView.showRight();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A running instance that receives a new intent only changes the menu selection and may
		// open the right panel; no data is reloaded.
		if (intent != null && intent.getIntExtra("show_right_view", 0) == 1) {
			menu.setCurrentMenuSelectedPos(1);
			slidingView.showRight();
		} else {
			menu.setCurrentMenuSelectedPos(0);
		}
		super.onNewIntent(intent);
	}

	/**
	 * 新闻列表
	 * 
	 * @param view
	 */
	private void initMainWidge(View view) {
		noDataLayout = (LinearLayout) view.findViewById(R.id.layout_no_data);
		mPullToRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.article_list_gridview);
		Log.d("mPullToRefreshGridView", "mPullToRefreshGridView==" + mPullToRefreshGridView);

		// The GridView hosted inside the pull-to-refresh wrapper; the adapter is attached to it
		// rather than to the wrapper.
		articleGridView = mPullToRefreshGridView.getRefreshableView();

		articleListAdapter = new SiteArticleGridListAdapter(ArticleListActivity.this, mArtListNewData);
		articleGridView.setAdapter(articleListAdapter);
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull while the sliding menu is being moved only ends. A pull from the
				// top reloads from page 0; a pull from the bottom loads the next page.
				if (!slidingView.getIsMoved()) {
					if (mPullToRefreshGridView.hasPullFromTop()) {
						reloadUI();
					} else {
						mIsRefresh = false;
						onPageChanging();

					}
				} else {
					mPullToRefreshGridView.onRefreshComplete();
				}
			}
		});
		headView = (HeadView) view.findViewById(R.id.layout_nav);
		headView.setTitle("最新文章");

		headView.showBothMenu();

	}

	/**
	 * 分类列表
	 * 
	 * @param view
	 */

	private void initRightWidge(View view) {

		right_layout_Progress = (LinearLayout) view.findViewById(R.id.article_category_layout_progress);
		right_expandCatList = (ExpandableListView) view.findViewById(R.id.article_category_expandableListView);
		right_progressBar = (ProgressBar) view.findViewById(R.id.article_category_loading_pb);

		right_progressBar_Tip = (TextView) view.findViewById(R.id.article_category_loading_tip);

		right_expandCatList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				// Returning true suppresses the default expand or collapse, because this handler
				// expands and collapses groups itself.
				boolean consumed = false;
				// 点击的类别没有子分类
				if (Constant.right_child.get(groupPosition) == null) {
					// initData leaves a group's right_child slot null when it has no
					// subcategories, so tapping such a group opens its article list directly.
					consumed = true;
					int catID = Constant.right_group.get(groupPosition).id;
					String catName = Constant.right_group.get(groupPosition).catname;
					goToArtList(catID, catName);

				} else {
					// If the position is outside right_child, consumed stays false and the list's
					// default group handling runs.
					if (groupPosition < Constant.right_child.size()) {
						consumed = true;

						// expandedGroupPos holds the position of the group expanded by this handler, or -1
						// when none is. Clicking the open group collapses it; clicking another
						// group collapses the old one first.
						if (expandedGroupPos == -1) {
							right_expandCatList.expandGroup(groupPosition);
							right_expandCatList.setSelectedGroup(groupPosition);
							expandedGroupPos = groupPosition;
						} else if (expandedGroupPos == groupPosition) {
							right_expandCatList.collapseGroup(expandedGroupPos);
							expandedGroupPos = -1;
						} else {
							right_expandCatList.collapseGroup(expandedGroupPos);
							right_expandCatList.expandGroup(groupPosition);
							right_expandCatList.setSelectedGroup(groupPosition);
							expandedGroupPos = groupPosition;
						}
					}
				}

				return consumed;
			}
		});
		right_expandCatList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {

				// Child ids of 0 or less are ignored. Returning false leaves the click to the
				// list's default handling.
				int catID = Constant.right_child.get(groupPosition).get(childPosition).id;
				if (catID > 0) {
					String catName = Constant.right_child.get(groupPosition).get(childPosition).catname;
					goToArtList(catID, catName);
				}

				return false;
			}
		});

		right_expandCatList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Keeps at most one group open. For example, with 4 groups, expanding group 2
				// collapses groups 0, 1 and 3.
				int count = categoryAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					if (groupPosition != i) {
						right_expandCatList.collapseGroup(i);
					}
				}
			}
		});

	}

	/**
	 * Built by initPageDepartPara and read by getData on the background thread.
	 */
	private String articleList_Url = null;
	/**
	 * Raw response of the latest article page request. onPostExecute passes it to dealNetworkError
	 * to decide whether to show an error toast.
	 */
	String jsonArtListData = null;

	private void initPageDepartPara() {
		// Example: with pagePerCount 20 and pageIndexGlobal 2 this yields
		// "baike_id=<id>&start=40&limit=20".
		artListPara = artListParaTemplet + "&start=" + pagePerCount * pageIndexGlobal + "&limit=" + pagePerCount;
		articleList_Url = DealDataTool.getSiteIntefaceURL(2, artListPara);

	}

	private void onPageChanging() {

		// The URL is rebuilt from the current pageIndexGlobal on every call, so it reflects the
		// latest reset or increment.
		initPageDepartPara();

		boolean netStats = CommonTool.checkNetWorkStatus(this.getApplicationContext(), mRequestCode);
		if (netStats) {
			// The task receives a copy of the current page index; onPostExecute later uses it to
			// decide whether to scroll to the top.
			LoadBindData load = new LoadBindData(pagePerCount, pageIndexGlobal);
			load.execute();
		} else {
			// When offline, the pull indicator is ended here so the grid does not stay in its
			// refreshing state.
			mPullToRefreshGridView.onRefreshComplete();
		}
	}

	/**
	 * Total article count from the server's value.count field. It is 0 after a network error or
	 * when the field cannot be parsed.
	 */
	private int artAllCount = 0;

	/**
	 * 点击 子分类 跳转到文章列表
	 * 
	 * @param catID
	 * @param catName
	 */
	private void goToArtList(int catID, String catName) {
		// 增加文章列表数据时网络状态为断开的情况提示处理
		String artCountStr = getString(R.string.site_article_list_per_count);
		int artCount = Integer.parseInt(artCountStr);
		String artListCheckPara = "category_id=" + catID + "&baike_id=" + app_baike_id + "&start=0" + "&limit="
				+ artCount;
		String articleList_Check_Url = DealDataTool.getSiteIntefaceURL(2, artListCheckPara);

		// If the network check fails, nothing happens. Otherwise the category activity is started
		// with "category_id=<catID>", the category name and the baike id and name.
		boolean checkNetOk = CommonTool.checkNetWorkStatusWithoutNetSetting(ArticleListActivity.this);
		if (!checkNetOk) {
			// 网络有问题，则不跳转文章列表Activtiy
		} else {
			String artListPara = "category_id=" + catID;
			Intent articleListIntent = new Intent();
			Bundle bundle = new Bundle();
			articleListIntent.setClass(this, SiteCategoryArticleListActivity.class);
			bundle.putString("artListPara", artListPara);
			bundle.putString("artCatName", catName);
			articleListIntent.putExtra("baike_id", app_baike_id);
			articleListIntent.putExtra("baike_name", mBaikeName);
			articleListIntent.putExtras(bundle);
			startActivityForResult(articleListIntent, 0);
			// Moves the sliding container after launching, through showRightOrMain.
			slidingView.showRightOrMain();
		}

	}

	/**
	 * Treats a null, empty or NETWORK_ERROR response as a network error and sets the count to 0.
	 * Otherwise it reads value.count and falls back to 0 if the JSON does not have it.
	 */
	protected void dealArtAllCount(String jsonDataArtList) {

		// 处理文章列表返回数据，给出符合的提示信息
		if (jsonDataArtList == null || TextUtils.isEmpty(jsonDataArtList)
				|| TextUtils.equals(jsonDataArtList, CommonTool.NETWORK_ERROR)) {
			isNetWorkError = true;
			artAllCount = 0;
		} else {

			try {
				artAllCount = new JSONObject(jsonDataArtList).getJSONObject("value").getInt("count");

			} catch (JSONException e) {
				artAllCount = 0;
				e.printStackTrace();
			}
			isNetWorkError = false;
		}
	}

	/**
	 * A blocking network call made from doInBackground. It fetches articleList_Url as last built
	 * by initPageDepartPara, records count and error state through dealArtAllCount, and parses the
	 * same response into articles.
	 */
	public List<Article> getData(int pageSize, int pageIndex) {
		jsonArtListData = CommonTool.getDataFromUrl(articleList_Url, getApplicationContext());
		dealArtAllCount(jsonArtListData);
		return DealDataTool.getSiteArtListData(jsonArtListData);
	}

	/**
	 * Loads one page of articles. doInBackground fetches the page off the main thread, and
	 * onPostExecute merges it into the grid on the main thread.
	 */
	private class LoadBindData extends AsyncTask<Void, Integer, String> {
		private int pageSize;
		private int pageIndex;
		private List<Article> artList;

		public LoadBindData(int pageSize, int pageIndex) {
			super();
			this.pageSize = pageSize;
			this.pageIndex = pageIndex;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Void... arg0) {
			artList = getData(pageSize, pageIndex);
			if (artList != null && artList.size() > 0) {
				// pageIndexGlobal advances only for a non-empty page, so an empty or failed page
				// is requested again at the same offset on the next pull.
				pageIndexGlobal = pageIndexGlobal + 1;
				return "OK";
			} else {
				return null;
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			// dealNetworkError returns a tip only for error responses. The refresh indicator is
			// ended before either branch runs.
			String info_tip = CommonTool.dealNetworkError(jsonArtListData);
			mPullToRefreshGridView.onRefreshComplete();
			if (info_tip != null) {
				CommonTool.showToastTip(getApplicationContext(), info_tip);
				return;
			} else {

				// A count of 0 covers both an empty category and a count that could not be parsed.
				// Either way the no-data layout is shown and merging stops.
				if (artAllCount == 0) {
					noDataLayout.setVisibility(View.VISIBLE);
					CommonTool.showToastTip(getApplicationContext(), "分类文章列表为空!");
					return;
				} else {
					noDataLayout.setVisibility(View.GONE);
				}
			}
			if (artList != null && !artList.isEmpty()) {
				// On a top-pull reload, the old rows and the adapter's id list are cleared before
				// page 0 is added.
				if (mIsRefresh) {
					if (mArtListNewData != null && articleListAdapter.mArtIdListData != null) {
						mArtListNewData.clear();
						articleListAdapter.mArtIdListData.clear();
					}
				}

				int intArtListLength = artList.size();
				// 对列表增加是否显示标志
				for (int i = 0; i < intArtListLength; i++) {
					Article art = artList.get(i);
					art.setArt_is_fav_show(0);
					ArticleId artid = new ArticleId();
					artid.setArt_id(art.getArt_id());
					if (!articleListAdapter.mArtIdListData.contains(artid)) {
						articleListAdapter.mArtIdListData.add(artid);
					}
				}
				mArtListNewData.addAll(artList);
				// 通知listView数据更新
				articleListAdapter.notifyDataSetChanged();

				int artCurListCount = 0;

				artCurListCount = artList.size();
				// 更新完成后列表默认第一项
				if (pageIndex == 0) {
					articleGridView.setSelection(0);
				}

				// 到总条数
				if (pageIndex > 0 && artAllCount == articleGridView.getCount() - 1) {
				}

				if (artAllCount >= pagePerCount && artCurListCount < pagePerCount) {
				}
			} else {
				// An empty page after a non-zero count gets a toast chosen by isNetWorkError.
				if (isNetWorkError == false) {
					CommonTool.showToastTip(getApplicationContext(), "没有更多文章列表");
				} else {
					CommonTool.showToastTip(getApplicationContext(), "获取更多分类文章列表出错，请上拉刷新后重试");
				}

			}
		}
	}

	/**
	 * 重新加载列表数据
	 */
	protected void reloadUI() {
		// When offline, only the pull indicator is ended and the current grid stays as it is.
		boolean checkNetStatus = CommonTool.checkNetWorkStatus(this, mRequestCode);
		if (checkNetStatus == false) {
			mPullToRefreshGridView.onRefreshComplete();
			return;
		} else {
			noDataLayout.setVisibility(View.GONE);
			// mIsRefresh and pageIndexGlobal are set before onPageChanging, so the request is
			// built with start=0 and its result replaces the grid.
			mPullToRefreshGridView.setRefreshing();
			mIsRefresh = true;
			pageIndexGlobal = 0;
			onPageChanging();
		}

	}

	/**
	 * 设置进度条
	 * 
	 * @param index 0 加载完成，1 加载中
	 */
	protected void setProgressBar(int index) {
		// 0 hides the spinner and shows the category list, and 1 does the reverse; any other value
		// changes nothing.
		switch (index) {
		case 0:
			right_progressBar.setVisibility(View.GONE);
			right_progressBar_Tip.setVisibility(View.GONE);
			right_layout_Progress.setVisibility(View.GONE);
			right_expandCatList.setVisibility(View.VISIBLE);
			break;
		case 1:
			right_progressBar.setVisibility(View.VISIBLE);
			right_progressBar_Tip.setVisibility(View.VISIBLE);
			right_layout_Progress.setVisibility(View.VISIBLE);
			right_expandCatList.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Created on the main thread, so runnables posted to it from the loader thread run on the main
	 * thread.
	 */
	Handler handler = new Handler();

	/**
	 * 设置目录列表
	 * 
	 * @param expandList
	 */
	protected void setCatExpandableListLV(ExpandableListView expandList) {
		// Called from the loader thread, so the views are only touched inside this posted
		// runnable.
		handler.post(new Runnable() {
			public void run() {
				// An error response shows a toast. Any other non-empty response builds the
				// category adapter.
				if (jsonDataCatList != null && !TextUtils.isEmpty(jsonDataCatList)) {
					if (TextUtils.equals(jsonDataCatList, CommonTool.NETWORK_ERROR)
							|| TextUtils.equals(jsonDataCatList, CommonTool.NETWORK_NOT_CONNECT)) {
						CommonTool.showToastTip(ArticleListActivity.this,
								CommonTool.dealNetworkError(jsonDataCatList));
					} else {
						Log.d("fresh", "fresh 目录");
						categoryAdapter = new SiteCategoryListApater(ArticleListActivity.this, getApplicationContext(),
								Constant.right_group, Constant.right_child);
						right_expandCatList.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
						right_expandCatList.setAdapter(categoryAdapter);
					}
				}
				// This check is independent of the response check above: whenever groups exist,
				// the adapter is built from them.
				if (Constant.right_group != null && Constant.right_group.size() > 0) {
					Log.d("fresh", "fresh 目录");
					categoryAdapter = new SiteCategoryListApater(ArticleListActivity.this, getApplicationContext(),
							Constant.right_group, Constant.right_child);
					right_expandCatList.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
					right_expandCatList.setAdapter(categoryAdapter);
				}
				// The spinner is hidden in every outcome, error or not.
				setProgressBar(0);
			}
		});
	}

	/**
	 * Written by initData on the loader thread and read by the runnable posted in
	 * setCatExpandableListLV.
	 */
	String jsonDataCatList = null;
	String category_Url = null;
	String mBaikeName = null;

	// 延时收起侧边菜单，显示主内容
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			slidingView.showMain();
			super.handleMessage(msg);
		}
	};

	/**
	 * 异步请求的入口
	 */
	private void initData() {

		// Runs on the loader thread. It fills the static category lists in two passes over the
		// same array.
		jsonDataCatList = CommonTool.getDataFromUrl(category_Url, this);
		try {
			if (jsonDataCatList != null && !TextUtils.equals(jsonDataCatList, CommonTool.NETWORK_ERROR)) {
				JSONObject jobject = new JSONObject(jsonDataCatList);
				if (jobject != null) {
					JSONArray articleClassArray = jobject.getJSONArray("value");

					if (articleClassArray != null && articleClassArray.length() > 0) {
						int groupIndex = -1;

						Map<String, String> hmGroupIndex = new HashMap<String, String>();
						Map<String, String> hmClassArrayIndex = new HashMap<String, String>();
						// First pass: each entry with parent_id "0" becomes a group, in array
						// order. For example, [A(id 5, parent 0), B(id 9, parent 5), C(id 7,
						// parent 0)] gives groups A at 0 and C at 1, with hmGroupIndex
						// {"5":"0","7":"1"}.
						for (int i = 0; i < articleClassArray.length(); i++) {
							JSONObject articleClassParent = (JSONObject) articleClassArray.get(i);
							int catParentID = articleClassParent.getInt("parent_id");
							String catName = articleClassParent.getString("category_name");
							int catID = articleClassParent.getInt("id");
							int catBaikeID = articleClassParent.getInt("baike_id");
							int catStatus = articleClassParent.getInt("status");

							// parent_id is compared in its string form; the getInt calls above
							// throw JSONException if a field is not numeric.
							if (articleClassParent.getString("parent_id").equals("0")) {
								groupIndex++;
								SiteCategoryListApater.TreeNode treeNodeGroup = new SiteCategoryListApater.TreeNode();
								treeNodeGroup.catname = catName;
								treeNodeGroup.baikeId = catBaikeID;
								treeNodeGroup.id = catID;
								treeNodeGroup.parentId = catParentID;
								treeNodeGroup.status = catStatus;
								Constant.right_group.add(treeNodeGroup);
								hmGroupIndex.put(String.valueOf(catID), String.valueOf(groupIndex));
								hmClassArrayIndex.put(String.valueOf(catID), String.valueOf(i));
							}

						}
						// Adds one null slot per group so right_child positions line up with
						// right_group. A slot stays null when its group gets no children.
						int childSize = hmGroupIndex.size();
						for (int i = 0; i < childSize; i++) {
							Constant.right_child.add(null);
						}
						// Second pass: only entries whose parent is a group become children,
						// because hmGroupIndex holds group ids only. In the example, B goes to
						// right_child[0] and right_child[1] stays null.
						for (int i = 0; i < articleClassArray.length(); i++) {
							JSONObject articleClassChild = (JSONObject) articleClassArray.get(i);
							int catParentID = articleClassChild.getInt("parent_id");
							String catName = articleClassChild.getString("category_name");
							int catID = articleClassChild.getInt("id");
							int catBaikeID = articleClassChild.getInt("baike_id");
							int catStatus = articleClassChild.getInt("status");

							String catParentIDStr = String.valueOf(catParentID);
							String catParentInfo = hmGroupIndex.get(catParentIDStr);
							if (catParentInfo != null) {
								groupIndex = Integer.parseInt(catParentInfo);
								List<SiteCategoryListApater.TreeNode> itemChild = Constant.right_child.get(groupIndex);
								SiteCategoryListApater.TreeNode treeNodeChild = new SiteCategoryListApater.TreeNode();
								treeNodeChild.catname = catName;
								treeNodeChild.baikeId = catBaikeID;
								treeNodeChild.id = catID;
								treeNodeChild.parentId = catParentID;
								treeNodeChild.status = catStatus;
								if (itemChild == null) {
									List<SiteCategoryListApater.TreeNode> itemChild1 = new ArrayList<SiteCategoryListApater.TreeNode>();
									itemChild1.add(treeNodeChild);
									Constant.right_child.set(groupIndex, itemChild1);
								} else {
									itemChild.add(treeNodeChild);
								}
							}

						}
					} else {
						// An empty value array shows either the network tip or a generic retry
						// message.
						String info_tip = CommonTool.dealNetworkError(jsonDataCatList);
						if (info_tip != null) {
							CommonTool.showToastTip(getApplicationContext(), info_tip);
						} else
							CommonTool.showToastTip(getApplicationContext(), "获取分类出错，请点击菜单键刷新后重试");
					}
				}
			}
		} catch (JSONException e) {
			Log.e(ArticleListActivity.class.getName(), e.getMessage(), e);
			CommonTool.showToastTip(getApplicationContext(), "获取分类出错，请点击菜单键刷新后重试");
		}
	}

	/**
	 * Position of the group expanded by onGroupClick, or -1 when none is.
	 */
	private int expandedGroupPos = -1;

	/**
	 * 加载分类列表
	 */

	private void loadCategoryList() {

		// Removes the old row views before the spinner replaces the list.
		if (right_expandCatList.getChildCount() > 0) {
			right_expandCatList.removeAllViewsInLayout();
		}
		setProgressBar(1);
		// The network call runs off the main thread. Exceptions from initData are logged, and the
		// adapter step still runs so the spinner is hidden.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					initData();
				} catch (Exception e) {
					Log.e(getClass().getName(), e.getMessage(), e);
				}
				setCatExpandableListLV(right_expandCatList);
			}
		}).start();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The returned value tells the system whether the key event was handled.
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// When FIRSTPAGEFLAG is 0, back closes an open side menu (states 1 and 2) or else goes
			// to UITool's handler. Otherwise the default back behaviour applies.
			if (Constant.FIRSTPAGEFLAG == 0) {
				// 根据菜单界面是否打开，做出不同的响应
				if (slidingView.getNowState() == 1 || slidingView.getNowState() == 2) {
					slidingView.showMain();
				} else {
					UITool.onBackButtonPressedAtTabIndex(ArticleListActivity.this);
				}
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}


}
