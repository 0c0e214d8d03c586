package com.welnetro.androidbaike.waterfall;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.vallavex.gzzsz.R;
import com.welnetro.androidbaike.AppTestCase;
import com.welnetro.androidbaike.view.PullToRefreshScrollView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import stubserver.StubServer;

/** Helpers shared by the shaiwu tests: the waterfall's columns, pulls, requests seen by the server. */
public abstract class ShaiwuTestCase extends AppTestCase {

	/** Column k of a WaterFallActivity's container. */
	public static ViewGroup column(Activity a, int k) {
		PullToRefreshScrollView ptr = (PullToRefreshScrollView) a.findViewById(R.id.pulltorefreshscroll);
		return (ViewGroup) ((ViewGroup) ptr.getRefreshableView().getView()).getChildAt(k);
	}

	/** The msgids per column of a WaterFallActivity. */
	public static List<List<String>> columns(Activity a) {
		List<List<String>> cols = new ArrayList<List<String>>();
		for (int k = 0; k < 3; k++) {
			List<String> ids = new ArrayList<String>();
			for (int i = 0; i < column(a, k).getChildCount(); i++) {
				ids.add(((FlowView) column(a, k).getChildAt(i)).getImageObject().getMsgid());
			}
			cols.add(ids);
		}
		return cols;
	}

	public static int count(Activity a) {
		int n = 0;
		for (List<String> c : columns(a)) {
			n += c.size();
		}
		return n;
	}

	/** Waits for all seven seed items, the first (placed first, column 0) being msgid first. */
	public static void waitForWaterfall(Activity a, String first) {
		waitFor("7 items, first " + first, () -> count(a) == 7 && first.equals(columns(a).get(0).get(0)));
	}

	/** Drags a finger from y0 to y1 on v: down, move, up. */
	public static void pull(View v, int y0, int y1) {
		long t = SystemClock.uptimeMillis();
		int[][] steps = {{MotionEvent.ACTION_DOWN, y0}, {MotionEvent.ACTION_MOVE, y1}, {MotionEvent.ACTION_UP, y1}};
		for (int[] s : steps) {
			MotionEvent e = MotionEvent.obtain(t, t, s[0], 100, s[1], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** The stub server's own list of shaiwu items, to change in place. */
	@SuppressWarnings("unchecked")
	public static List<JSONObject> items() throws ReflectiveOperationException {
		Field f = StubServer.class.getDeclaredField("items");
		f.setAccessible(true);
		return (List<JSONObject>) f.get(null);
	}

	/** The requests for shaiwu action a (list, userlist, ...) so far. */
	public static List<String> requests(String action) {
		List<String> out = new ArrayList<String>();
		for (String r : StubServer.requests()) {
			if (r.contains("m=shaiwu") && r.contains("a=" + action + "&")) {
				out.add(r);
			}
		}
		return out;
	}
}
