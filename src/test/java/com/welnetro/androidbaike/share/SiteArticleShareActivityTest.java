/*
 * Tests the share screen against StubServer. It covers the text an article brings in, cutting that
 * text to 140 characters, sending to each signed-in platform, and the picture flows from a shaiwu
 * detail page and from the photo album. Platforms are addressed by number (0, 2, 3, 4) through
 * signIn and StubServer.posts, which returns what each platform received. The expected posts show
 * the "@app：" prefix replaced by each platform's own account name. Each test sends by clicking the
 * title bar's right view and takes the activity finishing as the sign that the posts are done.
 */
package com.welnetro.androidbaike.share;

import static com.welnetro.androidbaike.activity.LoginWithThirdPartyTest.signIn;
import static com.welnetro.androidbaike.waterfall.ShaiwuTestCase.column;
import static com.welnetro.androidbaike.waterfall.ShaiwuTestCase.waitForWaterfall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.gzzsz.R;
import com.welnetro.androidbaike.AppTestCase;
import com.welnetro.androidbaike.activity.LoginWithThirdParty;
import com.welnetro.androidbaike.activity.MyShaiwuListActivity;
import com.welnetro.androidbaike.view.CameraDialog;
import com.welnetro.androidbaike.waterfall.FlowView;
import com.welnetro.androidbaike.waterfall.UserShaiWuDetailActivity;
import com.welnetro.androidbaike.waterfall.WaterFallActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

public class SiteArticleShareActivityTest extends AppTestCase {
	private static final String LINK = "http://zzs.vallavex.com/article-5.html";
	/**
	 * The article text ends with a space and LINK, the same shape the cutting test below builds,
	 * so the link is the last word.
	 */
	private static final String TEXT = "【电视墙的几种做法】壁纸、石材和木饰面电视墙的效果与造价。 " + LINK;

	/** The share screen as the reader opens it (type 0, no picture). */
	private static SiteArticleShareActivity article(String content) {
		// Type 0, with a null image URL and picok false, is the plain-article case; the shaiwu and
		// album tests instead start from intents the app itself builds.
		return start(SiteArticleShareActivity.class, new Intent().putExtra("type", 0).putExtra("content", content)
				.putExtra("imgurl", (String) null).putExtra("picok", false));
	}

	private static EditText input(Activity a) {
		return a.findViewById(R.id.ui_forward_input);
	}

	private static void send(Activity a) {
		a.findViewById(R.id.fl_title_right).performClick();
	}

	@Test
	public void articleIsSentToEveryEnabledPlatformAndTheScreenCloses() {
		// Signing in on platforms 0 and 4 enables both of them. Each receives one post whose
		// prefix names its own account, and the last dialog must no longer be showing once the
		// screen closes.
		signIn(0, "alice");
		signIn(4, "alice");
		SiteArticleShareActivity a = article("@app：" + TEXT);
		send(a);
		waitFor("share done", a::isFinishing);
		assertEquals(List.of("@百科网官方微博：" + TEXT), StubServer.posts(0));
		assertEquals(List.of("@互动百科：" + TEXT), StubServer.posts(4));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void withoutEnabledPlatformOrTextNothingIsSent() {
		// A login without any platform signIn leaves no platform enabled, so just opening the
		// screen shows the alert checked below.
		login(1001);
		article("@app：" + TEXT);
		assertEquals("请先绑定微博后再分享", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		signIn(0, "alice");
		SiteArticleShareActivity a = article("@app：" + TEXT);
		// With a platform enabled but the input cleared, sending only shows a tip toast; the
		// screen stays open and platform 0 receives nothing.
		input(a).setText("");
		send(a);
		waitFor("tip", () -> "请添加文本信息再分享".equals(toast()));
		assertFalse(a.isFinishing());
		assertEquals(List.of(), StubServer.posts(0));
	}

	@Test
	public void longTextIsCutTo140KeepingTheLinkWhole() {
		signIn(0, "alice");
		// The content is 259 characters: 10 for the prefix and title, 210 repeated, then a space
		// and the 38-character link. The screen must shorten the middle so the whole text fits 140
		// and ends with "..." followed directly by the link.
		String content = "@app：【电视墙】" + "壁纸石材木饰面".repeat(30) + " " + LINK;
		SiteArticleShareActivity a = article(content);
		String shown = input(a).getText().toString();
		assertTrue(shown, shown.length() <= 140 && shown.startsWith("@app：【电视墙】壁纸") && shown.endsWith("..." + LINK));
		// The limit must also hold while the reader edits: after two characters are inserted in
		// front, the text still fits 140 and still ends with the link.
		input(a).getText().insert(0, "好文");
		shown = input(a).getText().toString();
		assertTrue(shown, shown.length() <= 140 && shown.startsWith("好文@app：") && shown.endsWith("..." + LINK));

		send(a);
		waitFor("share done", a::isFinishing);
		String post = StubServer.posts(0).get(0);
		// The post starts with the platform's prefix followed directly by the title, so the
		// inserted characters do not lead it; it also fits 140 with the link whole.
		assertTrue(post, post.length() <= 140 && post.startsWith("@百科网官方微博：【电视墙】壁纸") && post.endsWith("..." + LINK));
	}

	@Test
	public void textsWithoutALinkFromJustOver136CharsAreKeptAndCutForThePlatform() {
		signIn(0, "alice");
		String text = "家".repeat(130) + "【" + "居".repeat(7); // 138 chars, its "【" past the platform's cut
		SiteArticleShareActivity a = article(text);
		// Without a link, the 138-character text is shown unchanged on screen, even though it is
		// over 136.
		assertEquals(text, input(a).getText().toString());
		send(a);
		waitFor("share done", a::isFinishing);
		// The platform prefix is 9 characters, so 9 + 128 + 3 for the dots is exactly 140. The cut
		// falls before the 【 at index 130, so neither it nor the 居 characters reach the post.
		assertEquals(List.of("@百科网官方微博：" + "家".repeat(128) + "..."), StubServer.posts(0));
	}

	/** Waits until no thread of kind runs any more, so that all it sent is handled. */
	private static void waitForSenders(Class<?> kind) {
		// Tests every live thread from Thread.getAllStackTraces against kind, so the wait ends
		// only when no thread of that class is alive.
		waitFor(kind.getSimpleName() + " to end", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(kind::isInstance));
	}

	@Test
	public void aShareLeftBeforeItsLastPostDoesNotCloseTheNextOneEarly() {
		signIn(0, "alice");
		signIn(3, "alice");
		// Platform 3's posts go to the host given here. The test expects the next screen to stay
		// open until release() is called, and both screens' posts to reach platform 3 in the end.
		Hold tencent = new Hold("open.t.qq.example");
		SiteArticleShareActivity left = article("@app：" + TEXT);
		send(left);
		waitFor("its Sina post", () -> StubServer.posts(0).size() == 1);
		waitForSenders(SinaAddThread.class);
		// The first screen is finished by hand after its Sina post, before its platform 3 post is
		// let through; its completion must not close the next screen.
		left.finish();

		SiteArticleShareActivity next = article("@app：" + TEXT);
		send(next);
		waitFor("the next Sina post", () -> StubServer.posts(0).size() == 2);
		waitForSenders(SinaAddThread.class);
		// Both Sina posts are done and their sender threads are gone, so at this point only the
		// held platform 3 posts remain for the next screen.
		assertFalse("closed before its Tencent post", next.isFinishing());
		tencent.release();
		waitFor("share done", next::isFinishing);
		// Once released, the platform 3 posts of both screens arrive, including the one from the
		// screen closed early.
		assertEquals(2, StubServer.posts(3).size());
	}

	@Test
	public void shaiwuSharedFromItsDetailCarriesThePictureAndIsCountedOnTheServer() {
		// Only platform 2 is enabled. The item in column 0's second slot is msgid 203, and the
		// test waits for its picture before clicking, then expects picok true in the share intent.
		signIn(2, "bob");
		WaterFallActivity fall = start(WaterFallActivity.class, new Intent());
		waitForWaterfall(fall, "207");
		FlowView item = (FlowView) column(fall, 0).getChildAt(1);
		assertEquals("203", item.getImageObject().getMsgid());
		waitFor("its picture", () -> hasPicture(item));
		item.performClick();
		UserShaiWuDetailActivity detail = start(UserShaiWuDetailActivity.class, shadowOf(fall).getNextStartedActivity());
		TextView desc = detail.findViewById(R.id.txtShaiwuDesc_detail);
		waitFor("the detail", () -> desc.getText().length() > 0);
		detail.findViewById(R.id.imgbtnShare_detail).performClick();
		Intent toShare = shadowOf(detail).getNextStartedActivity();
		assertTrue(toShare.getBooleanExtra("picok", false));

		SiteArticleShareActivity a = start(SiteArticleShareActivity.class, toShare);
		ImageView preview = a.findViewById(R.id.iv_send_pic);
		waitFor("the preview", () -> hasPicture(preview));
		send(a);
		waitFor("share done", a::isFinishing);
		// Sharing a shaiwu is also reported to the server. Item 203's share_count goes from 1 to
		// 2, and 203 heads user 1002's share list.
		assertEquals(2, StubServer.shaiwu(203).optInt("share_count"));
		assertEquals(203L, (long) StubServer.userList(1002, "share").get(0));
		assertEquals(List.of("@互动百科(600002743) ：阳台上的多肉"), StubServer.posts(2));
		// This platform receives the item's picture URL, not file bytes as in the album share
		// below.
		assertEquals(List.of(item.getImageObject().getPic_url()), StubServer.postPictures(2));
	}

	/** Taps 相册 in a's shown camera dialog and picks a new PNG; the share screen's intent that follows. */
	private static Intent pickFromAlbum(Activity a, Dialog cameraDialog) throws Exception {
		((ViewGroup) ((ViewGroup) cameraDialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
		// The dialog's second button must start ACTION_PICK for a result with request code 10000;
		// the camera button in the next test uses 10001.
		IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK + " 10000", album.intent.getAction() + " " + album.requestCode);

		// A real 40×30 PNG is written under DCIM so that the share screen has a file to send; its
		// length is later compared with what the platform received.
		File png = new File(Environment.getExternalStorageDirectory(), "DCIM/sofa.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Returning the file's URI as the album result must make the activity open the share
		// screen with type 2 and the file's path.
		shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Intent toShare = shadowOf(a).getNextStartedActivity();
		assertEquals(2, toShare.getIntExtra("type", 0));
		assertEquals(png.getPath(), toShare.getStringExtra("filepath"));
		return toShare;
	}

	@Test
	public void photoFromTheAlbumIsUploadedSavedAndShownInMyList() throws Exception {
		signIn(0, "alice");
		// The list activity hosts the dialog. The camera button is only checked for its capture
		// request, and then the dialog is shown again for the album button.
		ActivityController<MyShaiwuListActivity> mine = Robolectric.buildActivity(MyShaiwuListActivity.class).setup();
		CameraDialog dialog = new CameraDialog(mine.get());
		dialog.show();
		ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		buttons.getChildAt(0).performClick();
		IntentForResult camera = shadowOf(mine.get()).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE + " 10001", camera.intent.getAction() + " " + camera.requestCode);
		dialog.show();
		Intent toShare = pickFromAlbum(mine.get(), dialog);

		SiteArticleShareActivity share = start(SiteArticleShareActivity.class, toShare);
		input(share).setText("新沙发到了");
		send(share);
		waitFor("share done", share::isFinishing);
		List<Long> uploaded = StubServer.userList(1001, "upload");
		// After the share, user 1001's upload list has four entries. The first is the new item:
		// its pic is the server's single stored upload and its description is the typed text.
		assertEquals(4, uploaded.size());
		assertEquals(StubServer.uploads(), List.of(StubServer.shaiwu(uploaded.get(0)).optString("pic")));
		assertEquals("新沙发到了", StubServer.shaiwu(uploaded.get(0)).optString("description"));
		assertEquals(List.of("@百科网官方微博：新沙发到了"), StubServer.posts(0));
		// The platform receives the picture as bytes, recorded as "bytes:" plus the PNG file's
		// length.
		assertEquals(List.of("bytes:" + new File(toShare.getStringExtra("filepath")).length()), StubServer.postPictures(0));

		Intent back = shadowOf(share).getNextStartedActivity();
		// The screen then reopens the list with is_refresh 1. Delivering that intent through
		// newIntent must make the list show the new item's text.
		assertEquals(MyShaiwuListActivity.class.getName() + " 1", back.getComponent().getClassName() + " " + back.getIntExtra("is_refresh", 0));
		mine.newIntent(back);
		waitFor("new item in my list", () -> texts(mine.get().getWindow().getDecorView()).contains("新沙发到了"));
	}

	@Test
	public void photoSharedBeforeLoginIsSavedAsTheUserWhoLogsIn() throws Exception {
		// No one is signed in, so sending first starts the login screen. After signIn and a pause
		// and resume, the same screen sends again with its text, which is saved under user 1001.
		WaterFallActivity fall = start(WaterFallActivity.class, new Intent());
		fall.findViewById(R.id.water_camera).performClick();
		ActivityController<SiteArticleShareActivity> c = Robolectric.buildActivity(SiteArticleShareActivity.class,
				pickFromAlbum(fall, ShadowDialog.getLatestDialog())).setup();
		SiteArticleShareActivity share = c.get();
		input(share).setText("阳台新花架");
		send(share);
		assertEquals(LoginWithThirdParty.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());

		signIn(0, "alice");
		c.pause().resume(); // back from the login screen
		send(share);
		waitFor("share done", share::isFinishing);
		assertEquals("阳台新花架", StubServer.shaiwu(StubServer.userList(1001, "upload").get(0)).optString("description"));
	}
}
