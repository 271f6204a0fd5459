// Stand-in for the Daum mobile ad SDK: the ad server's address parts and debug logging.
package net.daum.mobilead.protocol;

import android.util.Log;

import java.util.HashMap;

public class AdCommon {
	private static final HashMap<String, String> settings = new HashMap<String, String>();

	static {
		settings.put("protocol", "http://");
		settings.put("host", "ad.mobilead.example");
		settings.put("path", "/sdk/request");
	}

	public static String get(String key) {
		return settings.get(key);
	}

	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}
}
