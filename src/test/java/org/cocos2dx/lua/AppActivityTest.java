/*
 * Tests the game activity under Robolectric. It covers the in-game update check that downloads and
 * installs instead of starting the game, and the network type reported as "net". It also covers
 * the back key's two exit paths, the loading dialog driven by handler messages, and lifecycle
 * calls handed on to the SDKs, checked through their log tags.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ProgressBar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@After
	public void tearDown() {
		TestSdk.reset();
	}

	@Test
	public void newerVersionIsDownloadedThenInstalledInsteadOfTheGame() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Serves an update file whose apk URL points at the local server, so the check finds a
		// newer version and downloads that file.
		TestHost.serve("platform_chanle_update.json",
				UpdateActivityTest.updateJson(1, 2, TestHost.URL + "znlGame.apk"));
		AppActivity activity = Robolectric.setupActivity(AppActivity.class);
		TestHost.connect();
		UpdateActivityTest.assertInstalled(activity);
		ProgressBar bar = activity.findViewById(TestHost.id("id", "progressBar1"));
		assertEquals(View.VISIBLE, bar.getVisibility());
		// A full bar and no game frame show that the download finished and the game never started.
		assertEquals(100, bar.getProgress());
		assertNull(TestHost.frameOf(activity));
	}

	private static int net(AppActivity activity) throws Exception {
		// Reads "net" from the activity's own phone info JSON.
		return new JSONObject(activity.getSelfPhoneInfo()).getInt("net");
	}

	@Test
	public void netFollowsTheNetworkType() throws Exception {
		AppActivity activity = Robolectric.setupActivity(AppActivity.class);
		// The default network gives 4. The steps below give 3 for Wi-Fi, 1 for EDGE, 2 for EVDO_A
		// and 3 for Wi-Fi with mobile down.
		assertEquals(4, net(activity));
		TestHost.wifiOnly();
		TestHost.connect();
		assertEquals(3, net(activity));
		// A connectivity broadcast while connected raises no alert.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		TestHost.network(true, TelephonyManager.NETWORK_TYPE_EDGE, false);
		TestHost.connect();
		assertEquals(1, net(activity));
		TestHost.network(true, TelephonyManager.NETWORK_TYPE_EVDO_A, false);
		TestHost.connect();
		assertEquals(2, net(activity));
		TestHost.network(false, 0, true);
		TestHost.connect();
		assertEquals(3, net(activity));
		// Wi-Fi with another mobile type: Wi-Fi stays
		TestHost.network(true, TelephonyManager.NETWORK_TYPE_LTE, true);
		TestHost.connect();
		assertEquals(3, net(activity));
	}

	@Test
	public void backKeyAsksThenExits() {
		AppActivity activity = Robolectric.setupActivity(AppActivity.class);
		UpdateActivityTest.back(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(TestHost.string("exit"), UpdateActivityTest.message(dialog));
		// The process lives until yes is pressed; ShadowProcess records the kill rather than
		// performing it.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		UpdateActivityTest.yes(dialog);
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	// the SDK's exit view answers with a type: only 0 exits
	@Test
	public void backKeyShowsTheSdkExitViewWhereItHasOne() {
		TestSdk sdk = TestSdk.install();
		sdk.exitView = true;
		AppActivity activity = Robolectric.setupActivity(AppActivity.class);
		// An answer of type 1 leaves the activity running.
		sdk.callBack.exitViewOnFinish("", 1);
		assertFalse(activity.isFinishing());
		UpdateActivityTest.back(activity);
		// With an SDK exit view the activity's own exit dialog never shows.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void loadingDialogShowsAndHidesThroughTheHandler() {
		AppActivity activity = Robolectric.setupActivity(AppActivity.class);
		// Both messages go through myHandler, so they take effect only when the main looper runs.
		activity.myHandler.sendEmptyMessage(AppActivity.SHOW_LOADING);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		activity.myHandler.sendEmptyMessage(AppActivity.HIDE_LOADING);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void lifecycleIsHandedOnToTheSdks() {
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		controller.newIntent(new Intent());
		controller.get().onActivityResult(7, 0, null);
		controller.windowFocusChanged(true);
		controller.pause().stop().destroy();
		// Each tag logs in call order. The SDK gets controlFlowView true on start and false before
		// onStop, then its release on destroy.
		assertEquals("init znlGame 3kwan\nonResume\nonPause\n", TestHost.logged("TalkingData"));
		assertEquals("setDebugMode false\ninit\nonResume\nonPause\n", TestHost.logged("JPush"));
		assertEquals("controlFlowView true\nonNewIntent\nonActivityResult 7\nonWindowFocusChange\n"
				+ "controlFlowView false\nonStop\nDoRelease\n", TestHost.logged("CommonSdk"));
	}
}
