/*
 * Drives the update flow of UpdateActivity, and of AppActivity where noted, under Robolectric.
 * Each test sets up storage, network and the served release file through TestHost, starts the
 * activity and sends connect broadcasts. It then checks the dialogs, toasts, installer intent and
 * whether the process was killed. The download and the retries finish after the calls that start
 * them, so results are awaited, or the main looper is idled, before the asserts. Tests share
 * Robolectric's latest dialog and toast count, the update.url system property and the default
 * uncaught-exception handler; the tests that change the property or the handler set them back.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
	/**
	 * Its shadow queues started activities and getNextStartedActivity takes them one at a time, so
	 * a null after the first intent proves that no second one was started.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The release file: its top-level version, platform 12's own version and its channel 0 apk,
	 * named with a folder that the download leaves out.
	 */
	static String updateJson(int version, int platformVersion, String apkUrl) {
		// updateJson(1, 2, url) gives
		// {"name":"v2/znlNew","version":1,"platforms":{"12":{"version":2,"chanleIdInfos":[{"id":0,"url":url}]}}};
		// the apk is then saved as download/znlNew.apk, without the v2 folder.
		return "{\"name\":\"v2/znlNew\",\"version\":" + version + ",\"platforms\":{\"12\":{\"version\":"
				+ platformVersion + ",\"chanleIdInfos\":[{\"id\":0,\"url\":\"" + apkUrl + "\"}]}}}";
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	static void yes(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the click handler posted to the main looper, so asserts after yes()
		// see its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void back(Activity activity) {
		// Calls onKeyDown directly with only the down event, so the activity's own back handling
		// runs without the dispatch path.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** A newer version on the server is downloaded and handed to Android's installer. */
	static Intent assertInstalled(Activity activity) throws Exception {
		// The intent appears only once the download ends, so it is awaited rather than read at
		// once.
		Intent install = TestHost.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Environment.getExternalStorageDirectory(), "download/znlNew.apk");
		assertEquals(apk.getPath(), install.getData().getPath());
		// Byte for byte against the file the test server sends for znlGame.apk.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/znlGame.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
		TextView text = activity.findViewById(TestHost.id("id", "textView1"));
		// Progress text is the downloading string followed by sizes with two decimals, for example
		// "0.52/0.52MB" at the end.
		assertTrue(text.getText().toString().matches(TestHost.string("downloading") + ".*\\.\\d\\d/.*\\.\\d\\dMB"));
		return install;
	}

	// platform 12's own version (2) wins over the top-level one (1); channel 1 is not listed: channel 0;
	// a Wi-Fi-only device; a second broadcast (a network switch) starts no second download
	@Test
	public void newerVersionIsDownloadedThenInstalled() throws Exception {
		// Mounted storage is needed for the download's target folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestHost.serve("platform_chanle_update.json", updateJson(1, 2, TestHost.URL + "znlGame.apk"));
		TestHost.wifiOnly();
		UpdateActivity activity = Robolectric.setupActivity(UpdateActivity.class);
		TestHost.connect();
		// The second broadcast stands for a network switch during the download.
		TestHost.connect();
		assertInstalled(activity);
		// After 300 ms and a drained looper, a second download would have reached the installer,
		// so a null here means only one ran.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		// Back during a download asks with downloadExit, not the loadGameExit text.
		back(activity);
		assertEquals(TestHost.string("downloadExit"), message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void failedDownloadShowsTheErrorAndKeepsRunning() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Only the apk URL points at closedUrl(), so the version check succeeds and the download
		// itself fails.
		TestHost.serve("platform_chanle_update.json", updateJson(1, 2, TestHost.closedUrl() + "znlGame.apk"));
		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Crashes on any thread are collected rather than ending the run; the list must stay
		// empty.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			UpdateActivity activity = Robolectric.setupActivity(UpdateActivity.class);
			// a frame is drawn first, as on a phone: then a view touched off the UI thread throws
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			TestHost.connect();
			String error = TestHost.string("downloadError");
			TextView text = activity.findViewById(TestHost.id("id", "textView1"));
			TestHost.await(() -> error.equals(text.getText().toString()));
			assertEquals(error, ShadowToast.getTextOfLatestToast());
			// The wait lets a late crash on another thread reach the handler before the check.
			Thread.sleep(300);
			assertEquals(Arrays.asList(), crashes);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	// the same retries in UpdateActivity and in AppActivity's UpdateManager
	@Test
	public void unreachableServerRetriesThreeTimesThenShowsTheDialog() throws Exception {
		// Makes the version check itself fail for both activities.
		System.setProperty("update.url", TestHost.closedUrl());
		for (Class<? extends Activity> type : Arrays.asList(UpdateActivity.class, AppActivity.class)) {
			// The toast count is cumulative over both passes, so the difference gives this
			// activity's toasts: 3, one per failed attempt before the dialog.
			int toasts = ShadowToast.shownToastCount();
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
			TestHost.connect();
			AlertDialog dialog = TestHost.await(() -> ShadowAlertDialog.getLatestAlertDialog());
			assertEquals(TestHost.string("getServerVersionError"), message(dialog));
			assertEquals(3, ShadowToast.shownToastCount() - toasts);
			assertNull(shadowOf(app).getNextStartedActivity());
			dialog.dismiss();
			// Clears the latest dialog so the second pass's await cannot return the first
			// activity's dialog.
			ShadowAlertDialog.reset();
			// Tears the first activity down before the second is built.
			controller.pause().stop().destroy();
		}
		System.setProperty("update.url", TestHost.URL);
	}

	// UpdateActivity's dialog only tells; AppActivity's cannot be cancelled and its button exits
	@Test
	public void noNetworkShowsTheNetworkDialog() {
		TestHost.network(false, 0, false);
		Robolectric.setupActivity(UpdateActivity.class);
		TestHost.connect();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(TestHost.string("networkError"), message(dialog));
		// UpdateActivity's dialog can be dismissed with back.
		assertTrue(shadowOf(dialog).isCancelable());
		dialog.dismiss();

		Robolectric.setupActivity(AppActivity.class);
		TestHost.connect();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(TestHost.string("networkError"), message(dialog));
		assertFalse(shadowOf(dialog).isCancelable());
		// AppActivity's positive button kills the process, which ShadowProcess records.
		yes(dialog);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void backKeyAsksWithTheLoadingTextThenExits() {
		UpdateActivity activity = Robolectric.setupActivity(UpdateActivity.class);
		// With no download running, back asks with the loadGameExit text.
		back(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(TestHost.string("loadGameExit"), message(dialog));
		yes(dialog);
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
