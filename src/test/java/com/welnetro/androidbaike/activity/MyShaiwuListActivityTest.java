/*
 * Robolectric tests of MyShaiwuListActivity, the logged-in user's list of uploaded, shared and
 * liked items served by StubServer. The static helpers list, waitForList, chooseType, more and
 * pullUpAtTheEnd drive the screen as a user would, and UserShaiwuListActivityTest reuses them. The
 * tests cover switching types and paging, a reload racing a load-more, leaving during a reload,
 * the redirect to login without a session, and the row actions, including who may delete.
 */
package com.welnetro.androidbaike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.gzzsz.R;
import com.welnetro.androidbaike.model.AppParcelable;
import com.welnetro.androidbaike.model.Article;
import com.welnetro.androidbaike.model.ShaiwuMsg;
import com.welnetro.androidbaike.share.SiteArticleShareActivity;
import com.welnetro.androidbaike.view.PullToRefreshListView;
import com.welnetro.androidbaike.waterfall.ShaiwuTestCase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

public class MyShaiwuListActivityTest extends ShaiwuTestCase {

	/**
	 * The PullToRefreshListView wraps the ListView that holds the rows; getRefreshableView returns
	 * that inner list.
	 */
	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.listviewShaiwuList)).getRefreshableView();
	}

	/** Waits until the list shows exactly these msgids, in this order. */
	static void waitForList(Activity a, Long... ids) {
		// The shown ids are rebuilt on every check, and the view must also have stopped
		// refreshing, so a list that matches only midway through a refresh does not count.
		waitFor("the list " + Arrays.toString(ids), () -> {
			List<Long> shown = new ArrayList<Long>();
			for (int i = 0; i < list(a).getCount(); i++) {
				shown.add(((ShaiwuMsg) list(a).getItemAtPosition(i)).msgid);
			}
			return shown.equals(Arrays.asList(ids)) && !((PullToRefreshListView) a.findViewById(R.id.listviewShaiwuList)).isRefreshing();
		});
	}

	/** Picks a type from the popup under the title. */
	static void chooseType(Activity a, int id) {
		a.findViewById(R.id.txtShaiwuType).performClick();
		// The entry is looked up in the application's latest popup, so the title must be clicked
		// first to open it; id selects the entry, e.g. R.id.txtTypeShare.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** Row 0's "more" dialog. */
	static Dialog more(Activity a) {
		list(a).getChildAt(0).findViewById(R.id.imgbtnMore).performClick();
		// The latest dialog is returned, so each call opens and returns a new one; the row-action
		// test calls more again for every option.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void showsMyUploadedSharedAndLikedPageByPage() {
		login(1001);
		MyShaiwuListActivity a = start(MyShaiwuListActivity.class, new Intent());
		// With no type extra the screen starts on uploads, listed by descending msgid.
		waitForList(a, 206L, 203L, 201L);
		chooseType(a, R.id.txtTypeShare);
		waitForList(a, 204L, 202L);
		chooseType(a, R.id.txtTypeFav);
		waitForList(a, 205L, 203L);
		assertEquals("我喜欢的", ((TextView) a.findViewById(R.id.txtShaiwuType)).getText().toString());

		// The liked list holds only two rows, so pulling up asks for page 2, gets nothing more,
		// shows the end tip and keeps the two rows.
		pullUpAtTheEnd(a, 2);
		waitFor("the end of the list", () -> "没有更多我的分享列表!".equals(toast()));
		List<String> pages = requests("userlist");
		assertTrue(pages.get(pages.size() - 1).contains("page=2"));
		waitForList(a, 205L, 203L);
	}

	/** Pulls up at the end of a's list of n rows. */
	static void pullUpAtTheEnd(Activity a, int n) {
		// The pull only loads more at the end of the list, so the last row is scrolled to and
		// awaited before the gesture.
		list(a).setSelection(n - 1);
		waitFor("the last row in view", () -> list(a).getLastVisiblePosition() == n - 1);
		pull(a.findViewById(R.id.listviewShaiwuList), 110, 10);
	}

	@Test
	public void aReloadDuringALoadMoreStillGoesOnWithPageTwo() throws Exception {
		// Ten copies of item 0 with msgids 301 to 310 give user 1001 thirteen uploads, ten on page
		// 1 and three on page 2.
		for (int i = 0; i < 10; i++) { // 13 uploads of 1001's: two pages
			items().add(new JSONObject(items().get(0).toString()).put("msgid", 301 + i));
		}
		login(1001);
		MyShaiwuListActivity a = start(MyShaiwuListActivity.class, new Intent());
		PullToRefreshListView ptr = a.findViewById(R.id.listviewShaiwuList);
		waitFor("page 1", () -> list(a).getCount() == 10 && !ptr.isRefreshing());
		Hold hold = new Hold("a=userlist");
		pullUpAtTheEnd(a, 10);
		// The reload is pressed while the page 2 request is still on its way and is released only
		// after; the second pull-up must then still fetch page 2 and reach 13 rows.
		waitFor("page 2 on its way", () -> hold.held.get() == 1);
		a.findViewById(R.id.imgbtnNewList).performClick();
		hold.release();
		waitFor("the reload", () -> list(a).getCount() == 10 && !ptr.isRefreshing());
		pullUpAtTheEnd(a, 10);
		waitFor("page 2", () -> list(a).getCount() == 13);
	}

	@Test
	public void leavingWhileTheListReloadsDropsTheLoad() {
		login(1001);
		ActivityController<MyShaiwuListActivity> c = Robolectric.buildActivity(MyShaiwuListActivity.class).setup();
		MyShaiwuListActivity a = c.get();
		waitForList(a, 206L, 203L, 201L);
		Hold hold = new Hold("a=userlist");
		a.findViewById(R.id.imgbtnNewList).performClick();
		waitFor("the reload on its way", () -> hold.held.get() == 1);
		// The activity is torn down while its reload is held; after the release, mTask must still
		// run to FINISHED.
		c.pause().stop().destroy();
		hold.release();
		waitFor("the reload to end", () -> ((AsyncTask<?, ?, ?>) a.mTask).getStatus() == AsyncTask.Status.FINISHED);
	}

	@Test
	public void withoutLoginOpensTheLoginScreen() {
		MyShaiwuListActivity a = start(MyShaiwuListActivity.class, new Intent());
		// Without a session the screen closes itself and starts the login screen instead.
		assertTrue(a.isFinishing());
		assertEquals(LoginWithThirdParty.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rowActionsLikeShareSaveOpenAndDeleteOwn() throws Exception {
		// Item 5 is msgid 206, the first row, and its source link points to article 12; the
		// open-link option later yields an Article with art_id 12.
		items().get(5).put("source_url", "http://zzs.vallavex.com/article-12.html?from=app"); // 206's
		login(1001);
		// External storage is set to mounted so the save option has somewhere to write the
		// picture.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MyShaiwuListActivity a = start(MyShaiwuListActivity.class, new Intent());
		waitForList(a, 206L, 203L, 201L);
		View row = list(a).getChildAt(0);
		row.findViewById(R.id.imgbtnFav).performClick();
		waitFor("the like", () -> "添加喜欢成功".equals(toast()));
		assertTrue(StubServer.userList(1001, "fav").contains(206L));

		row.findViewById(R.id.imgbtnShare).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(SiteArticleShareActivity.class.getName(), share.getComponent().getClassName());
		// Sharing an item sends type 1 with its msgid as a string; the article reader sends type
		// 0.
		assertEquals(1, share.getIntExtra("type", 0));
		assertEquals("206", share.getStringExtra("msgid"));

		more(a).findViewById(R.id.txtOptionSave).performClick();
		waitFor("the save", () -> toast().startsWith("图片成功保存到: "));
		// The toast's text after its prefix is the saved file's path, and that file must not be
		// empty.
		assertTrue(new File(toast().substring("图片成功保存到: ".length())).length() > 0);
		more(a).findViewById(R.id.txtOptionOpenLink).performClick();
		Intent article = shadowOf(a).getNextStartedActivity();
		assertEquals(12, ((Article) ((AppParcelable) article.getParcelableExtra("ART_PARCELABLE")).getInfo()).art_id);

		Dialog d = more(a);
		d.findViewById(R.id.txtOptionDel).performClick();
		// Delete asks for a confirmation first, answered with btn_ok; the item then leaves the
		// list and the server.
		d.findViewById(R.id.btn_ok).performClick();
		waitFor("the delete", () -> "删除分享成功".equals(toast()));
		waitForList(a, 203L, 201L);
		assertNull(StubServer.shaiwu(206));
	}

	@Test
	public void deleteIsOfferedOnlyForMyOwnItems() {
		login(1001);
		MyShaiwuListActivity a = start(MyShaiwuListActivity.class, new Intent().putExtra("type", "fav"));
		waitForList(a, 205L, 203L); // 205 belongs to 1002
		assertEquals("我喜欢的", ((TextView) a.findViewById(R.id.txtShaiwuType)).getText().toString());
		// Row 0 here is 205, so the more dialog hides its delete option as GONE.
		assertEquals(View.GONE, more(a).findViewById(R.id.txtOptionDel).getVisibility());
	}
}
