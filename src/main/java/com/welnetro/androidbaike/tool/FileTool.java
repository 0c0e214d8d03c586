/*
 * Manages file caches keyed by the URL's MD5, in internal or SD-card storage. Each cached file is
 * used while it is newer than a given number of hours. Otherwise the URL is downloaded again and
 * overwrites the file, and the old file is kept as a fallback when the download fails. Text is
 * returned as a String and images as a decoded Bitmap.
 */
package com.welnetro.androidbaike.tool;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.vallavex.gzzsz.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileTool {
	/**
	 * 取url的内容：缓存文件未过期且允许读缓存时读缓存，否则从网络取并更新缓存；网络失败时退回旧缓存
	 *
	 * @param kind 0 文本(String)，1 图片(Bitmap)
	 * @param where 0 手机内部缓存目录，1 SD卡缓存目录
	 * @return 文本、Bitmap；取不到时文本为"NETWORK_ERROR"，图片为null
	 */
	public static Object getUpdatedFileCache(String url, int cacheHours, int kind, Context context, int where, int isReadCache) {
		// An empty URL returns null for both kinds, not the NETWORK_ERROR text.
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		File f = getCacheFile(url, kind, context, where);
		// Downloads when cache reading is off or the file is missing or stale. For example, with
		// cacheHours 30 and a 10-hour-old file, the file is read without a download.
		if (isReadCache != 1 || !isFresh(f, cacheHours)) {
			byte[] data = CommonTool.getBytesFromUrl(url, context);
			if (data != null) {
				try {
					FileOutputStream out = new FileOutputStream(f);
					out.write(data);
					out.close();
				} catch (IOException e) {
					Log.e(FileTool.class.getName(), e.getMessage(), e);
				}
			} else if (!f.exists()) {
				// No download and no old file: text gets the marker string and images get null.
				return kind == 0 ? CommonTool.NETWORK_ERROR : null;
			}
		}
		// decodeFile returns null for unreadable image data.
		if (kind == 1) {
			return BitmapFactory.decodeFile(f.getAbsolutePath());
		}
		try {
			FileInputStream in = new FileInputStream(f);
			byte[] data = CommonTool.readStream(in);
			in.close();
			return new String(data, "UTF-8");
		} catch (IOException e) {
			Log.e(FileTool.class.getName(), e.getMessage(), e);
			return CommonTool.NETWORK_ERROR;
		}
	}

	/** 缓存文件存在且未超过cacheHours小时 */
	public static boolean isFresh(File f, int cacheHours) {
		// HOUR_IN_MILLIS is a long, so the product is computed in long arithmetic; for example 30
		// hours is 108,000,000 ms. A cacheHours of 0 or less never counts as fresh.
		return f.exists() && System.currentTimeMillis() - f.lastModified() < cacheHours * DateUtils.HOUR_IN_MILLIS;
	}

	/**
	 * 缓存文件：文件名为url的MD5，图片按url结尾取.png或.jpg；SD卡上位于
	 * <SD卡><appSDDataRootDir><包名>/cache<appSDDataImageCacheDir>/
	 */
	public static File getCacheFile(String url, int kind, Context context, int where) {
		String name = CommonTool.getMD5Str(url);
		// Text and image entries for the same URL get different names. An image URL that ends in
		// "png" in any case, such as ".PNG", gets .png; every other image gets .jpg.
		if (kind == 0) {
			name += ".txt";
		} else if (url.toLowerCase().lastIndexOf("png") == url.length() - 3) {
			name += ".png";
		} else {
			name += ".jpg";
		}
		File dir = context.getCacheDir();
		if (where == 1) {
			// The path is plain concatenation, so the string resources must supply their own
			// separators.
			dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + context.getString(R.string.appSDDataRootDir)
					+ context.getPackageName() + "/cache" + context.getString(R.string.appSDDataImageCacheDir));
		}
		// Directories are created on every call, including from
		// checkCacheAndNetWorkWithNetSetting.
		dir.mkdirs();
		return new File(dir, name);
	}
}
