/*
 * Thin wrappers over CommonTool's GET and form POST that turn CommonTool's network error markers
 * into null, so callers check only for null.
 */
package com.welnetro.androidbaike.thirdparty;

import android.content.Context;

import com.welnetro.androidbaike.tool.CommonTool;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 简单的http请求，成功返回内容，失败返回null
 */
public class Http {
	public static String http_get(Context context, String url, List<NameValuePair> params) {
		// Tools.encodeUrl supplies the leading "?", so url must not already carry a query. An
		// empty list adds nothing.
		return bodyOrNull(CommonTool.getDataFromUrl(url + Tools.encodeUrl(params), context));
	}

	public static String http_post_only_text(Context context, String url, List<NameValuePair> params) {
		return bodyOrNull(CommonTool.postDataToUrl(url, context, params, null));
	}

	private static String bodyOrNull(String result) {
		// A body that is exactly one of the marker strings is also reported as null.
		return CommonTool.dealNetworkError(result) == null ? result : null;
	}
}
