package com.welnetro.androidbaike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.vallavex.gzzsz.R;
import com.welnetro.androidbaike.AppTestCase;
import com.welnetro.androidbaike.model.AppParcelable;
import com.welnetro.androidbaike.model.Article;
import com.welnetro.androidbaike.model.ArticleId;
import com.welnetro.androidbaike.view.PullToRefreshGridView;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** The latest articles, page by page, and the tap into the reader. */
public class ArticleListActivityTest extends AppTestCase {
	private ArticleListActivity a;
	private PullToRefreshGridView pull;
	private GridView grid;

	@Test
	public void showsPagesFromTheServerAndATapOpensTheReader() {
		startWithFirstPage();
		assertEquals("客厅窗帘的选择", ((Article) grid.getItemAtPosition(0)).art_title);
		assertEquals("电视墙的几种做法", ((Article) grid.getItemAtPosition(9)).art_title);

		withoutNetwork(() -> {
			pullUp(pull);
			assertFalse("without a network the pull ends", pull.isRefreshing());
		});
		pullUp(pull);
		waitFor("page 2", () -> grid.getCount() == 14);
		assertEquals("瓷砖怎么挑", ((Article) grid.getItemAtPosition(13)).art_title);
		assertTrue("the next page keeps the list where it was", grid.getFirstVisiblePosition() > 0);

		pullDown(pull);
		waitFor("the reload", () -> grid.getCount() == 10);
		assertEquals(10, a.articleListAdapter.mArtIdListData.size());

		grid.getChildAt(1).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(SiteArticleViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(13, ((Article) ((AppParcelable) open.getParcelableExtra("ART_PARCELABLE")).getInfo()).art_id);
		assertEquals(10, ((List<?>) ((AppParcelable) open.getParcelableExtra("ART_ID_LIST")).getInfo()).size());
		assertEquals(1, open.getIntExtra("ART_POSITION", -1));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void pagesByOffsetKeepTheIdListFreeOfRepeatsAndTellTheEnd() throws Exception {
		startWithFirstPage();
		// a newer article comes out, so page 2 repeats article 5
		Field f = StubServer.class.getDeclaredField("articles");
		f.setAccessible(true);
		((List<JSONObject>) f.get(null)).add(new JSONObject("{id:15,category_id:2,time:'2013-05-15 08:00:00',title:'新'}"));

		pullUp(pull);
		waitFor("page 2", () -> grid.getCount() == 15);
		assertTrue(StubServer.requests().contains("GET http://api.example/api.php?m=article&a=list&baike_id=12&start=10&limit=10"));
		List<ArticleId> ids = a.articleListAdapter.mArtIdListData;
		assertEquals(14, ids.size());
		assertEquals(14, new HashSet<ArticleId>(ids).size());

		pullUp(pull);
		waitFor("the end", () -> !pull.isRefreshing());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有更多文章列表", toast());
		assertEquals(15, grid.getCount());
	}

	@Test
	public void withoutANetworkItOffersTheNetworkSettings() {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		a = start(ArticleListActivity.class, null);
		pull = a.findViewById(R.id.article_list_gridview);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前没有可用网络，是否设置网络？", shadowOf(d).getMessage().toString());
		assertFalse(pull.isRefreshing());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10003, shadowOf(a).getNextStartedActivityForResult().requestCode);
	}

	private void startWithFirstPage() {
		a = start(ArticleListActivity.class, null);
		pull = a.findViewById(R.id.article_list_gridview);
		grid = pull.getRefreshableView();
		waitFor("page 1", () -> grid.getCount() == 10 && grid.getChildCount() > 0);
	}

	static void pullUp(PullToRefreshGridView pull) {
		GridView grid = pull.getRefreshableView();
		grid.setSelection(grid.getCount() - 1);
		waitFor("the list end", () -> grid.getLastVisiblePosition() == grid.getCount() - 1);
		drag(pull, 110, 10);
	}

	static void pullDown(PullToRefreshGridView pull) {
		GridView grid = pull.getRefreshableView();
		grid.setSelection(0);
		waitFor("the list top", () -> grid.getFirstVisiblePosition() == 0);
		drag(pull, 10, 110);
	}

	private static void drag(View pull, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
	}
}
