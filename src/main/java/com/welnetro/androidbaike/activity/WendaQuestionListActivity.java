/*
 * Lists this baike's questions under a header in the sliding-menu layout, with menu entry 2 marked
 * selected. When the network check passes, a worker thread fetches the first page of questions and
 * turns each one into a title line. It posts the lines back to the main thread, which fills the
 * adapter with them.
 */
package com.welnetro.androidbaike.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.vallavex.gzzsz.R;
import com.welnetro.androidbaike.tool.CommonTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百科问答：本百科的问题列表
 */
public class WendaQuestionListActivity extends BaseActivity {
	private ArrayAdapter<String> adapter;
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout main = newMainView("百科问答");
		ListView listView = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		main.addView(listView);

		slidingView.initScreenSize(main, menuView, null);
		menu.setCurrentMenuSelectedPos(2);
		setContentView(slidingView);
		// With no network the list stays empty, and nothing in this page loads it later.
		if (CommonTool.checkNetWorkStatus(this)) {
			loadQuestions();
		}
	}

	private void loadQuestions() {
		// Fixed first page: at most 20 questions, starting at offset 0.
		final String url = "http://api.example/api.php?m=question&a=list&baike_id=" + getString(R.string.app_baike_id) + "&start=0&limit=20";
		new Thread(new Runnable() {
			public void run() {
				final String json = CommonTool.getDataFromUrl(url, WendaQuestionListActivity.this);
				final List<String> titles = new ArrayList<String>();
				try {
					JSONArray result = new JSONObject(json).getJSONObject("value").getJSONArray("result");
					for (int i = 0; i < result.length(); i++) {
						JSONObject q = result.getJSONObject(i);
						// optInt gives 0 when answer_count is missing; a question titled A with 3
						// answers shows as A（3个回答）.
						titles.add(q.getString("title") + "（" + q.optInt("answer_count") + "个回答）");
					}
				} catch (JSONException e) {
					String tip = CommonTool.dealNetworkError(json);
					CommonTool.showToastTip(WendaQuestionListActivity.this, tip != null ? tip : "获取问答列表出错");
				}
				handler.post(new Runnable() {
					public void run() {
						adapter.addAll(titles);
					}
				});
			}
		}).start();
	}
}
