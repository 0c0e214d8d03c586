/*
 * Sends a status update, optionally with a picture, to one bound microblog platform from a
 * background thread and reports the outcome to a Handler. The thread sends the bound token and the
 * text to the platform host chosen by the row's id. A picture can go as a remote URL parameter, as
 * a local file used as the request body, or both. Success means the JSON reply has an "id" key.
 * The Handler then gets a result message carrying the platform name, followed by message 6.
 */
package com.welnetro.androidbaike.share;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.welnetro.androidbaike.thirdparty.L;
import com.welnetro.androidbaike.thirdparty.ThirdPartyShowObject;
import com.welnetro.androidbaike.tool.CommonTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 四个微博平台共用的发送线程：发 status，结果 0 成功 / 1 失败（obj 为平台名），最后一条 6
 */
class WeiboAddThread extends Thread {
	private String msg;
	private Context context;
	private ThirdPartyShowObject obj;
	private String filepath;	// 本地图片，作为请求体
	private String imgurl;	// 网络图片，作为 pic 参数
	private Handler handler;

	WeiboAddThread(String msg, Context context, ThirdPartyShowObject obj, String filepath, String imgurl, Handler handler) {
		this.msg = msg;
		this.context = context;
		this.obj = obj;
		this.filepath = filepath;
		this.imgurl = imgurl;
		this.handler = handler;
	}

	@Override
	public void run() {
		// Stays false on any thrown exception, on a network error marker, or on a reply without
		// "id".
		boolean ok = false;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token", obj.getAccess_token()));
			params.add(new BasicNameValuePair("status", msg));
			// The remote picture URL is sent only when non-empty.
			if (!TextUtils.isEmpty(imgurl)) {
				params.add(new BasicNameValuePair("pic", imgurl));
			}
			File file = null;
			// A local file is used only when the path is non-empty and the file exists; otherwise
			// file stays null and postDataToUrl sends an ordinary form post.
			if (!TextUtils.isEmpty(filepath) && new File(filepath).exists()) {
				file = new File(filepath);
			}
			String result = CommonTool.postDataToUrl("http://" + ThirdPartyShowObject.HOSTS[obj.getId()] + "/statuses/update",
					context, params, file);
			L.d("分享" + obj.getName(), "" + result);
			// A network error marker such as "NETWORK_ERROR" is not JSON, so parsing throws and
			// the catch leaves ok false.
			ok = new JSONObject(result).has("id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sent after the try block, so the Handler always gets one 0/1 message and then 6, whether
		// or not the request failed.
		handler.sendMessage(handler.obtainMessage(ok ? 0 : 1, obj.getName()));
		handler.sendEmptyMessage(6);
	}
}
