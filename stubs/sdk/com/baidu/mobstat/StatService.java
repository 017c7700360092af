// Stand-in for Baidu mobile statistics (com.baidu.mobstat.StatService), which no registry serves.
// Nothing is sent anywhere: each call is written to the log, so the code runs as it would.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

public class StatService {

	private static final String TAG = "StatService";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context);
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context);
	}

	public static void onPageStart(Context context, String pageName) {
		Log.d(TAG, "onPageStart " + pageName);
	}

	public static void onPageEnd(Context context, String pageName) {
		Log.d(TAG, "onPageEnd " + pageName);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, "onEvent " + eventId + " " + label);
	}

	/** The page's own statistics calls would go through the WebView; here they are not collected. */
	public static void bindJSInterface(Context context, WebView webView) {
		Log.d(TAG, "bindJSInterface " + context);
	}
}
