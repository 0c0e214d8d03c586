/*
 * Shows one category's articles as a paged, pull-to-refresh grid in the main pane of the inherited
 * slidingView, with an expandable category list in its right pane for switching category. onCreate
 * reads the category name and query from the extras and the encyclopedia id from resources, then
 * reloadUI resets paging and calls onPageChanging, which builds the URL for the next page and
 * starts LoadBindData. That task fetches through getData, which also records the total count and
 * error flag, and onPostExecute then replaces or appends rows on the UI thread. Picking a category
 * calls changeViewContent, which swaps the query and reloads from page 0.
 */
package com.welnetro.androidbaike.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ListView;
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
import com.welnetro.androidbaike.view.HeadView;
import com.welnetro.androidbaike.view.PullToRefreshBase;
import com.welnetro.androidbaike.view.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百科站点分类文章列表
 */
public class SiteCategoryArticleListActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Built in setCatExpandableListLV; the group-expand listener reads its group count, so that
	 * method must run before any group can be expanded.
	 */
	private SiteCategoryListApater categoryAdapter;
	private int mRequestCode = 10003;
	/**
	 * Rows behind the grid; handed to articleListAdapter and afterwards changed only by clear and
	 * addAll, each batch followed by notifyDataSetChanged.
	 */
	private ArrayList<Article> mCatArtListData = new ArrayList<Article>();
	/**
	 * True when the next finished load should replace the rows; reloadUI sets it and a bottom pull
	 * clears it so that page is appended.
	 */
	private boolean mIsRefresh;
	/**
	 * Set by dealArtAllCount; for an empty page it picks between the "no more" toast and the "pull
	 * to retry" toast.
	 */
	private boolean isNetWorkError;
	/**
	 * Starts as the incoming category query but is overwritten by initPageDepartPara with the full
	 * paged query on every load.
	 */
	private String artListPara = null;
	/**
	 * Category query plus baike_id, without paging; e.g. category_id=5 with id 3 gives
	 * "category_id=5&baike_id=3", and each page appends start and limit to it.
	 */
	private String artListParaTemplet = null;
	private int app_baike_id = 0;//APP中设置的默认百科ID
	private String artCatName = null;
	private int pagePerCount=0;//文章每页显示项目数
	/**
	 * Next page to request; reloadUI resets it to 0 and doInBackground advances it only after a
	 * non-empty page.
	 */
	private int pageIndexGlobal=0;//文章列表默认页码为0
	private PullToRefreshGridView mPullToRefreshGridView;//左侧文章列表
	private GridView articleGridView = null;//左侧内容GridView对象
	SiteArticleGridListAdapter articleListAdapter = null;
	LinearLayout noDataLayout = null;
	HeadView headView = null;
	
	private ProgressBar right_progressBar = null;//进度条
	private LinearLayout right_layout_Progress = null;//进度条所在布局
	private TextView right_progressBar_Tip = null;//进度条提示文字
	private ExpandableListView right_expandCatList = null;//右侧文章分类列表
	
	ProgressBar main_progressBar = null;
	Button main_btn_loadMore = null;
	private String articleList_Url = null;
	String jsonArtListData=null;
	/**
	 * Taken from value.count in the response; 0 after a failed fetch or parse error, which makes
	 * onPostExecute show the no-data layout.
	 */
	private int artAllCount=0;//分类文章列表数目
	Handler handler = new Handler();
	String jsonDataCatList=null;
	String mBaikeName=null;
	private int expandedGroupPos=-1;   //当前展开的分组，-1表示没有展开的分组
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must be requested before content is added, which happens at setContentView further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(this);
		View leftView = inflater.inflate(R.layout.baike_site_category_article_list, null);
		View rightView=inflater.inflate(R.layout.article_category_list, null);
		// Both layouts are inflated with no parent; initScreenSize receives them with the
		// inherited menuView.
		slidingView.initScreenSize(leftView, menuView, rightView);
		
		String artCountStr = getString(R.string.site_article_list_per_count);
		// parseInt throws NumberFormatException if the resource isn't a plain integer; the value
		// is used as both page size and limit.
		pagePerCount=Integer.parseInt(artCountStr);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (intent != null&&bundle!=null) {
			// 获取Bundle参数
			artCatName = bundle.getString("artCatName");
			if (artCatName == null) {
				CommonTool.showToastTip(SiteCategoryArticleListActivity.this,
						"百科站点参数传递错误!");
				finish();
			} else {
				String id = getString(R.string.app_baike_id);
				if(id!=null) app_baike_id = Integer.parseInt(id);
				// An id of 0 means no encyclopedia is configured, so the screen closes without
				// building the widgets.
				if(app_baike_id == 0){
					CommonTool.showToastTip(getBaseContext(),
							"百科站点参数传递失败");
					finish();
				}else{
					mBaikeName = intent.getStringExtra("baike_name");
					artListPara = bundle.getString("artListPara");
					artListParaTemplet = artListPara + "&baike_id="+ app_baike_id;
					// Widgets must exist before reloadUI and setCatExpandableListLV, which use the
					// grid, noDataLayout and the category list.
					initMainWidge(leftView);
	                initRightWidge(rightView); 
					this.setTheme(R.style.Theme_Foo); 
					setContentView(slidingView);
					reloadUI();
					setCatExpandableListLV();
				}
			}
		}else {
			CommonTool.showToastTip(SiteCategoryArticleListActivity.this,
					"百科站点参数传递错误!");
			finish();
		}
	}
	
	//初始化左侧文章列表及其刷新监听
	private void initMainWidge(View view){
		
		noDataLayout = (LinearLayout) view.findViewById(R.id.layout_no_data);
		
		mPullToRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.category_article_list_gridview);
		Log.d("mPullToRefreshGridView", "mPullToRefreshGridView=="+mPullToRefreshGridView);
		// The inner GridView holds the adapter and handles selection; the wrapper only handles the
		// pull gestures.
		articleGridView = mPullToRefreshGridView.getRefreshableView();
		articleListAdapter = new SiteArticleGridListAdapter(SiteCategoryArticleListActivity.this, mCatArtListData);
		articleGridView.setAdapter(articleListAdapter);
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
				// A pull while the sliding view is moving only ends. Pulling from the top reloads
				// page 0; pulling from the bottom appends the next page.
				if(!slidingView.getIsMoved()){
					if (mPullToRefreshGridView.hasPullFromTop()) {
						reloadUI();
					} else {
						mIsRefresh = false;
						onPageChanging();
					}
				}else{
					mPullToRefreshGridView.onRefreshComplete();
				}
			}
		});
		
		headView = (HeadView)view.findViewById(R.id.layout_nav);
		headView.showBothMenu();
		headView.setTitle(artCatName);
	}
	//右侧文章分类列表的点击监听
	private void initRightWidge(View view){
		right_layout_Progress = (LinearLayout) view.findViewById(R.id.article_category_layout_progress);
		right_expandCatList = (ExpandableListView) view.findViewById(R.id.article_category_expandableListView);
		right_progressBar = (ProgressBar) view.findViewById(R.id.article_category_loading_pb);
		right_progressBar_Tip = (TextView) view.findViewById(R.id.article_category_loading_tip);
		
		/**
		 * expandablelistview的分组点击事件
		 * 分组没有子目录时直接切换到该分类并返回true，
		 * 有子目录时展开或收起该分组
		 */
		right_expandCatList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// A group with no child list opens its category at once and consumes the click.
				// Other groups toggle, with expandedGroupPos tracking the open one.
				if(Constant.right_child.get(groupPosition)==null){
					// Groups without children are categories in themselves, so their id and name
					// are used directly.
					int catID = Constant.right_group.get(groupPosition).id;
					String catName = Constant.right_group.get(groupPosition).catname;
					slidingView.showRightOrMain();
					changeViewContent(catID,catName);
					return true;
				}else{
					if(groupPosition<Constant.right_child.size()) //超出子项范围的点击事件不响应
					{
						if(expandedGroupPos==-1)   //没有展开的分组时展开所点击的分组
						{
							right_expandCatList.expandGroup(groupPosition);
							right_expandCatList.setSelectedGroup(groupPosition);
							// Returning true below stops the list's own toggle, so
							// expandedGroupPos keeps matching what is shown.
							expandedGroupPos=groupPosition;
						}
						else if(expandedGroupPos==groupPosition)     //再次点击已展开的分组则收起
						{
							right_expandCatList.collapseGroup(expandedGroupPos);
							expandedGroupPos=-1;
						}
						else{                                              //收起原分组并展开新分组
							right_expandCatList.collapseGroup(expandedGroupPos);
							right_expandCatList.expandGroup(groupPosition);
							right_expandCatList.setSelectedGroup(groupPosition);
							expandedGroupPos=groupPosition;
						}
						return true;
					}
					else
					{
						return false;
					}
					
				}
				
				}
		});
		
			/**
			 * 二级目录有子项，子项的点击事件
			 */
		right_expandCatList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Only children with a positive id switch category; others are ignored, and false
				// is returned in both cases.
				int catID = Constant.right_child.get(groupPosition)
					.get(childPosition).id;
			if (catID>0){
				String catName = Constant.right_child.get(groupPosition)
				.get(childPosition).catname;
				slidingView.showRightOrMain();
				changeViewContent(catID,catName);
			}
			return false;
		}
});

		//展开一个分组时收起其他分组
		right_expandCatList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			int count = 0;

			@Override
			public void onGroupExpand(int groupPosition) {
				// The count is re-read on each expansion so a changed adapter is honoured; every
				// group but the opened one is collapsed.
				count = categoryAdapter.getGroupCount();
				for (int i = 0; i < count; i++) {
					if (groupPosition != i) {
						right_expandCatList.collapseGroup(i);
					}
				}
			}
		});
}

	/**
	 * 跳转到对应类别的文章列表
	 * @param catID
	 * @param catName
	 */
	private void changeViewContent(int catID,String catName){
		headView.setTitle(catName);
		// The rows are cleared at once so the old category vanishes before the new load; reloadUI
		// also sets mIsRefresh, so onPostExecute clears them again.
		if (mCatArtListData == null) {
			mCatArtListData = new ArrayList<Article>();
		} else {
			mCatArtListData.clear();
		}
		// E.g. catID 12 gives "category_id=12"; only the template matters, since
		// initPageDepartPara overwrites this.
		artListPara="category_id="+catID;
		artListParaTemplet=artListPara+"&baike_id="+ app_baike_id;
		reloadUI();
	}
	
	/**
	 * 初始化页码和url
	 */
	private void initPageDepartPara(){
		// With pagePerCount 20 and pageIndexGlobal 2 this appends "&start=40&limit=20".
		artListPara = artListParaTemplet + "&start="+pagePerCount*pageIndexGlobal+"&limit="+pagePerCount;
    	articleList_Url = DealDataTool.getSiteIntefaceURL(2, artListPara);
	}
	
	/*
	 * 页码切换重新加载...
	 */
	private void onPageChanging(){
		initPageDepartPara();
		// When the network check fails only the pull animation is ended, so the spinner doesn't
		// hang.
		if (CommonTool.checkNetWorkStatus(getApplicationContext(), mRequestCode)) {
			// The page index is captured here because doInBackground later advances
			// pageIndexGlobal, and onPostExecute needs the index that was requested.
			LoadBindData load = new LoadBindData(pagePerCount,pageIndexGlobal);
			load.execute(); 
		} else {
			mPullToRefreshGridView.onRefreshComplete();
		}
	}
	
	/**
	 * Activity间文章分类列表页跳转
	 * @param catID
	 * @param catName
	 */
	@SuppressWarnings("unused")
	private void goToArtList(int catID,String catName){
		String artCountStr = getString(R.string.site_article_list_per_count);
		int artCount=Integer.parseInt(artCountStr);
		// Page size comes from the same resource as pagePerCount, with start fixed at 0.
		String artListCheckPara = "category_id="+catID + "&baike_id="+ app_baike_id + "&start=0&limit=" + artCount;
		DealDataTool.getSiteIntefaceURL(2, artListCheckPara);
		if(CommonTool.checkNetWorkStatusWithoutNetSetting(SiteCategoryArticleListActivity.this)){
			// Only category_id goes into the extras; the new instance adds baike_id itself in
			// onCreate from the resource.
			String artListPara="category_id="+catID;
			Intent articleListIntent = new Intent();
			Bundle bundle = new Bundle();
			articleListIntent.setClass(SiteCategoryArticleListActivity.this, SiteCategoryArticleListActivity.class);
			bundle.putString("artListPara", artListPara);
			bundle.putString("artCatName",catName);
			Log.d("Site", "app_baike_id="+app_baike_id);
			articleListIntent.putExtra("baike_id", app_baike_id);
			articleListIntent.putExtra("baike_name", mBaikeName);
			articleListIntent.putExtras(bundle);
			startActivity(articleListIntent);
			SiteCategoryArticleListActivity.this.finish();
		}
	}
	
	/*
	 * 处理文章列表总数
	 */
	protected void dealArtAllCount(String jsonDataArtList){
		// The count is read from a response shaped {"value":{"count":N}}; a parse error sets it to
		// 0 but leaves isNetWorkError false.
		if ((jsonDataArtList != null)&& (!TextUtils.isEmpty(jsonDataArtList))&& (!TextUtils.equals(jsonDataArtList, CommonTool.NETWORK_ERROR))){
			try {
				JSONObject root = new JSONObject(jsonDataArtList);
				JSONObject jsonValue = root
						.getJSONObject("value");
				artAllCount=jsonValue.getInt("count");
			} catch (JSONException e) {
				artAllCount=0;
				e.printStackTrace();
			}
			isNetWorkError = false;
		} else {
			isNetWorkError = true;
			artAllCount=0;
		}
	}
	
	/**
	 * 获取分页数据,0为第一页
	 * 
	 * @return
	 */
	public List<Article> getData(int pageSize, int pageIndex) {
		// Runs on the task's background thread; jsonArtListData, artAllCount and isNetWorkError
		// written here are read later by onPostExecute on the UI thread.
		Log.d("articleList_Url", articleList_Url);
		jsonArtListData = CommonTool.getDataFromUrl(articleList_Url,
				getApplicationContext());
		Log.d("jsonArtListData", jsonArtListData.toString());
		dealArtAllCount(jsonArtListData);
		return DealDataTool.getSiteArtListData(jsonArtListData);// 返回文章列表信息
	}
	
	protected void reloadUI(){
		if (CommonTool.checkNetWorkStatus(SiteCategoryArticleListActivity.this,mRequestCode)){
			if(noDataLayout !=null)noDataLayout.setVisibility(View.GONE);
			// Shows the refresh header for a load started in code, not by a pull.
			mPullToRefreshGridView.setRefreshing();
			// The flag and page reset must come before onPageChanging, which builds the URL from
			// pageIndexGlobal.
			mIsRefresh = true;
			pageIndexGlobal=0;//页码置为0
			onPageChanging();
		} else {
			mPullToRefreshGridView.onRefreshComplete();
		}
	}
	
	/**
	 * State 0 shows the category list and hides the loading views, 1 does the reverse, and other
	 * values change nothing.
	 */
	protected void setProgressBar(int state){
		switch (state) {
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
		default:
			break;
		}
	}
	//分类目录功能
	//ExpandableListView的适配器设置
	protected void setCatExpandableListLV(){
		// initArray is called before the adapter is built from Constant.right_group and
		// Constant.right_child, the same lists the click listeners read.
		CommonTool.initArray();
		categoryAdapter=new SiteCategoryListApater(SiteCategoryArticleListActivity.this, getApplicationContext(),
                Constant.right_group, Constant.right_child);

		right_expandCatList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		right_expandCatList.setAdapter(categoryAdapter);
		setProgressBar(0);
	}

	/*
	 * 异步任务处理包含文章摘要信息的文章列表
	 */
	private class LoadBindData extends AsyncTask<Void, Integer, String> {
		private List<Article> artList;
		private int pageSize;
		private int pageIndex;

		public LoadBindData(int pageSize, int pageIndex) {
			this.pageSize = pageSize;
			this.pageIndex = pageIndex;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			artList = getData(pageSize, pageIndex);
			// An empty or failed page leaves pageIndexGlobal alone, so the next bottom pull
			// requests the same page again.
			if ((artList != null) && (artList.size() > 0)) {
				pageIndexGlobal++;
				result = "OK";
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			// A non-null message means the fetch failed; then only a toast is shown and the rows
			// are kept.
			String info_tip=CommonTool.dealNetworkError(jsonArtListData);
			// Called before any branch so the pull header always closes, whatever the outcome.
			mPullToRefreshGridView.onRefreshComplete();
			if(info_tip!=null){
				CommonTool.showToastTip(getApplicationContext(), info_tip);
			}else{
                // A total of 0 means the category has no articles, and the no-data layout replaces
                // the grid.
                if (artAllCount==0){
                	noDataLayout.setVisibility(View.VISIBLE);
    				CommonTool.showToastTip(getApplicationContext(),"分类文章列表为空!");
    			}else{
    			    noDataLayout.setVisibility(View.GONE);
    				if ((artList != null) && (!artList.isEmpty())) {
    					if (mIsRefresh) {//下拉刷新
    						if (mCatArtListData != null
    								&& articleListAdapter.mArtIdListData != null) {
    							// Rows and the adapter's id list are cleared together, so on
    							// appended pages the id list keeps ids from every page loaded.
    							mCatArtListData.clear();
    							articleListAdapter.mArtIdListData.clear();
    						}
    						
    					}
    					int intArtListLength = artList.size();
    					for (int i = 0; i < intArtListLength; i++) {
    						Article art = artList.get(i);
    						// Each article's id is recorded in the adapter's id list unless
    						// contains already finds it, and its fav flag is set to 0.
    						art.setArt_is_fav_show(0);
    						ArticleId artid = new ArticleId();
    						artid.setArt_id(art.getArt_id());
    						if (!articleListAdapter.mArtIdListData.contains(artid)){
    							articleListAdapter.mArtIdListData.add(artid);
    						}
    						
    					}
    					mCatArtListData.addAll(artList);
    					articleListAdapter.notifyDataSetChanged();//数据更新
    					
    					int artCurListCount = artList.size();
    					
    					// pageIndex is the index this task requested, so 0 means the first page.
    					if (pageIndex == 0) {
    						articleGridView.setSelection(0);
    					}
    					
    					if (pageIndex > 0 && artAllCount == articleGridView.getCount() - 1) {
    						
    					}
    					
    					if (artAllCount >= pagePerCount && artCurListCount < pagePerCount) {//没有更多数据了
    						
    					}
    				} else {
    					// An empty page with no network error means the end was reached; otherwise
    					// the fetch failed and the user is told to pull down and retry.
    					if (!isNetWorkError) {
    						CommonTool.showToastTip(getApplicationContext(),"没有更多分类文章列表");
    					} else {
    						CommonTool.showToastTip(getApplicationContext(),"获取更多分类文章列表出错，请下拉刷新后重试");
    					}
    				}

    			}
			}
			
		}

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
	public void onClick(View v) {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// In slidingView state 2, Back returns to the main view instead of closing; the key is
			// consumed either way.
			if(slidingView.getNowState()==2)slidingView.showMain();
			else finish();
			return true;
		}
		// Other keys return false without calling super, so default key handling is skipped.
		return false;
	}
}
