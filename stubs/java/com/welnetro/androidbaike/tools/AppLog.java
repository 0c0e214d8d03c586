// Stand-in for the ad SDK's log switch (no registry serves it).
package com.welnetro.androidbaike.tools;

public class AppLog {
	public static boolean enabled;

	public static void enableLogging(boolean enable) {
		enabled = enable;
	}
}
