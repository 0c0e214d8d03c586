package com.welnetro.androidbaike;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.ImageLoader;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Runs the app under Robolectric against the stub server, reached through the JVM's HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void startStubServer() throws Exception {
		StubServer.start(Integer.getInteger("http.proxyPort"));
		// the pictures in memory outlive a test, their cache files (external storage) do not
		Field pictures = ImageLoader.class.getDeclaredField("memoryCache");
		pictures.setAccessible(true);
		((LruCache<?, ?>) pictures.get(null)).evictAll();
	}

	/** Runs the main looper, its clock moving on, until cond holds; fails after 15 s. */
	public static void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs r with the device's network cut, then gives the network back. */
	public static void withoutNetwork(Runnable r) {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			r.run();
		} finally {
			shadowOf(cm).setActiveNetworkInfo(net);
		}
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static void login(long uid) {
		CommonTool.setGlobal("User", "userId", String.valueOf(uid), RuntimeEnvironment.getApplication());
	}

	/**
	 * Holds the app's requests whose URL contains part before they connect, until release() (at most
	 * 15 s); the interrupt of a cancelled task does not end the wait.
	 */
	public static class Hold extends ProxySelector {
		private final ProxySelector server = ProxySelector.getDefault();
		private final String part;
		private final CountDownLatch released = new CountDownLatch(1);
		/** The requests held so far. */
		public final AtomicInteger held = new AtomicInteger();

		public Hold(String part) {
			this.part = part;
			ProxySelector.setDefault(this);
		}

		@Override
		public List<Proxy> select(URI uri) {
			if (uri.toString().contains(part)) {
				held.incrementAndGet();
				long end = System.currentTimeMillis() + 15000;
				while (released.getCount() > 0 && System.currentTimeMillis() < end) {
					try {
						released.await(100, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
						// waits on
					}
				}
			}
			return server.select(uri);
		}

		@Override
		public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			server.connectFailed(uri, sa, e);
		}

		public void release() {
			ProxySelector.setDefault(server);
			released.countDown();
		}
	}

	/** Whether v shows a loaded picture. */
	public static boolean hasPicture(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null;
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts of the shown TextViews under root, in layout order. */
	public static List<String> texts(View root) {
		return texts(root, false);
	}

	/** As texts(root), only those inside the screen when onScreen is set (after layout). */
	public static List<String> texts(View root, boolean onScreen) {
		List<String> out = new ArrayList<String>();
		if (root.getVisibility() != View.VISIBLE || (onScreen && !root.getGlobalVisibleRect(new Rect()))) {
			return out;
		}
		if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
			out.add(((TextView) root).getText().toString());
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) root).getChildAt(i), onScreen));
			}
		}
		return out;
	}
}
