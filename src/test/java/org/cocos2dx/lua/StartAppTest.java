/*
 * Runs the app's start end to end. It checks that the launcher is UpdateActivity, lets it query
 * the local update server, then starts AppActivity with the intent the launcher sent. Log output
 * is echoed to stdout, and each screen's view tree is printed with ids, text, progress and hidden
 * or animated state.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start on its host, as the README's start command runs it: the launcher, the update
 * check against the update server, then the game. It prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@After
	public void tearDown() {
		// Stops echoing logs so that later tests in the same JVM stay quiet.
		ShadowLog.stream = null;
	}

	@Test
	public void launcherChecksTheServerThenStartsTheGame() throws Exception {
		ShadowLog.stream = System.out;
		TestHost.serve();
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof GameApplication);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(UpdateActivity.class.getName(), launch.getComponent().getClassName());

		ActivityController<UpdateActivity> launcher = Robolectric.buildActivity(UpdateActivity.class, launch).setup();
		UpdateActivity update = launcher.get();
		show(update);
		View image = update.findViewById(TestHost.id("id", "imageView1"));
		// While it checks, the launcher spins its image with 100 repeats.
		assertEquals(100, shadowOf(image).getAnimations().get(0).getRepeatCount());

		// a second broadcast (a network switch) starts no second check
		TestHost.connect();
		TestHost.connect();
		// The check's result starts the game activity. settle then waits out any second check, and
		// no further start may appear.
		Intent next = TestHost.await(() -> shadowOf(app).getNextStartedActivity());
		assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
		settle();
		assertNull(shadowOf(app).getNextStartedActivity());
		// The launcher stored the phone info in the application before starting the game.
		assertTrue(GameApplication.getInstance().phoneInfoJson.has("versionCode"));
		launcher.pause().stop().destroy();

		AppActivity game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
		show(game);
		TestHost.connect();
		TestHost.connect();
		// startGame() puts up the game frame, with the loading overlay on it, once
		ViewGroup frame = TestHost.await(() -> TestHost.frameOf(game));
		settle();
		// One child means the overlay was added once despite two broadcasts; its image repeats 3
		// times.
		assertEquals(1, frame.getChildCount());
		assertEquals(3, shadowOf((View) frame.findViewById(TestHost.id("id", "imageView1")))
				.getAnimations().get(0).getRepeatCount());
		show(game);
	}

	/** Lets worker threads that are still running finish, and their messages run. */
	private static void settle() throws InterruptedException {
		// Waits a fixed 300 ms, then runs whatever those threads posted to the main looper.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Prints the activity and what its screen shows. */
	private static void show(Activity activity) {
		StringBuilder out = new StringBuilder("[app] " + activity.getClass().getSimpleName() + " shows:");
		describe(activity.findViewById(android.R.id.content), out, "  ");
		System.out.println(out);
	}

	private static void describe(View view, StringBuilder out, String indent) {
		out.append("\n").append(indent).append(view.getClass().getSimpleName());
		// Only ids in the app's package (top byte 0x7f) are named, so framework ids such as
		// android.R.id.content are not looked up.
		if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
			out.append(" ").append(view.getResources().getResourceEntryName(view.getId()));
		}
		if (view.getVisibility() != View.VISIBLE) {
			out.append(" (hidden)");
		}
		if (view instanceof TextView) {
			out.append(" \"").append(((TextView) view).getText()).append("\"");
		}
		if (view instanceof ProgressBar) {
			// Prints the bar's raw progress with a percent sign.
			out.append(" ").append(((ProgressBar) view).getProgress()).append("%");
		}
		if (!shadowOf(view).getAnimations().isEmpty()) {
			out.append(" (animated)");
		}
		// Walks the tree depth first, indenting each level of children two more spaces.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), out, indent + "  ");
			}
		}
	}
}
