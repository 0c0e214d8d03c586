/*
 * Tests the three-column waterfall on the server's seven seed items. It covers placement, the tabs
 * that change the order, pull-up paging and pull-down reload, the empty-list placeholder,
 * scrolling on a short screen after a tab switch, and the bottom buttons. open() starts the
 * activity and waits until 207 heads column 0. List requests are read back through
 * requests("list") to show which page each pull asked for.
 */
package com.welnetro.androidbaike.waterfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.vallavex.gzzsz.R;
import com.welnetro.androidbaike.activity.MyShaiwuListActivity;
import com.welnetro.androidbaike.view.CameraDialog;
import com.welnetro.androidbaike.view.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class WaterFallActivityTest extends ShaiwuTestCase {

	private WaterFallActivity open() {
		WaterFallActivity a = start(WaterFallActivity.class, new Intent());
		waitForWaterfall(a, "207");
		return a;
	}

	@Test
	public void fillsThreeColumnsAndTheTabsChangeTheOrder() {
		WaterFallActivity a = open();
		// newest first, each into the shortest column so far (heights here 150,178,75,150,100,75,133)
		assertEquals(Arrays.asList(Arrays.asList("207", "203"), Arrays.asList("206", "202"), Arrays.asList("205", "204", "201")),
				columns(a));

		// The most-forwarding tab must put 206 first and the most-love tab 203. A click then opens
		// the detail of 203 with its owner uid 1001 and type "fav".
		a.findViewById(R.id.radio_mostforwarding).performClick();
		waitForWaterfall(a, "206");
		a.findViewById(R.id.radio_mostlove).performClick();
		waitForWaterfall(a, "203");

		column(a, 0).getChildAt(0).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(UserShaiWuDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("uid"));
		assertEquals("203", detail.getStringExtra("msgid"));
		assertEquals("fav", detail.getStringExtra("type"));
	}

	@Test
	public void pullUpLoadsTheNextPageAndPullDownReloadsFromPageOne() {
		WaterFallActivity a = open();
		PullToRefreshScrollView ptr = (PullToRefreshScrollView) a.findViewById(R.id.pulltorefreshscroll);
		// At the bottom, a 100 px upward drag must request page 2. Nothing more comes, so the
		// no-more alert appears.
		ptr.getRefreshableView().scrollTo(0, 10000); // to the bottom
		pull(ptr, 110, 10);
		waitFor("the no-more dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("没有更多了！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		List<String> lists = requests("list");
		assertTrue(lists.get(lists.size() - 1), lists.get(lists.size() - 1).contains("page=2"));

		ptr.getRefreshableView().scrollTo(0, 0);
		// At the top, a 100 px downward drag must send exactly one more list request, for page 1,
		// and leave the same seven items.
		pull(ptr, 10, 110);
		waitFor("the reload", () -> !ptr.isRefreshing());
		assertEquals(7, count(a));
		assertEquals(lists.size() + 1, requests("list").size());
		assertTrue(requests("list").get(lists.size()).contains("page=1"));
	}

	@Test
	public void anEmptyFirstPageShowsThePlaceholderUntilAPullDownFindsItems() throws Exception {
		// items() is the server's live list, so clearing it empties the first page; the saved copy
		// is put back before the pull-down, which must then find all seven.
		List<JSONObject> items = items();
		List<JSONObject> seed = new ArrayList<JSONObject>(items);
		items.clear();
		WaterFallActivity a = start(WaterFallActivity.class, new Intent());
		PullToRefreshScrollView ptr = (PullToRefreshScrollView) a.findViewById(R.id.pulltorefreshscroll);
		waitFor("the placeholder", () -> texts(ptr).contains("暂无晒物，下拉刷新试试"));

		items.addAll(seed);
		pull(ptr, 10, 110);
		waitForWaterfall(a, "207");
	}

	@Test
	@Config(qualifiers = "w320dp-h300dp") // a short screen: 187 px of columns
	public void afterATabSwitchScrollingDownAndBackUpKeepsToTheShownItems() throws Exception {
		// Fifteen copies of the first seed item are added, msgids 301 to 315, with a later time
		// and share counts 20 to 34. 315, with 34 shares, must therefore head the most-forwarding
		// order.
		for (int i = 0; i < 15; i++) { // the newest and most forwarded, 200 px high each
			items().add(new JSONObject(items().get(0).toString()).put("msgid", 301 + i).put("share_count", 20 + i)
					.put("time", "2013-06-01 08:00:00").put("width", 300).put("height", 600));
		}
		WaterFallActivity a = start(WaterFallActivity.class, new Intent());
		waitFor("15 items", () -> count(a) == 15);
		a.findViewById(R.id.radio_mostforwarding).performClick();
		waitFor("15 items by shares", () -> count(a) == 15 && "315".equals(columns(a).get(0).get(0)));
		LazyScrollView scroll = ((PullToRefreshScrollView) a.findViewById(R.id.pulltorefreshscroll)).getRefreshableView();
		// Going down to 430 and back up to 400 must leave getScrollY at 400 on this short screen.
		scroll.scrollTo(0, 430); // past two screens
		scroll.scrollTo(0, 400); // back up: the fifth row lies over three screens below
		assertEquals(400, scroll.getScrollY());
	}

	@Test
	public void buttonsOpenMyListShowTheCameraDialogAndReload() {
		WaterFallActivity a = open();
		// The bottom buttons are checked in turn. My list opens MyShaiwuListActivity, the camera
		// shows a CameraDialog, and the hot list empties the columns at once and sends exactly one
		// new list request, which refills them.
		a.findViewById(R.id.water_newlist).performClick();
		assertEquals(MyShaiwuListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.water_camera).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof CameraDialog);
		int before = requests("list").size();
		a.findViewById(R.id.water_hotlist).performClick();
		assertEquals(0, count(a));
		waitForWaterfall(a, "207");
		assertEquals(before + 1, requests("list").size());
	}
}
