/*
 * Shows an article's pictures full screen in a black swipeable gallery, with an "n/total" counter
 * above it. onCreate builds the views first with an empty adapter. A worker thread then fetches
 * the picture URL list for the article_id extra and reads the value array. It hands the list back
 * through the main-thread handler, which fills the adapter and selects the picture whose URL
 * matches the cur_pic_url extra, so viewing starts at the tapped picture.
 */
package com.welnetro.androidbaike.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavex.gzzsz.R;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章的图片列表，从点击的那张开始看
 */
public class ArticleImageListActivity extends Activity {
	private Gallery gallery;
	private TextView position;
	private ArrayAdapter<String> adapter;
	/**
	 * Created on the main thread, so posts from the loader thread run there, where views and the
	 * adapter may be touched.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout main = new LinearLayout(this);
		main.setOrientation(LinearLayout.VERTICAL);
		main.setBackgroundColor(0xFF000000);
		position = new TextView(this);
		position.setTextColor(0xFFFFFFFF);
		main.addView(position);
		gallery = new Gallery(this);
		adapter = new ArrayAdapter<String>(this, 0, new ArrayList<String>()) {
			@Override
			public View getView(int i, View convertView, ViewGroup parent) {
				// A gallery cell is reused only when it is an ImageView; each cell fills the
				// gallery and scales its picture to fit without cropping.
				ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
				iv.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				iv.setImageBitmap(new ImageLoader().loadImg(getItem(i), iv));
				return iv;
			}
		};
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
				// Position is one-based: selecting index 2 of 5 pictures shows 3/5.
				position.setText((i + 1) + "/" + adapter.getCount());
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		main.addView(gallery, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(main);

		final String url = "http://api.example/api.php?m=article&a=pics&baike_id=" + getString(R.string.app_baike_id) + "&article_id="
				+ getIntent().getIntExtra("article_id", 0);
		final String cur = getIntent().getStringExtra("cur_pic_url");
		new Thread(new Runnable() {
			public void run() {
				final String json = CommonTool.getDataFromUrl(url, ArticleImageListActivity.this);
				final List<String> pics = new ArrayList<String>();
				// If parsing fails, pics is empty or holds the entries read so far, and the
				// adapter is still filled with them.
				try {
					JSONArray value = new JSONObject(json).getJSONArray("value");
					for (int i = 0; i < value.length(); i++) {
						pics.add(value.getString(i));
					}
				} catch (JSONException e) {
					String tip = CommonTool.dealNetworkError(json);
					CommonTool.showToastTip(ArticleImageListActivity.this, tip != null ? tip : "获取图片列表出错");
				}
				handler.post(new Runnable() {
					public void run() {
						adapter.addAll(pics);
						// indexOf gives -1 when cur is missing or not in the list, so the gallery
						// falls back to the first picture; with pics a, b, c and cur b it opens on
						// index 1.
						gallery.setSelection(Math.max(pics.indexOf(cur), 0));
					}
				});
			}
		}).start();
	}
}
