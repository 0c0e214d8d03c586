/*
 * Shows image posts in a three-column waterfall inside a pull-to-refresh scroll view, loading one
 * page at a time from a JSON list API. A radio tab sets the list type, and deal() resets every
 * column before reloadUI() starts a DownLoadAsyncTask. On the UI thread the task turns each parsed
 * ImageObject into a FlowView and posts it to the handler, which appends it to the shortest column
 * and records the column's running height in pin_mark. The scroll listener reads pin_mark to
 * reload FlowViews that come near the viewport and recycle those far from it, between the topIndex
 * and bottomIndex marks for each column.
 */
package com.welnetro.androidbaike.waterfall;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.vallavex.gzzsz.R;
import com.welnetro.androidbaike.activity.BaseActivity;
import com.welnetro.androidbaike.activity.MyShaiwuListActivity;
import com.welnetro.androidbaike.thirdparty.Http;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.view.CameraDialog;
import com.welnetro.androidbaike.view.PullToRefreshBase;
import com.welnetro.androidbaike.view.PullToRefreshScrollView;
import com.welnetro.androidbaike.thirdparty.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 晒物筐
 */
public class WaterFallActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * The three list tabs; checking one sets type and restarts the list through onCheckedChanged.
	 */
	private RadioButton radio_mostHotReply;
	private RadioButton radio_mostForwarding;
	private RadioButton radio_mostLove;

	private PullToRefreshScrollView pullToRefresh;

	private LazyScrollView waterfall_scroll;
	private LinearLayout waterfall_container;

	/**
	 * Column width in pixels, computed in InitLayout from the screen width.
	 */
	private int item_width = 0;
	/**
	 * pic_width and maxHeight are sent to the server as image_width and image_max_height.
	 */
	private int pic_width = 150;
	private int maxHeight = 300;

	/**
	 * Running height of each column: the sum of the heights of the items the handler has added to
	 * it.
	 */
	private int[] column_height;
	private HashMap<Integer, FlowView> iviews;
	/**
	 * pins and iviews are keyed by FlowView id and filled by the handler as items are placed.
	 */
	private HashMap<Integer, String> pins;
	private int column_count = 3;
	private int page_count = 15;
	/**
	 * Zero-based count of pages loaded so far; the request sends current_page + 1.
	 */
	private int current_page = 0;
	/**
	 * pin_mark[k] maps an item's position in column k to the column height just below that item,
	 * which is the y offset the scroll listener compares with the scroll position.
	 */
	private HashMap<Integer, Integer>[] pin_mark = null;
	private String type = "new";
	private DownLoadAsyncTask task;
	private Handler handler;

	private ImageButton newList;
	private ImageButton camera;
	private ImageButton hotList;

	private int scroll_height;
	private Context context;

	/**
	 * Position of the last item added to each column, or -1 while the column is empty.
	 */
	private int[] lineIndex;
	/**
	 * bottomIndex and topIndex bound the items in each column that are kept loaded; topIndex
	 * starts at 0 and the others at -1.
	 */
	private int[] bottomIndex;
	private int[] topIndex;

	/**
	 * Passed to CommonTool.checkNetWorkStatus; onActivityResult reloads when a result with this
	 * code comes back RESULT_OK.
	 */
	private static final int mRequestCode = 10010;// 请求码
	private boolean mIsRefresh = false;

	/**
	 * The sliding menu wraps the inflated waterfall layout, so setContentView gets slidingView and
	 * InitLayout has to run after it for findViewById to find the views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		View view = LayoutInflater.from(this).inflate(R.layout.waterwall, null);
		slidingView.initScreenSize(view, menuView, null); // 初始化
		menu.setCurrentMenuSelectedPos(3);
		setTheme(R.style.Theme_Foo);
		setContentView(slidingView);
		InitLayout();
		// Checking the tab named by the "type" extra (the first one by default) triggers
		// onCheckedChanged, which calls deal and already starts a load. The reloadUI after it
		// cancels that task and starts another.
		String tab = getIntent().getStringExtra("type");
		("mostforward".equals(tab) ? radio_mostForwarding : "hotvote".equals(tab) ? radio_mostLove : radio_mostHotReply).setChecked(true);
		reloadUI();
	}

	/**
	 * An intent whose "delete" extra is 1 clears and reloads the list through deal.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			if (intent.getIntExtra("delete", 0) == 1) {
				deal();
			}
		}
		super.onNewIntent(intent);
	}

	/**
	 * 初始化界面
	 */
	private void InitLayout() {
		// The same listener serves all three tabs, and onCheckedChanged tells them apart by view
		// id.
		radio_mostHotReply = (RadioButton) findViewById(R.id.radio_mosthotreply);
		radio_mostForwarding = (RadioButton) findViewById(R.id.radio_mostforwarding);
		radio_mostLove = (RadioButton) findViewById(R.id.radio_mostlove);
		radio_mostHotReply.setOnCheckedChangeListener(this);
		radio_mostForwarding.setOnCheckedChangeListener(this);
		radio_mostLove.setOnCheckedChangeListener(this);

		pullToRefresh = (PullToRefreshScrollView) findViewById(R.id.pulltorefreshscroll);
		waterfall_scroll = pullToRefresh.getRefreshableView();
		waterfall_scroll.getView();
		waterfall_scroll
				.setOnScrollListener(new LazyScrollView.OnScrollStateListener() {

					@Override
					public void onTop() {

					}

					@Override
					public void onScroll() {

					}

					@Override
					public void onBottom() {

					}

					@Override
					public void isFinish() {

					}

					// t and oldt are vertical scroll offsets. Each step compares pin_mark offsets
					// with a band around t, from t - 2 * scroll_height to t + 3 * scroll_height,
					// and acts only once t passes 2 * scroll_height.
					@Override
					public void onChanged(int l, int t, int oldl, int oldt) {
						scroll_height = waterfall_scroll.getMeasuredHeight();

						L.d("改变", "***********************************");

						// With scroll_height 800 and t 2000, the band runs from 400 to 4400: an
						// item whose bottom lies above 400 is recycled, and the next item whose
						// bottom lies at or above 4400 is reloaded.
						if (t > oldt) {
							// 向下滚动
							if (t > scroll_height * 2) {
								// At most one item per column is reloaded and at most one recycled
								// on each scroll event; Math.min keeps bottomIndex from passing
								// the last item added.
								for (int k = 0; k < column_count; k++) {
									LinearLayout localLinearLayout = (LinearLayout) waterfall_container
											.getChildAt(k);
									if (pin_mark[k].get(Math.min(
											bottomIndex[k] + 1,
											lineIndex[k])) <= scroll_height
											* 3 + t) {
										FlowView fv = (FlowView) ((LinearLayout) waterfall_container
												.getChildAt(k))
												.getChildAt(Math.min(
														bottomIndex[k] + 1,
														lineIndex[k]));
										if (fv != null) {
											fv.Reload();
										}
										bottomIndex[k] = Math.min(
												bottomIndex[k] + 1, lineIndex[k]);

									}
									L.d("topIndex", "" + topIndex);
									L.d("topIndex[k]", "" + topIndex[k]);
									L.d("pin_mark[k].get(topIndex[k])", ""
											+ pin_mark[k].get(topIndex[k]));

									// 加下面个判断避免空指针错误
									if (pin_mark != null && pin_mark[k] != null
											&& pin_mark[k].get(topIndex[k]) < t
													- 2 * scroll_height) {
										// Post-increment: the item at the old topIndex is recycled
										// and topIndex moves past it.
										int index = topIndex[k]++;
										((FlowView) localLinearLayout
												.getChildAt(index)).recycle();
									}
								}
							}
						} else {
							// Scrolling up moves both edges back: the bottom item is recycled once
							// it falls below the band, and the item above topIndex is reloaded
							// once it comes back into the band.
							if (t > scroll_height * 2) {
								// 向上滚动
								for (int k = 0; k < column_count; k++) {
									LinearLayout localLinearLayout = (LinearLayout) waterfall_container
											.getChildAt(k);
									if (pin_mark[k].get(bottomIndex[k]) > (3 * scroll_height)
											+ t) {
										((FlowView) localLinearLayout
												.getChildAt(bottomIndex[k]))
												.recycle();
										bottomIndex[k]--;
									}
									// Math.max clamps at 0, so at the top of a column the first
									// item is reloaded again and topIndex stays 0.
									if (pin_mark[k].get(Math.max(
											topIndex[k] - 1, 0)) >= t - 2
											* scroll_height) {
										((FlowView) localLinearLayout
												.getChildAt(Math.max(
														topIndex[k] - 1, 0)))
												.Reload();
										topIndex[k] = Math.max(
												topIndex[k] - 1, 0);
									}
								}
							}
						}

					}
				});

		// Each column gets an equal share of the screen width minus 20 dp; on a 480 px screen at
		// density 1.5 that is (480 - 30) / 3 = 150 px.
		Display display = getWindowManager().getDefaultDisplay();
		item_width = (display.getWidth() - CommonTool.dip2px(this, 20.0F))
				/ column_count;

		column_height = new int[column_count];
		iviews = new HashMap<Integer, FlowView>();
		pins = new HashMap<Integer, String>();
		// Each column starts with an empty item list and empty pin_mark map; deal() later puts
		// them back to this state.
		pin_mark = new HashMap[column_count];
		lineIndex = new int[column_count];
		bottomIndex = new int[column_count];
		topIndex = new int[column_count];
		// 初始化lineIndex
		for (int k = 0; k < column_count; k++) {
			lineIndex[k] = -1;
			bottomIndex[k] = -1;
			pin_mark[k] = new HashMap<Integer, Integer>();
		}

		// The container holds the columns side by side and is the scroll view's only child until a
		// no-result view replaces it.
		waterfall_container = new LinearLayout(this);
		waterfall_scroll.addView(waterfall_container);
		FrameLayout.LayoutParams waterfall_container_paras = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		waterfall_container.setLayoutParams(waterfall_container_paras);

		newList = (ImageButton) findViewById(R.id.water_newlist);
		camera = (ImageButton) findViewById(R.id.water_camera);
		hotList = (ImageButton) findViewById(R.id.water_hotlist);

		newList.setOnClickListener(this);
		camera.setOnClickListener(this);
		hotList.setOnClickListener(this);

		// Created on the UI thread, so messages sent from doInBackground are handled here on the
		// main thread. what 1 places an item, 2 reports a failed connection and 3 a server or
		// parse error.
		handler = new Handler() {

			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
			}

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					FlowView v = (FlowView) msg.obj;
					int h = msg.arg2;
					String picUrl = v.getImageObject().getPic_url();

					// 放入当前最矮的一列
					int columnIndex = getMinIndex(column_height);
					v.setColumnIndex(columnIndex);
					column_height[columnIndex] = column_height[columnIndex] + h;
					pins.put(v.getId(), picUrl);
					iviews.put(v.getId(), v);
					LinearLayout item_layout = ((LinearLayout) waterfall_container
							.getChildAt(columnIndex));
					item_layout.addView(v);
					// The new item's position is lineIndex after the increment, and pin_mark
					// records the column height below it under that position.
					lineIndex[columnIndex] += 1;
					pin_mark[columnIndex].put(lineIndex[columnIndex],
							column_height[columnIndex]);
					// A newly placed item counts as loaded, so the bottom mark moves onto it.
					bottomIndex[columnIndex] = lineIndex[columnIndex];
					break;
				// Both error cases end the refresh animation, because no DownLoadAsyncTask result
				// will add items in their place.
				case 2:
					CommonTool.showToastTip(getBaseContext(), "服务器连接失败！");
					pullToRefresh.onRefreshComplete();
					break;
				case 3:
					// Uses the server's "msg" text when doInBackground sent one, otherwise a
					// generic parse-failure text.
					if (msg.obj != null) {
						CommonTool.showToastTip(getBaseContext(),
								String.valueOf(msg.obj));
					} else {
						CommonTool.showToastTip(getBaseContext(), "数据解析失败!");
					}
					pullToRefresh.onRefreshComplete();
					break;
				}
			}

			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				return super.sendMessageAtTime(msg, uptimeMillis);
			}

		};

		// One vertical LinearLayout per column, each item_width wide; column k is the container's
		// child k, which the handler and scroll listener rely on.
		for (int i = 0; i < column_count; i++) {// 添加3个容器
			LinearLayout itemLayout = new LinearLayout(this);
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
					item_width, LinearLayout.LayoutParams.WRAP_CONTENT);
			itemLayout.setPadding(5, 10, 5, 10);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setLayoutParams(itemParam);
			waterfall_container.addView(itemLayout, i);
		}

		// A pull from the top starts over through deal(); any other pull calls reloadUI to load
		// the next page.
		pullToRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						if (!pullToRefresh.hasPullFromTop()) {
							reloadUI();
						} else {
							deal();
						}
					}
				});
	}

	/**
	 * Without a network it only ends the refresh animation. Otherwise it cancels the running task,
	 * if any, so two loads never add items at once, and loads page current_page.
	 */
	public void reloadUI() {
		if (!CommonTool.checkNetWorkStatusWithoutNetSetting(this)) {
			pullToRefresh.onRefreshComplete();
		} else {
			if (task != null) {
				task.cancel(true);
			}
			pullToRefresh.setRefreshing();
			mIsRefresh = true;
			onPageChanging();
		}
	}

	public void onPageChanging() {
		// The task is only started when checkNetWorkStatus passes; the task's page index is taken
		// from current_page at this moment.
		if (CommonTool.checkNetWorkStatus(this, mRequestCode)) {
			task = new DownLoadAsyncTask(current_page, page_count); // page
																	// begin
																	// from 0
			task.execute();
		}
	}

	/**
	 * Returns the first index of the smallest value, so ties go to the leftmost column: {300, 200,
	 * 200} gives 1.
	 */
	private int getMinIndex(int[] array) {
		int m = 0;
		int length = array.length;
		for (int i = 0; i < length; ++i) {
			if (array[i] < array[m]) {
				m = i;
			}
		}
		return m;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens MyShaiwuListActivity.
		case R.id.water_newlist:
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					MyShaiwuListActivity.class);
			startActivity(intent);
			break;
		// 上传
		case R.id.water_camera:
			CameraDialog d = new CameraDialog(this);
			d.show();
			break;
		// 刷新
		case R.id.water_hotlist:
			// Clears the columns and loads the current tab again from its first page.
			deal();
			break;

		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Dialog 0 tells the user there are no more items; onPostExecute shows it when a later
		// page comes back empty.
		case 0:
			dialog = new AlertDialog.Builder(WaterFallActivity.this).setTitle(
					"提示").setMessage("没有更多了！").setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int i) {
						}
					}).create();
			break;
		}
		return dialog;
	}

	/**
	 * 下载任务
	 */
	private class DownLoadAsyncTask extends
			AsyncTask<String, Void, List<ImageObject>> {

		/**
		 * Page index and size at creation time; pageindex * pagecount is the id of the first item
		 * on this page.
		 */
		private int pageindex;
		private int pagecount;

		public DownLoadAsyncTask(int pageindex, int pagecount) {
			this.pageindex = pageindex;
			this.pagecount = pagecount;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs off the UI thread, so it reports failures only through handler messages; it returns
		 * null on any failure and a possibly empty list when status is 1.
		 */
		@Override
		protected List<ImageObject> doInBackground(String... params) {
			List<ImageObject> imageObjectList = null;
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("m", "shaiwu"));
			pairs.add(new BasicNameValuePair("a", "list"));
			pairs.add(new BasicNameValuePair("baike_id",
					getString(R.string.app_baike_id)));

			pairs.add(new BasicNameValuePair("count", String
					.valueOf(page_count)));
			// The server's page numbers start at 1 while current_page starts at 0.
			pairs.add(new BasicNameValuePair("page", String
					.valueOf(current_page + 1)));
			pairs.add(new BasicNameValuePair("type", type));
			pairs.add(new BasicNameValuePair("image_width", String
					.valueOf(pic_width)));
			pairs.add(new BasicNameValuePair("image_max_height", String
					.valueOf(maxHeight)));
			String result = Http.http_get(WaterFallActivity.this,
					"http://www1.vallavex.com/api.php", pairs);
			L.d("请求结果", "" + result);
			if (result != null) {
				try {
					// 没有 "{" 时整体交给 JSONObject 解析，按解析失败处理
					String jsonString = result.substring(Math.max(result.indexOf("{"), 0));
					JSONObject json = new JSONObject(jsonString);
					// Only status 1 yields a list; each entry must have every field read below, or
					// getString or getInt throws and the whole page becomes a parse failure.
					if (json.getInt("status") == 1) {
						imageObjectList = new ArrayList<ImageObject>();
						json = json.getJSONObject("value");
						JSONArray jar = json.getJSONArray("result");
						for (int i = 0, j = jar.length(); i < j; i++) {
							json = jar.getJSONObject(i);
							ImageObject obj = new ImageObject();
							obj.setMsgid(json.getString("msgid"));
							obj.setUid(json.getString("uid"));
							obj.setTime(json.getString("time"));
							obj.setPic_width(json.getInt("pic_width"));
							obj.setPic_height(json.getInt("pic_height"));
							obj.setPic_url(json.getString("pic_url"));
							obj.setFav_count(json.getInt("fav_count"));
							obj.setShare_count(json.getInt("share_count"));
							obj.setComment_count(json.getInt("comment_count"));
							obj.setPrice(json.getString("price"));
							obj.setSource_url(json.getString("source_url"));
							obj.setDescription(json.getString("description"));
							imageObjectList.add(obj);
						}
					} else {
						// The list stays null here, so onPostExecute also shows its network-error
						// view or toast after the message.
						Message msg = handler.obtainMessage();
						msg.what = 3;
						msg.obj = json.getString("msg");
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Message 3 without obj, so the handler shows its default parse-failure text.
					handler.sendEmptyMessage(3);
				}
			} else {
				// A null body from Http.http_get is treated as a failed connection.
				handler.sendEmptyMessage(2);
			}
			return imageObjectList;
		}

		@Override
		protected void onPostExecute(List<ImageObject> result) {
			super.onPostExecute(result);
			// The refresh animation ends before anything is placed, on success and on failure
			// alike.
			pullToRefresh.onRefreshComplete();
			if (result != null) {
				if (result.size() == 0) {
					// An empty first page replaces the columns with the no-result view; deal()
					// later puts the container back.
					if (current_page == 0) {
						waterfall_scroll.removeAllViews();
						LayoutInflater inflater = getLayoutInflater();
						View v = inflater.inflate(
								R.layout.shaiwu_list_no_result, null);
						Display display = getWindowManager()
								.getDefaultDisplay();
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.FILL_PARENT,
								FrameLayout.LayoutParams.WRAP_CONTENT);
						lp.gravity = Gravity.CENTER;
						v.setLayoutParams(lp);
						v.setMinimumHeight(display.getHeight() - 200);
						waterfall_scroll.addView(v);
					} else {
						showDialog(0);
					}
				} else {
					// current_page advances only when the page has items, so an empty or failed
					// page is requested again on the next pull.
					current_page++;
					int currentIndex = pageindex
							* pagecount;
					// 请求list.size()个item； 一次最多显示page_count个item
					for (int i = 0; i < result.size(); i++) {
						ImageObject obj = result.get(i);
						FlowView item = new FlowView(context);
						if (type.equals("new")) {
							item.setType("upload");
						} else if (type.equals("mostforward")) {
							item.setType("share");
						} else if (type.equals("hotvote")) {
							item.setType("fav");
						}
						// Ids continue across pages: with 15 per page, item 4 of the second page
						// (pageindex 1) gets id 19 and row ceil(19 / 3) = 7.
						obj.setId(i + currentIndex);
						item.setImageObject(obj);
						item.setRowIndex((int) Math.ceil((double) (i + currentIndex)
								/ column_count));

						int width;
						int height;
						int d_width = getWindowManager().getDefaultDisplay()
								.getWidth();

						// Screens narrower than 480 px show each image at two thirds of its size,
						// so 150 x 300 becomes 100 x 200.
						if (d_width >= 480) {
							width = obj.getPic_width();
							height = obj.getPic_height();
						} else {
							width = (int) (obj.getPic_width() / 1.5);
							height = (int) (obj.getPic_height() / 1.5);
						}

						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								width, height);
						lp.setMargins(0, 4, 0, 4);

						item.setLayoutParams(lp);

						// arg1 is the width and arg2 the height the handler adds to the column.
						// The item is placed when the handler gets the message, after this loop,
						// in the order the items were sent.
						Message m = handler.obtainMessage(1, width,
								height, item);
						handler.sendMessage(m);
						// The image load starts right away, before the handler has placed the view
						// in a column.
						item.LoadImage();
					}
				}
			} else {
				// A failed first page shows an error view in place of the columns; a failed later
				// page keeps the loaded items and only shows a toast.
				if (current_page == 0) {
					waterfall_scroll.removeAllViews();
					LayoutInflater inflater = getLayoutInflater();
					View v = inflater.inflate(R.layout.shaiwu_list_no_result,
							null);
					TextView tv = (TextView) v.findViewById(R.id.tvTip);
					tv.setText("网络错误，请下拉刷新后重试");
					Display display = getWindowManager().getDefaultDisplay();
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
					lp.gravity = Gravity.CENTER;
					v.setLayoutParams(lp);
					v.setMinimumHeight(display.getHeight() - 300);
					waterfall_scroll.addView(v);
				} else {
					CommonTool.showToastTip(getApplicationContext(),
							"网络错误，请下拉刷新后重试");
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	/**
	 * 相机返回的结果处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list reloads only for mRequestCode with RESULT_OK; every result is then also passed
		// on to CommonTool.cameraActivityResult.
		if (requestCode == mRequestCode) {
			if (resultCode == RESULT_OK) {
				reloadUI();
			}
		}
		L.d("相机", "" + data);
		CommonTool.cameraActivityResult(requestCode, resultCode, data, this);
	}

	/**
	 * Resets to the first page and empties every column, with its line indexes and pin_mark,
	 * before reloading; the columns replace a no-result or error view left by the first page.
	 */
	public void deal() {
		current_page = 0;
		// The parent is null after onPostExecute called removeAllViews on the scroll view, so the
		// columns are put back in place of the no-result or error view.
		if (waterfall_container.getParent() == null) {
			waterfall_scroll.removeAllViews();
			waterfall_scroll.addView(waterfall_container);
		}
		int n = waterfall_container.getChildCount();
		for (int i = 0; i < n; i++) {
			LinearLayout item_layout = ((LinearLayout) waterfall_container
					.getChildAt(i));
			item_layout.removeAllViews();
		}

		FrameLayout.LayoutParams waterfall_container_paras = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		waterfall_container.setLayoutParams(waterfall_container_paras);

		// topIndex goes back to 0 and the others to -1, the same start as in InitLayout, so the
		// scroll listener's indexes match the empty columns.
		for (int i = 0; i < column_count; i++) {
			column_height[i] = 0;
			lineIndex[i] = -1;
			bottomIndex[i] = -1;
			topIndex[i] = 0;
			pin_mark[i].clear();
		}
		reloadUI();
	}

	/**
	 * Only the newly checked tab reacts; the unchecked event is ignored, so each tab switch calls
	 * deal once. The checked tab's text turns white and the others black.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_mosthotreply:
				this.radio_mostHotReply.setTextColor(Color.WHITE);
				this.radio_mostForwarding.setTextColor(Color.BLACK);
				this.radio_mostLove.setTextColor(Color.BLACK);
				type = "new";
				deal();
				break;
			case R.id.radio_mostforwarding:
				this.radio_mostForwarding.setTextColor(Color.WHITE);
				this.radio_mostHotReply.setTextColor(Color.BLACK);
				this.radio_mostLove.setTextColor(Color.BLACK);
				type = "mostforward";
				deal();
				break;
			case R.id.radio_mostlove:
				this.radio_mostLove.setTextColor(Color.WHITE);
				this.radio_mostForwarding.setTextColor(Color.BLACK);
				this.radio_mostHotReply.setTextColor(Color.BLACK);
				type = "hotvote";
				deal();
				break;
			default:
				break;
			}
		}
	}
}
