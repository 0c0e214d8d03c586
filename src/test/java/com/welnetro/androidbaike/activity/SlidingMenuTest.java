/*
 * Robolectric tests of the sliding menu that BaseActivity screens share, and of the question list
 * and more screens it opens. They reach the menu through the activities' menuView and slidingView;
 * getNowState reads 0 when closed, 1 after the menu button and 2 after the category button or
 * show_right_view. clickItem taps an item of the six-cell grid and returns the started intent, or
 * null when the item starts nothing. answer presses a button on the latest alert and returns its
 * message.
 */
package com.welnetro.androidbaike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.vallavex.gzzsz.R;
import com.welnetro.androidbaike.AppTestCase;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.view.HeadView;
import com.welnetro.androidbaike.waterfall.WaterFallActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The sliding menu of every BaseActivity; the Q&A and more screens it opens. */
public class SlidingMenuTest extends AppTestCase {

	@Test
	public void menuShowsTheEncyclopediaAndItsItemsOpenTheirScreens() {
		MoreActivity more = start(MoreActivity.class, null);
		// The header fills in after a load, so the chief editor's line is awaited before the other
		// lines are read.
		waitFor("the header", () -> texts(more.menuView).contains("主编：王明远"));
		List<String> head = texts(more.menuView);
		assertEquals("副主编：李华 张小雨", head.get(1));
		assertTrue(head.get(2), head.get(2).contains("zzs"));
		TextView source = more.findViewById(R.id.menu_txt_baike_laiyuan);
		// A luminance above 0.4 means a light link colour, readable on the dark menu.
		assertTrue("the link reads on the dark menu", Color.luminance(source.getLinkTextColors().getDefaultColor()) > 0.4f);

		assertEquals(ArticleListActivity.class.getName(), clickItem(more, 0).getComponent().getClassName());
		Intent categories = clickItem(more, 1);
		assertEquals(ArticleListActivity.class.getName(), categories.getComponent().getClassName());
		// The category item reopens ArticleListActivity with show_right_view 1 so it opens on the
		// category panel.
		assertEquals(1, categories.getIntExtra("show_right_view", 0));
		Intent wenda = clickItem(more, 2);
		assertEquals(WendaQuestionListActivity.class.getName(), wenda.getComponent().getClassName());
		assertEquals(WaterFallActivity.class.getName(), clickItem(more, 3).getComponent().getClassName());
		assertEquals(LoginWithThirdParty.class.getName(), clickItem(more, 4).getComponent().getClassName());
		WendaQuestionListActivity w = start(WendaQuestionListActivity.class, wenda);
		// Item 5, the sixth cell, is checked from another host; it opens MoreActivity.
		assertEquals(MoreActivity.class.getName(), clickItem(w, 5).getComponent().getClassName());
	}

	@Test
	public void withoutANetworkTheMenuHeaderTellsOfTheError() {
		// With no active network the header load fails and shows the error tip.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		MoreActivity more = start(MoreActivity.class, null);
		waitFor("the tip", () -> "获取百科信息出错".equals(toast()));
		// After the failure the header must not show the text null in place of missing fields.
		assertFalse(texts(more.menuView).toString(), texts(more.menuView).toString().contains("null"));
	}

	@Test
	public void meAsksBeforeLoggingOff() {
		login(1001);
		MoreActivity more = start(MoreActivity.class, null);
		// When logged in, item 4 starts nothing and asks to log off instead; 是 ends the session.
		assertNull(clickItem(more, 4));
		assertEquals("确定退出当前登录账号？", answer("是"));
		assertFalse(CommonTool.isLogin(more));
	}

	@Test
	public void articleListOpensWithTheMenuOutAndTheHeadButtonsToggle() {
		ActivityController<ArticleListActivity> c = Robolectric.buildActivity(ArticleListActivity.class).setup();
		ArticleListActivity a = c.get();
		assertEquals(1, a.slidingView.getNowState());
		// The list opens with the menu out and closes it on its own, after 1900 ms but by 2100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(1, a.slidingView.getNowState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(0, a.slidingView.getNowState());

		HeadView head = a.findViewById(R.id.layout_nav);
		View menuButton = head.getChildAt(0), categoryButton = head.getChildAt(2);
		assertEquals(1, tap(a, menuButton));
		assertEquals(0, tap(a, menuButton));
		assertEquals(2, tap(a, categoryButton));
		assertEquals(0, tap(a, categoryButton));

		// A new intent with show_right_view 1 opens the category panel on the running activity.
		c.newIntent(new Intent().putExtra("show_right_view", 1));
		assertEquals(2, a.slidingView.getNowState());
	}

	@Test
	public void backOnTheArticleListClosesTheMenuThenAsksToExit() {
		ArticleListActivity a = start(ArticleListActivity.class, null);
		// MoreActivity is started as well so the test can check that the exit also finishes
		// screens other than the list.
		MoreActivity more = start(MoreActivity.class, null);
		back(a);
		// The first back closes the menu without any alert; only the second asks whether to exit.
		assertEquals(0, a.slidingView.getNowState());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		back(a);
		assertEquals("是否退出?", answer("是"));
		assertTrue(a.isFinishing());
		assertTrue(more.isFinishing());
	}

	@Test
	public void questionListShowsTheServersQuestions() {
		WendaQuestionListActivity w = start(WendaQuestionListActivity.class, null);
		waitFor("the questions", () -> questions(w).size() == 4);
		assertEquals("新房装修多久可以入住？（3个回答）", questions(w).get(0));
		assertEquals("吊顶用石膏板还是铝扣板？（0个回答）", questions(w).get(3));
	}

	@Test
	public void moreShowsAboutAndItsExitAsks() {
		MoreActivity more = start(MoreActivity.class, null);
		View root = more.getWindow().getDecorView();
		assertTrue(texts(root).contains("关于：知识百科 版本 1.0"));
		ArrayList<View> menu = new ArrayList<View>();
		root.findViewsWithText(menu, "菜单", View.FIND_VIEWS_WITH_TEXT);
		// On MoreActivity the head bar's third child, the category button, is INVISIBLE.
		assertEquals("no category panel, no 分类 button", View.INVISIBLE, ((HeadView) menu.get(0).getParent()).getChildAt(2).getVisibility());
		ArrayList<View> exit = new ArrayList<View>();
		root.findViewsWithText(exit, "退出", View.FIND_VIEWS_WITH_TEXT);
		exit.get(0).performClick();
		assertEquals("是否退出?", answer("否"));
		assertFalse(more.isFinishing());
	}

	/** Clicks the menu item's button; the activity it started, or null. */
	private static Intent clickItem(BaseActivity a, int item) {
		GridView grid = a.menuView.findViewById(R.id.gridviewMenu);
		// The six menu cells are awaited before a child is looked up by index.
		waitFor("the menu items", () -> grid.getChildCount() == 6);
		grid.getChildAt(item).findViewById(R.id.menu_img).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/** Answers the latest alert with that button; its message. */
	private static String answer(String button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// 是 is the positive button; any other answer, such as 否, is taken as the neutral one, and
		// the label check guards that mapping.
		int which = "是".equals(button) ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEUTRAL;
		assertEquals(button, d.getButton(which).getText().toString());
		d.getButton(which).performClick();
		// The click's posted work runs before the message is read, so a finish or log-off it
		// triggers has already happened.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(d).getMessage().toString();
	}

	private static int tap(BaseActivity a, View button) {
		button.performClick();
		return a.slidingView.getNowState();
	}

	private static void back(ArticleListActivity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static List<String> questions(WendaQuestionListActivity w) {
		// Question rows are picked out by their ending, the answer count in brackets, e.g. （3个回答）.
		return texts(w.getWindow().getDecorView()).stream().filter(t -> t.endsWith("个回答）")).collect(Collectors.toList());
	}
}
