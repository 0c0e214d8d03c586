/*
 * Submits a new post, made of a description and an already uploaded image URL, to the shaiwu save
 * action on a background thread. With an empty image URL it sends only message 11 and makes no
 * request. Otherwise it signs five pairs, appends paralist, description, pic_url and sign, posts
 * the form, and sends 10 when status is 1 or 11 for any other outcome. It then always sends 6, so
 * the receiver gets 10 or 11 followed by 6 on every path that reaches the network.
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

public class ShaiShaiTiJiaoThread extends Thread{
	private Context context;
	private String text;
	private String imageUrl;
	private String filepath;
	private String uid;
    private int type;
    private Handler handler;
    public ShaiShaiTiJiaoThread(Context context,String text,String imageUrl,String filepath,String uid,int type,Handler handler){
    	this.context=context;
    	this.text=text;
    	this.imageUrl=imageUrl;
    	this.filepath=filepath;
    	this.uid=uid;
    	this.type=type;
    	this.handler=handler;
    	
    }
	@Override
	public void run() {
		super.run();
		// A null or empty imageUrl sends 11 with no following 6.
		if(TextUtils.isEmpty(imageUrl)){
			handler.sendEmptyMessage(11);
		}else {
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("a", "save"));
			paramsList.add(new BasicNameValuePair("baike_id",context.getString(R.string.app_baike_id)));
			paramsList.add(new BasicNameValuePair("m", "shaiwu"));
			paramsList.add(new BasicNameValuePair("sid", CommonTool.getUUID(context)));
			paramsList.add(new BasicNameValuePair("uid", uid));
			
			// The signature covers only a, baike_id, m, sid and uid, matching paralist;
			// description and pic_url are added afterwards and are not signed.
			String sign = Tools.getXinzhisheShareSign(
					"http://api.example/api.php", paramsList);
			paramsList.add(new BasicNameValuePair("paralist", "a,baike_id,m,sid,uid"));
			paramsList.add(new BasicNameValuePair("description", text));
			paramsList.add(new BasicNameValuePair("pic_url", imageUrl));
			paramsList.add(new BasicNameValuePair("sign", sign));
			// Logs the full request URL, built from the endpoint and the encoded pairs, sign
			// included.
			L.d("路径", "http://api.example/api.php"+Tools.encodeUrl(paramsList));
			String resultString=Http.http_post_only_text(context, "http://api.example/api.php", paramsList);
			L.d("新知社分享", ""+resultString);

			if(!TextUtils.isEmpty(resultString)){
				try {
					JSONObject jsonObject=new JSONObject(resultString);
					if(jsonObject.getInt("status")==1){
						//发送晒晒成功
						handler.sendEmptyMessage(10);
					}else {
						//发送晒晒失败
						handler.sendEmptyMessage(11);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(11);
				}
			
			}else {
				handler.sendEmptyMessage(11);
			}
			// Sent after the result message on success, server refusal, bad JSON and empty reply
			// alike.
			handler.sendEmptyMessage(6);
		}
		
	}

}
