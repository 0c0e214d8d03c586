/*
 * Starts WebviewActivity with a "url" extra and checks, through Robolectric's WebView shadow, that
 * the first child of the content frame is a WebView whose last loaded URL is exactly that extra.
 */
package com.welnetro.androidbaike.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welnetro.androidbaike.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WebviewActivityTest extends AppTestCase {

	@Test
	public void loadsTheUrlExtra() {
		String url = "http://shop.example/item/7.html";
		WebviewActivity a = start(WebviewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("url", url));
		WebView web = (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
	}
}
