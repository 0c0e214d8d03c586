/*
 * Robolectric tests of SiteArticleViewActivity, the article reader. openReader builds the intent a
 * grid tap sends: the article, the list of article ids and its position in that list. Each test
 * then reads the WebView's last loaded URL as the prev and next buttons, swipes, the page's
 * JavaScript bridge "artShowAction" and the options menu act on the reader. Several steps idle the
 * main looper before asserting, because the reader posts work there.
 */
package com.welnetro.androidbaike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.vallavex.gzzsz.R;
import com.welnetro.androidbaike.AppTestCase;
import com.welnetro.androidbaike.model.AppParcelable;
import com.welnetro.androidbaike.model.Article;
import com.welnetro.androidbaike.model.ArticleId;
import com.welnetro.androidbaike.share.SiteArticleShareActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

public class SiteArticleViewActivityTest extends AppTestCase {
	/**
	 * The article id is appended to this prefix, e.g. PAGE + 13 for article 13.
	 */
	private static final String PAGE = "http://www.vallavex.com/api.php?m=article&a=view2&baike_id=12&article_id=";

	/** The reader as a grid tap opens it: article 13 of the ids 14, 13, 12. */
	private static SiteArticleViewActivity openReader() {
		Article art = new Article();
		art.art_id = 13;
		ArrayList<ArticleId> ids = new ArrayList<ArticleId>();
		for (int id = 14; id >= 12; id--) {
			ArticleId a = new ArticleId();
			a.setArt_id(id);
			ids.add(a);
		}
		// Position 1 of the list 14, 13, 12 is article 13; next moves to the higher index (12),
		// prev to the lower (14).
		return start(SiteArticleViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), SiteArticleViewActivity.class)
				.putExtra("ART_PARCELABLE", new AppParcelable(art)).putExtra("ART_ID_LIST", new AppParcelable(ids))
				.putExtra("ART_POSITION", 1));
	}

	private static WebView web(Activity a) {
		return a.findViewById(R.id.wv_art_show);
	}

	private static String shown(Activity a) {
		return shadowOf(web(a)).getLastLoadedUrl();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Work posted by the click has to run before the loaded URL or the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A real swipe over the article, from x0 to x1 in 30 ms. */
	private static void fling(Activity a, float x0, float x1) {
		// The down, move and up events go to x0, the midpoint and x1 at y 200, at 1000, 1015 and
		// 1030 ms, all with down time 1000.
		float[] xs = { x0, (x0 + x1) / 2, x1 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			web(a).dispatchTouchEvent(MotionEvent.obtain(1000, 1000 + 15 * i, actions[i], xs[i], 200, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensTheTappedArticleAndWalksTheIdListByButtons() {
		SiteArticleViewActivity a = openReader();
		assertEquals(PAGE + 13, shown(a));
		// The article WebView has file access turned off.
		assertFalse(web(a).getSettings().getAllowFileAccess());
		click(a, R.id.art_toolbar_next_button);
		assertEquals(PAGE + 12, shown(a));
		click(a, R.id.art_toolbar_prev_button);
		assertEquals(PAGE + 13, shown(a));
	}

	@Test
	public void buttonsAndFlingsStopAtBothEndsOfTheIdList() {
		SiteArticleViewActivity a = openReader();
		click(a, R.id.art_toolbar_next_button);
		// The second next is at index 2, the end of the list, so it only shows the last-article
		// tip and the page stays on 12.
		click(a, R.id.art_toolbar_next_button);
		assertEquals("已经到当前分页的最后一篇文章！", toast());
		click(a, R.id.art_toolbar_prev_button);
		assertEquals(PAGE + 13, shown(a));
		click(a, R.id.art_toolbar_prev_button);
		click(a, R.id.art_toolbar_prev_button);
		assertEquals("已经到第一篇文章！", toast());
		assertEquals(PAGE + 14, shown(a));

		// The toast is cleared so the first-article tip below is known to come from the swipe, not
		// from the earlier button press.
		ShadowToast.reset();
		fling(a, 100, 300); // rightwards: previous
		assertEquals("已经到第一篇文章！", toast());
		fling(a, 300, 100); // leftwards: next
		assertEquals(PAGE + 13, shown(a));
		// A 50 px swipe is too short to count, so the page does not change.
		fling(a, 100, 150); // too short a swipe: nothing
		assertEquals(PAGE + 13, shown(a));
		fling(a, 300, 100);
		fling(a, 300, 100);
		assertEquals("已经到当前分页的最后一篇文章！", toast());
		assertEquals(PAGE + 12, shown(a));
	}

	/** Calls the page bridge's method name as the page's script does, off the main thread. */
	private static void callFromPage(Activity a, String name) throws Exception {
		// The bridge is found under the name the page script uses, then the method is invoked by
		// reflection on its own thread and joined, as a call from the page would arrive.
		Object bridge = shadowOf(web(a)).getJavascriptInterface("artShowAction");
		Method m = bridge.getClass().getMethod(name);
		m.setAccessible(true);
		Thread page = new Thread(() -> {
			try {
				m.invoke(bridge);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		page.start();
		page.join();
	}

	@Test
	public void thePagesLoadPageAndBackLastActOnTheMainThread() throws Exception {
		SiteArticleViewActivity a = openReader();
		callFromPage(a, "loadPage");
		// Straight after loadPage the URL has not changed; the asset page loads only once the main
		// looper runs, so the call is carried out on the main thread.
		assertEquals(PAGE + 13, shown(a));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("file:///android_asset/article.html", shown(a));
		callFromPage(a, "backLast");
		assertFalse(a.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void withoutAnArticleRefreshAndBackDoNotCrash() {
		// Without extras the reader only shows the busy tip; refresh (menu item 1) and back must
		// then not throw, and back finishes it.
		SiteArticleViewActivity a = start(SiteArticleViewActivity.class, new Intent());
		assertEquals("系统忙，请稍后访问!", toast());
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onOptionsItemSelected(menu.getItem(1));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void menuTogglesFullScreenAndRefreshReloadsThePage() {
		SiteArticleViewActivity a = openReader();
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		View toolbar = a.findViewById(R.id.art_toolbar_layout);
		// Menu item 0 toggles full screen: the toolbar goes GONE and the title switches to 正常模式,
		// and a second tap reverses both.
		a.onOptionsItemSelected(menu.getItem(0));
		assertEquals(View.GONE, toolbar.getVisibility());
		assertEquals("正常模式", menu.getItem(0).getTitle());
		a.onOptionsItemSelected(menu.getItem(0));
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		assertEquals("全屏模式", menu.getItem(0).getTitle());

		// A blank page is loaded first so refresh is seen to reload the article's URL, not merely
		// keep it.
		web(a).loadUrl("about:blank");
		a.onOptionsItemSelected(menu.getItem(1));
		assertEquals(PAGE + 13, shown(a));
	}

	@Test
	public void shareAsksForLoginFirstThenOpensTheShareScreen() {
		SiteArticleViewActivity a = openReader();
		click(a, R.id.art_toolbar_share_button);
		assertEquals("请先登录再进行此操作", toast());
		assertEquals(LoginWithThirdParty.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		login(1001);
		click(a, R.id.art_toolbar_share_button);
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(SiteArticleShareActivity.class.getName(), share.getComponent().getClassName());
		// Sharing from the reader sends type 0, the article kind.
		assertEquals(0, share.getIntExtra("type", -1));
	}

	@Test
	public void aPictureTapOpensThatArticlesPicturesAtTheTappedOne() throws Exception {
		SiteArticleViewActivity a = openReader();
		// Prev moves to article 14, so the picture tap must carry article_id 14, not the 13 the
		// reader opened on.
		click(a, R.id.art_toolbar_prev_button);
		String pic = "http://att.welnetro.com/pic/300x200/a14-2.png";
		Object bridge = shadowOf(web(a)).getJavascriptInterface("artShowAction");
		Method showImg = bridge.getClass().getMethod("showImg", String.class);
		// WebView exposes a bridge method to the page only if it carries @JavascriptInterface, so
		// the annotation is checked as well as the call.
		assertNotNull(showImg.getAnnotation(JavascriptInterface.class));
		showImg.setAccessible(true);
		showImg.invoke(bridge, pic);
		waitFor("the picture list to open", () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleImageListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(14, open.getIntExtra("article_id", 0));
		assertEquals(pic, open.getStringExtra("cur_pic_url"));

		ArticleImageListActivity list = start(ArticleImageListActivity.class, open);
		// The tapped picture is the second of the article's two, so the picture screen shows 2/2.
		waitFor("the tapped picture", () -> texts(list.getWindow().getDecorView()).contains("2/2"));
	}
}
