/*
 * Tests the shaiwu detail screen against StubServer. It covers what the screen shows, liking,
 * deletion by the owner, the failure path, saving the picture and opening the item's source.
 * detail() builds the activity with uid, msgid and type "upload" and waits for the description
 * text as the sign that loading ended. more() opens the dialog behind the more button. Login state
 * is set before the screen acts, and server state is read back through StubServer.
 */
package com.welnetro.androidbaike.waterfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.vallavex.gzzsz.R;
import com.welnetro.androidbaike.activity.LoginWithThirdParty;
import com.welnetro.androidbaike.activity.SiteArticleViewActivity;
import com.welnetro.androidbaike.activity.WebviewActivity;
import com.welnetro.androidbaike.model.AppParcelable;
import com.welnetro.androidbaike.model.Article;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class UserShaiWuDetailActivityTest extends ShaiwuTestCase {

	private static ActivityController<UserShaiWuDetailActivity> detail(String uid, String msgid) {
		Intent i = new Intent().putExtra("uid", uid).putExtra("msgid", msgid).putExtra("type", "upload");
		// setup runs the activity up to resumed, and returning the controller lets a test pause
		// and resume it as if coming back from the login screen.
		ActivityController<UserShaiWuDetailActivity> c = Robolectric.buildActivity(UserShaiWuDetailActivity.class, i).setup();
		TextView desc = c.get().findViewById(R.id.txtShaiwuDesc_detail);
		waitFor("the detail of " + msgid, () -> desc.getText().length() > 0);
		return c;
	}

	private static Dialog more(UserShaiWuDetailActivity a) {
		a.findViewById(R.id.imgbtnMore_detail).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static void tapAndWaitForToast(View v, String text) {
		v.performClick();
		waitFor("toast " + text, () -> text.equals(toast()));
	}

	@Test
	public void showsTheItemAndLikesItOnceAfterLogin() {
		ActivityController<UserShaiWuDetailActivity> c = detail("1001", "203");
		UserShaiWuDetailActivity a = c.get();
		assertEquals("阳台上的多肉", ((TextView) a.findViewById(R.id.txtShaiwuDesc_detail)).getText().toString());
		// Item 203 starts with 20 likes and 1 share; the like below raises the like count to 21.
		assertEquals("20 喜欢  1 分享", ((TextView) a.findViewById(R.id.txtShaiwuStat_detail)).getText().toString());
		View like = a.findViewById(R.id.imgbtnFav_detail);
		like.performClick();
		// A like without a login opens the login screen instead.
		assertEquals(LoginWithThirdParty.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		login(1002); // has not liked 203 (its owner 1001 has)
		// The pause and resume mimic the return from the login screen before the like is tried
		// again as user 1002.
		c.pause().resume(); // back from the login screen
		tapAndWaitForToast(like, "添加喜欢成功");
		assertEquals(21, StubServer.shaiwu(203).optInt("fav_count"));
		assertTrue(StubServer.userList(1002, "fav").contains(203L));
		// A second like by the same user is refused with a toast, and the count stays at 21.
		tapAndWaitForToast(like, "您已经喜欢过了");
		assertEquals(21, StubServer.shaiwu(203).optInt("fav_count"));
	}

	@Test
	public void onlyTheOwnerMayDeleteAndTheWaterfallReloadsWithoutTheItem() {
		login(1001);
		// Item 202 is opened with uid 1002, so for the logged-in user 1001 the delete button is
		// hidden.
		assertEquals(View.GONE, more(detail("1002", "202").get()).findViewById(R.id.ib_dialog_delete).getVisibility());

		// A waterfall is kept open so that the delete's return intent can be delivered to it.
		// Deleting 206 must remove the server item, finish the detail screen and, through the
		// delete extra 1, reload the waterfall with six items.
		ActivityController<WaterFallActivity> fall = Robolectric.buildActivity(WaterFallActivity.class).setup();
		waitForWaterfall(fall.get(), "207");
		UserShaiWuDetailActivity own = detail("1001", "206").get();
		View delete = more(own).findViewById(R.id.ib_dialog_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		tapAndWaitForToast(delete, "删除成功");
		assertNull(StubServer.shaiwu(206));
		assertTrue(own.isFinishing());
		Intent back = shadowOf(own).getNextStartedActivity();
		assertEquals(WaterFallActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(1, back.getIntExtra("delete", 0));
		fall.newIntent(back);
		waitFor("the waterfall without 206", () -> count(fall.get()) == 6);
	}

	@Test
	public void anItemThatFailedToLoadOffersNoActionsAndAnErrorPageIsTold() throws Exception {
		login(1001);
		Intent missing = new Intent().putExtra("uid", "1001").putExtra("msgid", "999").putExtra("type", "upload");
		UserShaiWuDetailActivity a = start(UserShaiWuDetailActivity.class, missing);
		// Item 999 is not on the server, so the screen reports a parse failure. After that, the
		// like, share and more buttons must start nothing and open no dialog.
		waitFor("the failure", () -> "数据解析失败!".equals(toast()));
		for (int id : new int[] {R.id.imgbtnFav_detail, R.id.imgbtnShare_detail, R.id.imgbtnMore_detail}) {
			a.findViewById(id).performClick();
		}
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());

		// A local server on a free port becomes the HTTP proxy and answers every request with
		// status 200 and an HTML error page, which the screen must also treat as a parse failure.
		// The toast is reset first so the wait sees only the new one, and the old proxy port is
		// restored afterwards.
		HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // answers with an error page
		gateway.createContext("/", ex -> {
			byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		gateway.start();
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(gateway.getAddress().getPort()));
		try {
			ShadowToast.reset();
			start(UserShaiWuDetailActivity.class, missing.putExtra("msgid", "203"));
			waitFor("the error page's tip", () -> "数据解析失败!".equals(toast()));
		} finally {
			System.setProperty("http.proxyPort", port);
			gateway.stop(0);
		}
	}

	@Test
	public void savesThePictureAndOpensTheSourceArticleOrWebPage() {
		// Saving needs mounted external storage. The toast names the saved file, which must not be
		// empty.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UserShaiWuDetailActivity a = detail("1003", "204").get();
		more(a).findViewById(R.id.ib_dialog_save).performClick();
		waitFor("the save", () -> toast() != null && toast().startsWith("图片成功保存到: "));
		assertTrue(new File(toast().substring("图片成功保存到: ".length())).length() > 0);

		more(a).findViewById(R.id.ib_dialog_open).performClick();
		// Item 204's source is site article 8, so open starts the article view with that id; item
		// 202 has a web URL and opens WebviewActivity with it.
		Intent article = shadowOf(a).getNextStartedActivity();
		assertEquals(SiteArticleViewActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(8, ((Article) ((AppParcelable) article.getParcelableExtra("ART_PARCELABLE")).getInfo()).art_id);

		UserShaiWuDetailActivity b = detail("1002", "202").get();
		more(b).findViewById(R.id.ib_dialog_open).performClick();
		Intent web = shadowOf(b).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://shop.example.com/item/202.html", web.getStringExtra("url"));
	}
}
