/*
 * Splash and user info screens under a paused main looper: the splash is still open after 900 ms,
 * has finished after 1100 ms and has started ArticleListActivity, and UserInforActivity comes up
 * showing some text.
 */
package com.welnetro.androidbaike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welnetro.androidbaike.AppTestCase;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoadImageTest extends AppTestCase {

	@Test
	public void splashOpensTheArticleListAfterOneSecondAndFinishes() {
		LoadImage splash = Robolectric.buildActivity(LoadImage.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertFalse(splash.isFinishing());
		// The two steps bracket the one-second delay: 900 ms falls before it, 900 + 200 = 1100 ms
		// after it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(splash.isFinishing());
		assertEquals(ArticleListActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void userInforOpensWithItsLayout() {
		UserInforActivity a = Robolectric.buildActivity(UserInforActivity.class).setup().get();
		assertFalse(texts(a.getWindow().getDecorView()).isEmpty());
	}
}
