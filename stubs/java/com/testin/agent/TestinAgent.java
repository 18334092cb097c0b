/*
 * Stand-in for Testin crash reporting: no reports are sent.
 */
package com.testin.agent;

import android.content.Context;
import android.util.Log;

public class TestinAgent {
	public static void init(Context context) {
		Log.i("Testin", "init");
	}
}
