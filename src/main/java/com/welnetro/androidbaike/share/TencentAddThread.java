/*
 * Share thread variant that sends by image URL: null goes where a local file path would, and
 * imgurl follows it.
 */
package com.welnetro.androidbaike.share;

import android.content.Context;
import android.os.Handler;

import com.welnetro.androidbaike.thirdparty.ThirdPartyShowObject;

/**
 * 分享到腾讯微博
 */
public class TencentAddThread extends WeiboAddThread {
	public TencentAddThread(String msg, Context context, ThirdPartyShowObject obj, String imgurl, Handler handler) {
		super(msg, context, obj, null, imgurl, handler);
	}
}
