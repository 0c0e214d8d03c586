/*
 * Builds the app's sliding side menu: it inflates a layout and fills a six-cell grid of icon
 * buttons. In the background it loads the encyclopedia's index JSON to fill the menu header. The
 * worker thread packs ten strings into a Bundle and posts message 1 to a Handler. On the UI
 * thread, the Handler looks up the header views in the host activity and sets the logo, the source
 * link and the editor lines. The grid adapter shares selection state with the outer class, and
 * setSlidingView must be called before a cell is tapped, since several click paths use the sliding
 * view.
 */
package com.welnetro.androidbaike.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.gzzsz.R;
import com.welnetro.androidbaike.activity.ArticleListActivity;
import com.welnetro.androidbaike.activity.BaseActivity;
import com.welnetro.androidbaike.activity.LoginWithThirdParty;
import com.welnetro.androidbaike.activity.MoreActivity;
import com.welnetro.androidbaike.activity.WendaQuestionListActivity;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.FileTool;
import com.welnetro.androidbaike.tool.ImageDownload2RomCacheTask;
import com.welnetro.androidbaike.waterfall.WaterFallActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuView {
	LayoutInflater mInflater;
	Activity mContext;
	View menuView;
	View menu_article;
	View menu_category;
	View menu_personal;
	View menu_wenda;
	View menu_shaiwu;
	View btn_about;
	View btn_exit;

	/**
	 * Titles and icons are parallel arrays: index i of each describes the same cell, and these
	 * indices must also match the position cases in the adapter's getView and click handler.
	 */
	String[] menu_titles = { "百科文章", "百科分类", "百科问答", "晒物", "我", "更多" };
	int[] menu_res_ids = { R.drawable.menu_btn_artlist, R.drawable.menu_btn_category, R.drawable.menu_btn_wenda, R.drawable.menu_btn_shaiwu, R.drawable.menu_btn_personal, R.drawable.menu_btn_more };
	GridView gvMenu = null;
	private SlidingView slidingView = null;
	/**
	 * Holds the cell that owns the page now shown, with -1 meaning none; a tap on this cell
	 * toggles the sliding view instead of navigating.
	 */
	private int currentMenuViewPos = -1;

	public MenuView(final Activity context) {
		mContext = context;
		menuView = LayoutInflater.from(context).inflate(R.layout.public_menu, null);
		initWidget();
	}

	private void initWidget() {
		gvMenu = (GridView) menuView.findViewById(R.id.gridviewMenu);

		// The loop count comes from menu_titles, so menu_res_ids must be at least as long.
		List<HDMenuItem> lstMI = new ArrayList();
		int n = menu_titles.length;
		for (int i = 0; i < n; i++) {
			HDMenuItem hdi = new HDMenuItem();
			hdi.menu_title = menu_titles[i];
			hdi.menu_icon_res_id = menu_res_ids[i];

			lstMI.add(hdi);
		}

		gvMenu.setAdapter(new HDMenuAdapter(mContext, lstMI));

		// create and start the thread.
		new Thread(new Runnable() {
			public void run() {
				// menu信息
				Activity a = (Activity) menuView.getContext();

				// Ten slots are sent whatever happens; they stay null unless the index JSON
				// parses.
				String[] view_contents = new String[10];

				JSONObject jsonIndex = null;
				int isReadCache = 1; // 是否读缓存
				// index
				String app_baike_id = a.getString(R.string.app_baike_id);
				String indexPara = "baikeid=" + app_baike_id;
				String urlIndex = CommonTool.getIntefaceURL(0, indexPara);
				int cacheHoursIndex = Integer.parseInt(a.getString(R.string.cache_time_index));
				// The result is used as a String that is null, the CommonTool.NETWORK_ERROR
				// marker, or JSON text, and only JSON text is parsed below.
				String jsonDataIndex = (String) FileTool.getUpdatedFileCache(urlIndex, cacheHoursIndex, 0, a, 0, isReadCache);

				if (jsonDataIndex != null) {
					try {
						if (!TextUtils.equals(jsonDataIndex, CommonTool.NETWORK_ERROR)) {
							jsonIndex = new JSONObject(jsonDataIndex);
						}
					} catch (JSONException e) {
						Log.e(MenuView.class.getName(), e.getMessage(), e);
						// A malformed body returns without posting a message, so the handler never
						// runs and no error toast appears, unlike a null or network-error result,
						// which still posts empty slots.
						return;
					}
				}
				if (jsonIndex != null) {
					// The summary defaults to an empty string, while the other scalar fields
					// default to null.
					String baike_img = null, baike_title = null, baike_wenda_count = null, baike_wenzhang_count = null, baike_hangjia_count = null, baike_summary = "", baike_zhubian = null;
					StringBuffer baike_fuzhubian = new StringBuffer(""), baike_hangjia = new StringBuffer("");
					// Fallback used when parsing stops between "bk_name" and "domain"; the
					// handler appends ".vallavex.com" again, so this value would show as
					// ".baike.com.vallavex.com".
					String baike_laiyuan = ".vallavex.com";
					try {
						// Any status other than 1 leaves every field at its default; the title
						// stays null, so the handler shows the error toast.
						if (jsonIndex.getInt("status") == 1) {
							jsonIndex = jsonIndex.getJSONObject("value");
							if (jsonIndex != null) {
								baike_img = jsonIndex.getString("bk_icon_image");
								baike_title = jsonIndex.getString("bk_name");
								baike_wenda_count = jsonIndex.getString("question_total");// 问答总数
								baike_wenzhang_count = jsonIndex.getString("article_total");// 文章总数
								baike_hangjia_count = jsonIndex.getString("expert_total");// 行家总数
								baike_summary = jsonIndex.getString("summary");// 百科简介

								baike_zhubian = jsonIndex.getString("cheif_editors");// 主编

								// 副主编
								JSONArray jaFuZhuBian = jsonIndex.getJSONArray("sub_editors");
								if (jaFuZhuBian != null) {
									// Names are joined with single spaces and no trailing space,
									// so three editors A, B and C give "A B C".
									int userCount = jaFuZhuBian.length();
									if (userCount > 0) {
										for (int i = 0; i < userCount; i++) {
											JSONObject jsonObj = jaFuZhuBian.getJSONObject(i);
											baike_fuzhubian.append(jsonObj.get("name"));
											if (i < userCount - 1) {
												baike_fuzhubian.append(" ");
											}
										}
									}
								}

								// 行家
								JSONArray jaHangjia = jsonIndex.getJSONArray("experts");
								if (jaHangjia != null) {
									int userCount = jaHangjia.length();
									if (userCount > 0) {
										for (int i = 0; i < userCount; i++) {
											JSONObject jsonObj = jaHangjia.getJSONObject(i);
											baike_hangjia.append(jsonObj.get("name"));
											if (i < userCount - 1) {
												baike_hangjia.append(" ");
											}
										}
									}
								}
								// The domain is read last, so an exception on any earlier key
								// leaves the fallback in place.
								baike_laiyuan = jsonIndex.getString("domain");
							}
						}
					} catch (JSONException e) {
						// Values read before the failure are kept; for example, if "summary" is
						// missing, the image, title and counts are set, the title is non-null, and
						// the handler still fills the header.
						Log.e(MenuView.class.getName(), e.getMessage(), e);
					}

					view_contents[0] = baike_img;
					view_contents[1] = baike_title;
					view_contents[2] = baike_wenda_count;
					view_contents[3] = baike_wenzhang_count;
					view_contents[4] = baike_hangjia_count;
					view_contents[5] = baike_summary;
					view_contents[6] = baike_zhubian;
					view_contents[7] = baike_fuzhubian.toString();
					view_contents[8] = baike_hangjia.toString();
					view_contents[9] = baike_laiyuan;
				}

				// send UI update request
				Message message = handler.obtainMessage();
				message.what = 1;
				Bundle bundle = new Bundle();
				bundle.putStringArray("menu_baike_info", view_contents);
				message.setData(bundle);
				handler.sendMessage(message);
			}
		}).start();

	}

	/**
	 * the Handler responds to UI update requests.
	 */
	private Handler handler = new Handler() {
		// This field initializer runs before the constructor body calls initWidget, so handler is
		// set before the worker starts. The no-argument Handler binds to the looper of the
		// constructing thread, which must be the UI thread for the view updates below.
		@Override
		public void handleMessage(Message msg) {
			// Header views are looked up through the host activity, so they are found only once
			// menuView is part of that activity's view tree.
			Activity a = mContext;
			switch (msg.what) {
			case 1:
				Bundle b = msg.getData();
				// The worker always sends ten slots; a failed index load leaves them null, so a
				// result without the title carries no info and the error toast shows instead.
				if (b != null && b.getStringArray("menu_baike_info") != null && b.getStringArray("menu_baike_info")[1] != null) {
					String[] result = b.getStringArray("menu_baike_info");

					ImageView ivBaikeLogo = (ImageView) a.findViewById(R.id.menu_baike_image);
					// 从rom image cache中异步读取图片到手机内存，显示在对应的ImageView中
					ivBaikeLogo.setTag(result[0]);
					new ImageDownload2RomCacheTask().execute(ivBaikeLogo);

					TextView laiyuan = (TextView) a.findViewById(R.id.menu_txt_baike_laiyuan);
					// result[9] is used both as the link's host and as its visible text.
					laiyuan.setText(Html.fromHtml("内容来自：<a href=\"" + "http://" + result[9] + ".baike.com\">" + result[9] + ".vallavex.com</a>"));

					// A null or empty editor value falls back to the placeholder text.
					if (!TextUtils.isEmpty(result[6])) {
						((TextView) a.findViewById(R.id.menu_txt_baike_zhubian)).setText("主编：" + result[6]);
					} else {
						((TextView) a.findViewById(R.id.menu_txt_baike_zhubian)).setText("主编：暂无");
					}

					if (!TextUtils.isEmpty(result[7])) {
						((TextView) a.findViewById(R.id.menu_txt_baike_fuzhubian)).setText("副主编：" + result[7]);
					} else {
						((TextView) a.findViewById(R.id.menu_txt_baike_fuzhubian)).setText("副主编：暂无");
					}
				} else {
					CommonTool.showToastTip(mContext, "获取百科信息出错");
				}

				break;
			}
		}

	};

	/** View Holder for the menu grid items */
	private static class ItemViewCache {
		private ImageButton mMenuIB;
		private TextView mMenuTV;
	}

	public View getView() {
		return menuView;
	}

	public void setSlidingView(SlidingView slidingView) {
		this.slidingView = slidingView;
	}

	/**
	 * This updates the adapter's highlight and the outer currentMenuViewPos together; it does
	 * nothing until the grid has an adapter.
	 */
	public void setCurrentMenuSelectedPos(int index) {
		if (gvMenu != null && gvMenu.getAdapter() != null) {
			HDMenuAdapter hdma = (HDMenuAdapter) gvMenu.getAdapter();
			hdma.curSelectedPosition = index;
			currentMenuViewPos = index;
			hdma.notifyDataSetChanged();
		}
	}

	/**
	 * On confirmation, this finishes every activity in BaseActivity's static list and then the
	 * given context. It then sets the list to null, which is why the loop is guarded by a null
	 * check.
	 */
	public void alertExit(final Activity context) {
		AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle("提示").setMessage("是否退出?");
		b.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (BaseActivity.activities != null) {
					for (int i = 0; i < BaseActivity.activities.size(); i++) {
						BaseActivity.activities.get(i).finish();
					}
				}

				context.finish();
				BaseActivity.activities = null;
			}
		}).setNeutralButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		}).show();

	}

	// ////////////////////////////////////////////
	//
	// Hdmenu entity
	//
	// ////////////////////////////////////////////
	public class HDMenuItem {
		public String menu_title = null;
		public int menu_icon_res_id = 0;
	}

	// ////////////////////////////////////////////
	//
	// Hdmenu Adapter
	//
	// ////////////////////////////////////////////
	public class HDMenuAdapter extends ArrayAdapter<HDMenuItem> {
		/**
		 * Holds the position drawn with its pressed icon, with -1 meaning none.
		 */
		int curSelectedPosition = -1;

		public HDMenuAdapter(Context context, List<HDMenuItem> menuListData) {
			// Resource id 0 is passed because getView is overridden and inflates
			// menulist_grid_item itself.
			super(context, 0, menuListData);

		}

		@Override
		public int getCount() {
			return super.getCount();
		}

		@Override
		public HDMenuItem getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}

		/**
		 * The parent is passed only for layout parameters; attachToRoot is false because the
		 * GridView adds the returned view.
		 */
		public View newView(final ViewGroup viewGroup, int position) {

			LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View view = layoutInflater.inflate(R.layout.menulist_grid_item, viewGroup, false);

			ItemViewCache ivc = new ItemViewCache();

			// Show menu image
			ivc.mMenuIB = (ImageButton) view.findViewById(R.id.menu_img);

			// Show menu title
			ivc.mMenuTV = (TextView) view.findViewById(R.id.menu_title);

			// Cache the menu title text and menu image
			view.setTag(ivc);

			return view;
		}

		public View getView(final int position, View convertView, final ViewGroup parent) {

			final HDMenuItem hdi = this.getItem(position);
			View rowView = null;

			// Recycled views come from newView, so their tag is always an ItemViewCache.
			if (convertView != null) {
				rowView = convertView;
			} else {
				rowView = newView(parent, position);
			}

			ItemViewCache cache = (ItemViewCache) rowView.getTag();

			// bind data
			cache.mMenuTV.setText(hdi.menu_title);
			// The default icon is set first and may be replaced below by the highlighted variant.
			cache.mMenuIB.setBackgroundResource(hdi.menu_icon_res_id);

			// Only the selected cell is drawn with a different icon; with curSelectedPosition 2,
			// cell 2 gets menu_wenda_d and the others get their menu_res_ids entry.
			if (curSelectedPosition >= 0) {
				if (position == curSelectedPosition) {
					switch (position) {
					case 0:
						cache.mMenuIB.setBackgroundResource(R.drawable.menu_artlist_d);
						break;
					case 1:
						cache.mMenuIB.setBackgroundResource(R.drawable.menu_category_d);
						break;
					case 2:
						cache.mMenuIB.setBackgroundResource(R.drawable.menu_wenda_d);
						break;
					case 3:
						cache.mMenuIB.setBackgroundResource(R.drawable.menu_shaiwu_d);
						break;
					case 4:
						cache.mMenuIB.setBackgroundResource(R.drawable.menu_personal_d);
						break;
					case 5:
						cache.mMenuIB.setBackgroundResource(R.drawable.menu_more_d);
						break;
					}
				} else {
					cache.mMenuIB.setBackgroundResource(menu_res_ids[position]);
				}
			} else {
				cache.mMenuIB.setBackgroundResource(menu_res_ids[position]);
			}

			// A new listener is attached on each bind, so it captures the position the recycled
			// view now shows.
			cache.mMenuIB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A repeat tap on the current page's cell changes no activity: cell 1 slides
					// to the right pane, and the other cells toggle between the left menu and the
					// main view.
					if (currentMenuViewPos == position) {// 再次点击
						curSelectedPosition = position;
						notifyDataSetChanged();
						if (position != 1) {
							slidingView.showLeftOrMain();
						} else {
							slidingView.fromLeftToRight();
						}
					} else {
						Activity a = mContext;
						switch (position) {
						case 0: // 百科文章
							// When the host is already the article list, the switch happens in
							// place and both selection fields are updated; otherwise a new
							// activity starts, and the outer fields are not changed here.
							if (a instanceof ArticleListActivity) {
								curSelectedPosition = position;
								currentMenuViewPos = position;
								notifyDataSetChanged();
								slidingView.showMain();
							} else {
								Intent intent = new Intent();
								intent.setClass(mContext, ArticleListActivity.class);
								mContext.startActivity(intent);
							}

							break;
						case 1: // 百科分类
							if (a instanceof ArticleListActivity) {
								curSelectedPosition = position;
								currentMenuViewPos = position;
								notifyDataSetChanged();
								slidingView.fromLeftToRight();
							} else {
								Intent intent = new Intent();
								// The extra asks the article list to open with its right pane
								// showing.
								intent.putExtra("show_right_view", 1);
								intent.setClass(mContext, ArticleListActivity.class);
								mContext.startActivity(intent);
							}
							break;
						case 2: // 百科问答
							slidingView.showMain();
							Intent intent2 = new Intent();
							intent2.setClass(mContext, WendaQuestionListActivity.class);
							mContext.startActivity(intent2);
							// The host is kept when currentMenuViewPos is 0 or 1 and finished
							// otherwise; for example, from position 3, tapping cell 2 starts the
							// question list and closes the host.
							if (currentMenuViewPos != 0 && currentMenuViewPos != 1) {
								mContext.finish();
							}
							break;
						case 3: // 晒物
							slidingView.showMain();
							Intent intent3 = new Intent();
							intent3.setClass(mContext, WaterFallActivity.class);
							mContext.startActivity(intent3);
							if (currentMenuViewPos != 0 && currentMenuViewPos != 1) {
								mContext.finish();
							}

							break;
						case 4: // 我
							// An empty stored userId is treated as logged out, so the tap opens
							// login; otherwise it offers to log off.
							if (TextUtils.isEmpty(CommonTool.getGlobal("User", "userId", mContext))) {
								slidingView.showMain();
								Intent intent4 = new Intent();
								intent4.setClass(mContext, LoginWithThirdParty.class);
								mContext.startActivity(intent4);
								if (currentMenuViewPos != 0 && currentMenuViewPos != 1) {
									mContext.finish();
								}
							} else {
								AlertDialog.Builder b = new AlertDialog.Builder(mContext).setTitle("提示").setMessage("确定退出当前登录账号？");
								b.setPositiveButton("是", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										if (CommonTool.logoff(mContext)) {
											// 用户注销成功
										}
									}
								}).setNeutralButton("否", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.cancel();
									}
								}).show();
							}
							break;
						case 5: // 更多
							Intent intent5 = new Intent();
							intent5.setClass(mContext, MoreActivity.class);
							mContext.startActivity(intent5);
							if (currentMenuViewPos != 0 && currentMenuViewPos != 1) {
								mContext.finish();
							}
							break;
						}
					}
				}
			});

			return rowView;
		}
	}

}
