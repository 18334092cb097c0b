/*
 * Stand-in for the JPush push service: no pushes, each call is logged (tag "JPush").
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
	public static void setDebugMode(boolean debug) {
		Log.i("JPush", "setDebugMode " + debug);
	}

	public static void init(Context context) {
		Log.i("JPush", "init");
	}

	public static void onResume(Context context) {
		Log.i("JPush", "onResume");
	}

	public static void onPause(Context context) {
		Log.i("JPush", "onPause");
	}
}
