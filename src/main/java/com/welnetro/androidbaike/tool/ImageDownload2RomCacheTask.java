/*
 * Loads one image in the background for an ImageView whose tag holds the image URL. It goes
 * through the SD-card file cache, stores the result in ImageLoader's memory cache, and sets it on
 * the view only if the view still carries the same URL.
 */
package com.welnetro.androidbaike.tool;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * 按ImageView的tag(图片地址)取图片，经由缓存文件，取到后显示在该ImageView上
 */
public class ImageDownload2RomCacheTask extends AsyncTask<ImageView, Void, Bitmap> {
	private ImageView imageView;
	private String url;

	@Override
	protected Bitmap doInBackground(ImageView... params) {
		imageView = params[0];
		// The tag must have been set before execute, as ImageLoader.loadImg does.
		url = (String) imageView.getTag();
		// Image kind, SD-card storage, cache reading on and a 30-hour freshness window.
		Bitmap bitmap = (Bitmap) FileTool.getUpdatedFileCache(url, 30, 1, imageView.getContext(), 1, 1);
		if (bitmap != null) {
			ImageLoader.memoryCache.put(url, bitmap);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// 列表复用时ImageView可能已换了图片地址
		if (bitmap != null && url.equals(imageView.getTag())) {
			// Runs on the main thread, so the view can be updated here.
			imageView.setImageBitmap(bitmap);
		}
	}
}
