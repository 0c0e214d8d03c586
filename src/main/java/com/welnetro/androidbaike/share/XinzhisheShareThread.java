/*
 * Shares a shaiwu item on the baike server from a background thread and reports the outcome to a
 * Handler. It builds a signed parameter list and posts it as a form. It reads "status" and "msg"
 * from the JSON reply and sends 10 on success, or 11 with the server's message (or null), followed
 * by 6.
 */
package com.welnetro.androidbaike.share;

import android.content.Context;
import android.os.Handler;

import com.vallavex.gzzsz.R;
import com.welnetro.androidbaike.thirdparty.Http;
import com.welnetro.androidbaike.thirdparty.L;
import com.welnetro.androidbaike.thirdparty.Tools;
import com.welnetro.androidbaike.tool.CommonTool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 在百科服务器上分享晒物：10 成功 / 11 失败（obj 为服务器提示），最后一条 6
 */
public class XinzhisheShareThread extends Thread {
	private Context context;
	private String text;
	private String msgid;
	private String uid;
	private Handler handler;

	public XinzhisheShareThread(Context context, String text, String imgurl, String msgid, String uid, Handler handler) {
		this.context = context;
		this.text = text;
		this.msgid = msgid;
		this.uid = uid;
		this.handler = handler;
	}

	@Override
	public void run() {
		// Defaults to failure with no tip; only a reply with status 1 changes what to 10.
		int what = 11;
		String tip = null;
		try {
			// These six parameters are signed in exactly this order, so adding, removing or
			// reordering them changes the signature.
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("a", "share"));
			paramsList.add(new BasicNameValuePair("baike_id", context.getString(R.string.app_baike_id)));
			paramsList.add(new BasicNameValuePair("m", "shaiwu"));
			paramsList.add(new BasicNameValuePair("msgid", msgid));
			// The device id comes from CommonTool.getUUID, which creates and stores one on first
			// use.
			paramsList.add(new BasicNameValuePair("sid", CommonTool.getUUID(context)));
			paramsList.add(new BasicNameValuePair("uid", uid));

			// The signature is the MD5 hex of the API URL followed by
			// "?a=share&baike_id=…&m=shaiwu&msgid=…&sid=…&uid=…", built from the list as it stands
			// at this point.
			String sign = Tools.getXinzhisheShareSign("http://api.example/api.php", paramsList);
			paramsList.add(new BasicNameValuePair("sign", sign));
			// paralist names the signed keys in signing order. sign, paralist and description are
			// appended after signing, so they are not covered by it.
			paramsList.add(new BasicNameValuePair("paralist", "a,baike_id,m,msgid,sid,uid"));
			paramsList.add(new BasicNameValuePair("description", text));
			// Returns null instead of a body when the request ends in a network error marker, so
			// this path can never produce status 1.
			String resultString = Http.http_post_only_text(context, "http://api.example/api.php", paramsList);
			L.d("晒物分享", "" + resultString);

			JSONObject jsonObject = new JSONObject(resultString);
			// On a status other than 1, a "msg" value becomes the tip. A missing "status" throws
			// and leaves 11 with a null tip.
			if (jsonObject.getInt("status") == 1) {
				what = 10;
			} else if (jsonObject.has("msg")) {
				tip = jsonObject.getString("msg");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Always runs after the try, so the Handler gets one 10/11 message and then 6.
		handler.sendMessage(handler.obtainMessage(what, tip));
		handler.sendEmptyMessage(6);
	}
}
