/*
 * Posts a local image file together with the uploader's uid and the file name, and returns the url
 * from the response's value object.
 */
package com.welnetro.androidbaike.share;

import android.content.Context;

import com.welnetro.androidbaike.thirdparty.L;
import com.welnetro.androidbaike.tool.CommonTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 上传本地图片
 */
public class ImageUploadTool {

	/** 上传图片，返回图片网络地址，失败返回"" */
	public static String upLoadImage(Context context, String filepath, String uid) {
		try {
			File file = new File(filepath);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("uid", uid));
			params.add(new BasicNameValuePair("name", file.getName()));
			String result = CommonTool.postDataToUrl("http://api.example/upload.php", context, params, file);
			L.d("上传图片", "" + result);
			// Any failure, such as a bad file, a failed post or a response without value.url,
			// lands in the catch and gives back an empty string.
			return new JSONObject(result).getJSONObject("value").getString("url");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
