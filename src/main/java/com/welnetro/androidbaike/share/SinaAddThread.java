/*
 * Share thread variant that sends a local image file: filepath goes fourth, and null takes the
 * image URL slot.
 */
package com.welnetro.androidbaike.share;

import android.content.Context;
import android.os.Handler;

import com.welnetro.androidbaike.thirdparty.ThirdPartyShowObject;

/**
 * 分享到新浪微博
 */
public class SinaAddThread extends WeiboAddThread {
	public SinaAddThread(String msg, Context context, ThirdPartyShowObject obj, String filepath, Handler handler) {
		super(msg, context, obj, filepath, null, handler);
	}
}
