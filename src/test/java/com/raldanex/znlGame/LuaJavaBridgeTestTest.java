/*
 * Drives the static bridge methods that Lua calls while the game activity runs under Robolectric.
 * Their effects are checked through started intents, dialogs, toasts and messages logged per tag,
 * which TestHost reads back. Answers sent to Lua are logged under the bridge's tag as the function
 * name, a space and the argument, which is what lua() scans for. TestSdk is reset after every
 * test.
 */
package com.raldanex.znlGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;

import java.io.File;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameApplication;
import org.cocos2dx.lua.TestHost;
import org.cocos2dx.lua.TestSdk;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Lua's calls, made as Lua makes them: through the bridge's static methods, with the game running. */
@RunWith(RobolectricTestRunner.class)
public class LuaJavaBridgeTestTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// Clears what a test set on TestSdk, so the next test starts without it.
		TestSdk.reset();
	}

	private static void idle() {
		// Runs every task queued on the main looper, including the runnables the bridge posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent started() {
		// Pops the oldest started-activity intent not yet read, so successive calls step through
		// the starts in order.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** What the last call of this Lua function got, or null. */
	private static String lua(String function) {
		String value = null;
		// Later lines overwrite earlier ones, so the last call wins. e.g. "sdkLoginSuccess {...}"
		// yields "{...}", and a bare "name " yields "".
		for (String line : TestHost.logged("Cocos2dxLuaJavaBridge").split("\n")) {
			if (line.startsWith(function + " ")) {
				value = line.substring(function.length() + 1);
			}
		}
		return value;
	}

	/** The game with its loading overlay up, after the update check. */
	private static FrameLayout gameWithOverlay() throws Exception {
		// Starts or reuses the update server. The broadcast that follows starts the update check,
		// and await then waits until the frame has its overlay.
		TestHost.serve();
		AppActivity activity = Robolectric.setupActivity(AppActivity.class);
		TestHost.connect();
		return TestHost.await(() -> TestHost.frameOf(activity));
	}

	@Test
	public void numbersAndMd5() {
		assertEquals(5, LuaJavaBridgeTest.addTwoNumbers(2, 3));
		// The expected digest is written in upper-case hex.
		assertEquals("900150983CD24FB0D6963F7D28E17F72", LuaJavaBridgeTest.calcMD5("abc"));
	}

	@Test
	public void sdPathIsTheChannelFolderOnMountedStorage() {
		Robolectric.setupActivity(AppActivity.class);
		// The storage state is set after setup because getSDPath reads it on every call; "removed"
		// then gives "".
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = new File(Environment.getExternalStorageDirectory(), "kkk12");
		assertEquals(folder.getPath(), LuaJavaBridgeTest.getSDPath());
		assertTrue(folder.isDirectory());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals("", LuaJavaBridgeTest.getSDPath());
	}

	@Test
	public void foldersAreMadeOneLevelAndDeletedWhole() throws Exception {
		File root = new File(app.getCacheDir(), "lua");
		// A nested path whose parent is missing reports false and is not created, while the single
		// missing level "lua" is created and reports true. deleteFolder then removes it with its
		// subfolders and file.
		assertFalse(LuaJavaBridgeTest.isFolderExists(new File(root, "a/b").getPath()));
		assertTrue(LuaJavaBridgeTest.isFolderExists(root.getPath()));
		assertTrue(new File(root, "a/b").mkdirs());
		assertTrue(new File(root, "a/b/c.txt").createNewFile());
		assertTrue(LuaJavaBridgeTest.deleteFolder(root.getPath()));
		assertFalse(root.exists());
	}

	@Test
	public void urlsAndRestartsStartActivities() {
		Robolectric.setupActivity(AppActivity.class);
		assertTrue(LuaJavaBridgeTest.openURL("http://127.0.0.1/news"));
		Intent browser = started();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1/news", browser.getDataString());
		// updateApp, onNativeCrashed and restartApplication each start the game activity once,
		// which gives three intents after the browser one.
		assertTrue(LuaJavaBridgeTest.updateApp());
		LuaJavaBridgeTest.onNativeCrashed();
		LuaJavaBridgeTest.restartApplication("");
		for (int i = 0; i < 3; i++) {
			assertEquals(AppActivity.class.getName(), started().getComponent().getClassName());
		}
	}

	@Test
	public void loadGameCompleteRemovesTheOverlayAndStopsUpdateChecks() throws Exception {
		FrameLayout frame = gameWithOverlay();
		assertTrue(LuaJavaBridgeTest.loadGameComplete());
		idle();
		// The overlay is gone. A further broadcast, with 300 ms for any new check to run, must not
		// bring it back.
		assertEquals(0, frame.getChildCount());
		TestHost.connect();
		Thread.sleep(300);
		idle();
		assertEquals(0, frame.getChildCount());
	}

	// a last key without its value is dropped; fewer than three parts are refused
	@Test
	public void talkingDataEvents() {
		Robolectric.setupActivity(AppActivity.class);
		assertTrue(LuaJavaBridgeTest.onEventTCAgent("buy#shop#item#sword#count"));
		// The first two logged lines come from the activity's start. The third is the event: id
		// "buy", label "shop", "item" mapped to "sword", and the unpaired "count" dropped.
		assertEquals("onEvent buy shop {item=sword}\n", TestHost.logged("TalkingData").split("\n", 3)[2]);
		assertFalse(LuaJavaBridgeTest.onEventTCAgent("buy#shop"));
	}

	@Test
	public void shareGoesThroughTheChooser() {
		Robolectric.setupActivity(AppActivity.class);
		assertTrue(LuaJavaBridgeTest.shardApp("come and play"));
		idle();
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("come and play", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void loginShowsLoadingThenTellsLua() throws Exception {
		FrameLayout frame = gameWithOverlay();
		assertTrue(LuaJavaBridgeTest.showLoginView());
		// Running one task shows the loading dialog before the rest of the login runs in idle().
		shadowOf(Looper.getMainLooper()).runOneTask();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		idle();
		assertFalse(loading.isShowing());
		assertEquals("账号登录成功，请开始游戏！", ShadowToast.getTextOfLatestToast());
		// The user JSON passed to Lua carries the platform channel id and a non-empty user id, and
		// the overlay has been removed.
		JSONObject user = new JSONObject(lua("sdkLoginSuccess"));
		assertEquals(12, user.getInt("platformChanleId"));
		assertTrue(user.getString("userId").length() > 0);
		assertEquals(0, frame.getChildCount());
	}

	// statuses 0 and 3 go to Lua, 1 and 4 hide the loading dialog, others do nothing
	@Test
	public void accountSwitchAnswers() {
		TestSdk sdk = TestSdk.install();
		AppActivity activity = Robolectric.setupActivity(AppActivity.class);
		// showReLogionView tells Lua to log out with an empty argument and shows the loading
		// dialog.
		assertTrue(LuaJavaBridgeTest.showReLogionView());
		idle();
		assertEquals("", lua("onGameLogoutHandler"));
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		for (int status : new int[] {2, 1, 4}) {
			// Showing the dialog again before each status means that status 2 leaves it up while 1
			// and 4 hide it.
			activity.showLoading();
			sdk.callBack.ReloginOnFinish("", status);
			idle();
			assertEquals(status == 2, loading.isShowing());
		}
		// Clearing the logs makes the following lua() read only what status 3 sent.
		ShadowLog.clear();
		sdk.callBack.ReloginOnFinish("", 3);
		idle();
		assertEquals("", lua("onGameLogoutHandler"));
	}

	@Test
	public void logOutReachesTheSdk() {
		Robolectric.setupActivity(AppActivity.class);
		assertTrue(LuaJavaBridgeTest.sdkLogOut());
		idle();
		assertTrue(TestHost.logged("CommonSdk").contains("logOut\n"));
	}

	/**
	 * org.json parses this leniently: unquoted keys and single-quoted values read as usual.
	 */
	private static final String ORDER = "{amount:6,serverId:'s1',roleId:'r1',roleName:'Ann',rate:10,"
			+ "productName:'gems',serverName:'one',callBackInfo:'cb-7',productId:'p6',callbackURL:'u',"
			+ "lastMoney:'0',roleLevel:'3',sociaty:'guild',vipLevel:'1'}";

	@Test
	public void chargeAnswerGoesToLua() throws Exception {
		Robolectric.setupActivity(AppActivity.class);
		// Renaming vipLevel drops a field the bridge needs: the call still returns true but no
		// answer reaches Lua.
		assertTrue(LuaJavaBridgeTest.showChargeView(ORDER.replace("vipLevel", "vip")));
		idle();
		assertNull(lua("sdkChargeOnFinish"));
		assertTrue(LuaJavaBridgeTest.showChargeView(ORDER));
		idle();
		JSONObject answer = new JSONObject(lua("sdkChargeOnFinish"));
		assertEquals("p6", answer.getString("productId"));
		assertEquals(6, answer.getInt("amount"));
		assertEquals("cb-7", answer.getString("callBackInfo"));
	}

	@Test
	public void phoneInfoComesFromTheApplicationElseNow() throws Exception {
		Robolectric.setupActivity(AppActivity.class);
		JSONObject info = new JSONObject(LuaJavaBridgeTest.getPhoneInfo());
		// With no stored info the bridge builds it now. "net" 4 is added in both cases, including
		// on top of the stored object.
		assertEquals(1, info.getInt("versionCode"));
		assertEquals(4, info.getInt("net"));
		GameApplication.getInstance().phoneInfoJson = new JSONObject("{model:'from update'}");
		info = new JSONObject(LuaJavaBridgeTest.getPhoneInfo());
		assertEquals("from update", info.getString("model"));
		assertEquals(4, info.getInt("net"));
	}

	private static final String ROLE = "{roleId:'r1',roleName:'Ann',roleLevel:'3',serverId:'s1',"
			+ "serverName:'one',vipLevel:'1',userMoney:'50'}";

	@Test
	public void roleDataGoesToTheSdk() {
		Robolectric.setupActivity(AppActivity.class);
		// Without userMoney the call returns false, and the SDK log holds only the controlFlowView
		// line from startup.
		assertFalse(LuaJavaBridgeTest.initSDKExtendData(ROLE.replace("userMoney", "money")));
		idle();
		assertEquals("", TestHost.logged("CommonSdk").replace("controlFlowView true\n", ""));
		assertTrue(LuaJavaBridgeTest.initSDKExtendData(ROLE));
		assertTrue(LuaJavaBridgeTest.sendSDKExtendDataRoleCreate(ROLE));
		// Only the level changes to 4, which the level-up log line shows.
		assertTrue(LuaJavaBridgeTest.sendSDKExtendDataRoleLevelUp(ROLE.replace("'3'", "'4'")));
		idle();
		assertEquals("controlFlowView true\n"
				+ "sendExtendData role r1 Ann level 3 server s1\n"
				+ "sendExtendDataRoleCreate role r1 Ann level 3 server s1\n"
				+ "sendExtendDataRoleLevelUpdate role r1 Ann level 4 server s1\n",
				TestHost.logged("CommonSdk"));
	}
}
