/*
 * Returns an image from a shared in-memory cache. On a miss, it tags the view with the URL and
 * starts a background task that fills the cache and sets the view later.
 */
package com.welnetro.androidbaike.tool;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * 图片加载：内存里有就直接返回，否则返回null，并在后台取到后设置到ImageView上
 */
public class ImageLoader {
	/**
	 * Holds up to 60 bitmaps, counted by entry since sizeOf is not overridden, and is shared with
	 * ImageDownload2RomCacheTask.
	 */
	static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(60);

	public Bitmap loadImg(String url, ImageView imageView) {
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap == null) {
			// The tag must be set before the task starts, because the task reads the URL from it.
			// A hit returns the bitmap without touching the tag, so the caller sets that image
			// itself.
			imageView.setTag(url);
			new ImageDownload2RomCacheTask().execute(imageView);
		}
		return bitmap;
	}
}
