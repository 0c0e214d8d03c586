/*
 * Builds site list API URLs and parses list JSON replies into model objects. Network error markers
 * and empty input are caught before parsing. Article lists fall back to an empty or partial list,
 * while shaiwu lists fall back to null.
 */
package com.welnetro.androidbaike.tool;

import android.text.TextUtils;
import android.util.Log;

import com.welnetro.androidbaike.model.Article;
import com.welnetro.androidbaike.model.ShaiwuMsg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealDataTool {
	/**
	 * 站点接口地址
	 *
	 * @param type 1 分类列表，2 文章列表
	 */
	public static String getSiteIntefaceURL(int type, String para) {
		// Only types 1 and 2 are known. Any other type returns null, and para is appended after
		// "&".
		switch (type) {
		case 1:
			return "http://api.example/api.php?m=category&a=list&" + para;
		case 2:
			return "http://api.example/api.php?m=article&a=list&" + para;
		}
		return null;
	}

	/** 文章列表；网络错误或数据有误时为空列表 */
	public static List<Article> getSiteArtListData(String json) {
		List<Article> list = new ArrayList<Article>();
		// Empty input or a network error marker gives an empty list, never null.
		if (TextUtils.isEmpty(json) || CommonTool.dealNetworkError(json) != null) {
			return list;
		}
		try {
			// Expects {"value": {"result": [ … ]}} with no status check.
			JSONArray result = new JSONObject(json).getJSONObject("value").getJSONArray("result");
			for (int i = 0; i < result.length(); i++) {
				JSONObject o = result.getJSONObject(i);
				Article art = new Article();
				// id is required, and its absence throws. The other fields default to "" when
				// missing.
				art.art_id = o.getInt("id");
				art.art_title = o.optString("title");
				art.art_summary = o.optString("summary");
				art.art_pic_url = o.optString("pic_url");
				art.art_time = o.optString("time");
				list.add(art);
			}
		} catch (JSONException e) {
			// Articles parsed before the error stay in the returned list.
			Log.e(DealDataTool.class.getName(), e.getMessage(), e);
		}
		return list;
	}

	/** 晒物列表；网络错误或数据有误时为null */
	public static List<ShaiwuMsg> getBaikeShaiwuListFromJsonData(String json) {
		// Unlike the article parser, failures here return null, so callers must check for null.
		if (TextUtils.isEmpty(json) || CommonTool.dealNetworkError(json) != null) {
			return null;
		}
		try {
			JSONObject root = new JSONObject(json);
			// Any status other than 1 is treated as failure.
			if (root.getInt("status") != 1) {
				return null;
			}
			JSONArray result = root.getJSONObject("value").getJSONArray("result");
			// The list is built locally, so a parse error partway through discards every item and
			// returns null.
			List<ShaiwuMsg> list = new ArrayList<ShaiwuMsg>();
			for (int i = 0; i < result.length(); i++) {
				JSONObject o = result.getJSONObject(i);
				ShaiwuMsg sm = new ShaiwuMsg();
				sm.msgid = o.getLong("msgid");
				sm.uid = o.getLong("uid");
				sm.desc = o.optString("description");
				sm.fav_count = o.optInt("fav_count");
				sm.share_count = o.optInt("share_count");
				sm.user_pic = o.optString("user_pic");
				sm.shaiwu_pic_url = o.optString("pic_url");
				sm.source_url = o.optString("source_url");
				list.add(sm);
			}
			return list;
		} catch (JSONException e) {
			Log.e(DealDataTool.class.getName(), e.getMessage(), e);
			return null;
		}
	}
}
