/*
 * Stand-in for TalkingData's game analytics: nothing is sent, each call is logged (tag "TalkingData").
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TalkingDataGA {
	public static void init(Context context, String appKey, String channel) {
		Log.i("TalkingData", "init " + appKey + " " + channel);
	}

	public static void onResume(Activity activity) {
		Log.i("TalkingData", "onResume");
	}

	public static void onPause(Activity activity) {
		Log.i("TalkingData", "onPause");
	}
}
