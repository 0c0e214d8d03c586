/*
 * Checks that the tab group hosts a waterfall activity through its LocalActivityManager and that
 * each tab's waterfall lists the seed items in its own order. Each order is recognised by its
 * first item: 207 at start, 206 after the most-forwarding tab, 203 after the most-love tab. Before
 * each test the sandbox feature flags are replaced by a fake with one flag off, and the saved
 * flags are put back afterwards.
 */
package com.welnetro.androidbaike.waterfall;

import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.vallavex.gzzsz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class HotShowActivityGroupTest extends ShaiwuTestCase {
	private FeatureFlags flags;

	/** LocalActivityManager fails at SDK 35 under Robolectric while this sandbox flag is on. */
	@Before
	public void sandboxActivityFlagOff() {
		flags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
		FakeFeatureFlagsImpl fake = new FakeFeatureFlagsImpl(flags);
		fake.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", fake);
	}

	@After
	public void restoreFlags() {
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	@Test
	public void eachTabHostsAWaterfallWithItsOwnOrder() {
		HotShowActivityGroup g = start(HotShowActivityGroup.class, new Intent());
		assertHostedWaterfall(g, "207");
		g.findViewById(R.id.radio_mostforwarding).performClick();
		assertHostedWaterfall(g, "206");
		g.findViewById(R.id.radio_mostlove).performClick();
		assertHostedWaterfall(g, "203");
	}

	private static void assertHostedWaterfall(HotShowActivityGroup g, String first) {
		Activity child = g.getLocalActivityManager().getCurrentActivity();
		// The current child's decor view must be the container's first child, which shows the
		// group placed that tab's activity into its own layout.
		assertSame(child.getWindow().getDecorView(), ((ViewGroup) g.findViewById(R.id.ll_hotshow_container)).getChildAt(0));
		waitForWaterfall(child, first);
	}
}
