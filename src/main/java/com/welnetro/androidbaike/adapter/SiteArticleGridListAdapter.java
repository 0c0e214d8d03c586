/*
 * Fills a grid of article cells. Each cell holds a picture, a title of up to two lines and a
 * summary of up to three; it is built in code once and then reused through a view holder. Tapping
 * a cell opens SiteArticleViewActivity with the article, a copy of the shown-article id list and
 * the article's index in that list, so the reading page can step to the articles next to it.
 */
package com.welnetro.androidbaike.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetro.androidbaike.activity.SiteArticleViewActivity;
import com.welnetro.androidbaike.model.AppParcelable;
import com.welnetro.androidbaike.model.Article;
import com.welnetro.androidbaike.model.ArticleId;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章宫格：每格显示图片、标题、摘要，点击进入文章阅读页
 */
public class SiteArticleGridListAdapter extends ArrayAdapter<Article> {
	/** 已显示文章的id(不重复)，阅读页用它翻上一篇、下一篇 */
	public List<ArticleId> mArtIdListData = new ArrayList<ArticleId>();

	public SiteArticleGridListAdapter(Context context, ArrayList<Article> artList) {
		super(context, 0, artList);
	}

	/**
	 * The holder is stored as the cell's tag, so a reused cell skips rebuilding its children.
	 */
	private static class ItemViewCache {
		ImageView pic;
		TextView title;
		TextView summary;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Article art = getItem(position);
		if (convertView == null) {
			Context c = getContext();
			LinearLayout cell = new LinearLayout(c);
			cell.setOrientation(LinearLayout.VERTICAL);
			int pad = CommonTool.dip2px(c, 6);
			cell.setPadding(pad, pad, pad, pad);
			ItemViewCache cache = new ItemViewCache();
			cache.pic = new ImageView(c);
			cache.pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.addView(cache.pic, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonTool.dip2px(c, 80)));
			cache.title = new TextView(c);
			cache.title.setTextColor(Color.BLACK);
			cache.title.setTextSize(15);
			cache.title.setMaxLines(2);
			cell.addView(cache.title);
			cache.summary = new TextView(c);
			cache.summary.setTextColor(Color.DKGRAY);
			cache.summary.setTextSize(12);
			cache.summary.setMaxLines(3);
			cell.addView(cache.summary);
			cell.setTag(cache);
			convertView = cell;
		}
		ItemViewCache cache = (ItemViewCache) convertView.getTag();
		cache.title.setText(art.art_title);
		cache.summary.setText(art.art_summary);
		// Clears the picture a reused cell showed for an earlier article, so an article without a
		// picture URL shows none.
		cache.pic.setImageBitmap(null);
		if (!TextUtils.isEmpty(art.art_pic_url)) {
			cache.pic.setImageBitmap(new ImageLoader().loadImg(art.art_pic_url, cache.pic));
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArticleId artId = new ArticleId();
				artId.setArt_id(art.getArt_id());
				Bundle bundle = new Bundle();
				bundle.putParcelable("ART_PARCELABLE", new AppParcelable(art));
				// Copied into an ArrayList, which is Serializable as AppParcelable requires, so
				// the intent carries the ids as they are at tap time.
				bundle.putParcelable("ART_ID_LIST", new AppParcelable(new ArrayList<ArticleId>(mArtIdListData)));
				// ArticleId equality goes by id, so this finds the tapped article; it is -1 when
				// that id is not in mArtIdListData.
				bundle.putInt("ART_POSITION", mArtIdListData.indexOf(artId));
				Intent intent = new Intent(getContext(), SiteArticleViewActivity.class);
				intent.putExtras(bundle);
				getContext().startActivity(intent);
			}
		});
		return convertView;
	}
}
