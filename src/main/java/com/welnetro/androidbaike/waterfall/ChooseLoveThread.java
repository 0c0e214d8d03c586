/*
 * Sends a "love" action for one item to the shaiwu API on a background thread and reports the
 * outcome to the caller's Handler. run builds six request pairs, signs them, appends the signature
 * and a paralist naming the signed keys, posts the form and reads the JSON reply. Each outcome
 * sends one message with what 2 and a text: a fixed success string, the server's msg, or a fixed
 * failure string.
 */
package com.welnetro.androidbaike.waterfall;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.vallavex.gzzsz.R;
import com.welnetro.androidbaike.thirdparty.Http;
import com.welnetro.androidbaike.thirdparty.Tools;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.thirdparty.L;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseLoveThread extends Thread{
	private Context context;
	private String msgid;
	private String uid;
	private Handler handler;

	public ChooseLoveThread(Context context,String msgid,String uid,Handler handler){
		this.context=context;
		this.msgid=msgid;
		this.uid=uid;
		this.handler=handler;
	}
	@Override
	public void run() {
		super.run();
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("a", "love"));
		paramsList.add(new BasicNameValuePair("baike_id",context.getString(R.string.app_baike_id)));
		paramsList.add(new BasicNameValuePair("m", "shaiwu"));
		paramsList.add(new BasicNameValuePair("msgid", msgid));
		paramsList.add(new BasicNameValuePair("sid", CommonTool.getUUID(context)));
		paramsList.add(new BasicNameValuePair("uid", uid));
		
		// The signature covers only the six pairs added so far, because sign and paralist are
		// appended after this call; paralist names exactly these six keys in the same order, so a
		// key added above should be added there too.
		String sign = Tools.getXinzhisheShareSign(
				"http://api.example/api.php", paramsList);
		paramsList.add(new BasicNameValuePair("sign", sign));
		paramsList.add(new BasicNameValuePair("paralist", "a,baike_id,m,msgid,sid,uid"));
		String resultString=Http.http_post_only_text(context, "http://api.example/api.php", paramsList);
		L.d("添加喜欢返回信息", resultString);

		if(!TextUtils.isEmpty(resultString)){
			try {
				JSONObject jsonObject=new JSONObject(resultString);
				// A missing or non-numeric status throws JSONException, which lands in the catch
				// and reports failure.
				if(jsonObject.getInt("status")==1){
					//添加喜欢成功
					handler.sendMessage(handler.obtainMessage(2, "添加喜欢成功"));
				}else {
					//添加喜欢失败
					handler.sendMessage(handler.obtainMessage(2, jsonObject.getString("msg")));
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(2, "添加喜欢失败"));
			}
		
		}else {
			// A null or empty reply counts as failure.
			handler.sendMessage(handler.obtainMessage(2, "添加喜欢失败"));
		}


	}
	
	

}
