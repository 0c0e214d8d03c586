/*
 * Builds URL query strings from parameter lists and derives the share API signature from them.
 */
package com.welnetro.androidbaike.thirdparty;

import com.welnetro.androidbaike.tool.CommonTool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class Tools {
	/**
	 * 参数列表拼成 "?k=v&k2=v2"，值按UTF-8编码
	 */
	public static String encodeUrl(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : params) {
			// Adds "?" before the first pair and "&" before each later one. Names are appended
			// unencoded.
			sb.append(sb.length() == 0 ? "?" : "&").append(p.getName()).append("=");
			try {
				// A null value becomes an empty value. For example, [a=share, t="x y"] gives
				// "?a=share&t=x+y", because URLEncoder turns spaces into '+'.
				sb.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always there
			}
		}
		return sb.toString();
	}

	/**
	 * 新知社接口签名：接口地址加已有参数串的MD5
	 */
	public static String getXinzhisheShareSign(String url, List<NameValuePair> params) {
		return CommonTool.getMD5Str(url + encodeUrl(params));
	}
}
