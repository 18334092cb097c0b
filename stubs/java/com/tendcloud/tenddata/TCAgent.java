/*
 * Stand-in for TalkingData's event agent: the event is logged (tag "TalkingData"), not sent.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TCAgent {
	public static void onEvent(Context context, String id, String label, Map<String, Object> map) {
		Log.i("TalkingData", "onEvent " + id + " " + label + " " + map);
	}
}
