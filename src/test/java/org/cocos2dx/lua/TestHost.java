/*
 * Shared test setup. It starts or reuses a local HTTP update server on a fixed port and points the
 * app at it through the "update.url" system property. It also sends the connectivity broadcast
 * that starts update checks and sets network states. Tests wait for worker threads by idling the
 * main looper, then read logs, views and resources back for their assertions.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's part in the tests: the update server (Python's own HTTP server on 127.0.0.1:8765,
 * serving a copy of stubs/server), the connectivity broadcast and the main looper.
 */
public class TestHost {
	public static final String URL = "http://127.0.0.1:8765/";
	private static final File DIR = new File("target/update-server");

	/** Serves the shipped files, then the given name/content pairs, and points the app at it. */
	public static void serve(String... files) throws Exception {
		// Files are copied into a work directory, so the extra files a test writes never touch the
		// shipped ones.
		DIR.mkdirs();
		for (File file : new File("stubs/server").listFiles()) {
			Files.copy(file.toPath(), new File(DIR, file.getName()).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
		// The arguments alternate name and content; an odd count fails on the last name with no
		// content.
		for (int i = 0; i < files.length; i += 2) {
			Files.write(new File(DIR, files[i]).toPath(), files[i + 1].getBytes("UTF-8"));
		}
		// Set before any activity starts, so the app reads this address.
		System.setProperty("update.url", URL);
		// A server started by an earlier test stays up for the JVM; later calls only rewrite the
		// files.
		if (!answers()) {
			Process server = new ProcessBuilder("python3", "-m", "http.server", "8765",
					"--bind", "127.0.0.1", "--directory", DIR.getPath())
					.redirectErrorStream(true)
					.redirectOutput(new File("target/update-server.log")).start();
			// The server process is destroyed when the JVM shuts down.
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			await(() -> answers());
		}
	}

	/** An address on this machine where nothing listens. */
	public static String closedUrl() throws IOException {
		// Port 0 lets the OS pick a free port. The socket closes before returning, so nothing
		// listens there unless something else takes the port.
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/";
		}
	}

	private static boolean answers() {
		// A successful connect means something is listening on the port.
		try (Socket socket = new Socket("127.0.0.1", 8765)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Android's connectivity broadcast, delivered on the main looper. */
	public static void connect() {
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling delivers the broadcast to receivers on the main thread before this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper while worker threads run, until the value is there (10 s at most). */
	public static <T> T await(Supplier<T> value) {
		// 200 rounds of 50 ms make about 10 s. Null and Boolean.FALSE both count as not ready, so
		// a Supplier<Boolean> works as a condition.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T result = value.get();
			if (result != null && !Boolean.FALSE.equals(result)) {
				return result;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early with the same timeout error.
				break;
			}
		}
		throw new AssertionError("timed out");
	}

	/** Which of mobile (with its subtype) and Wi-Fi are connected. */
	public static void network(boolean mobile, int subtype, boolean wifi) {
		ConnectivityManager cm = RuntimeEnvironment.getApplication()
				.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				info(ConnectivityManager.TYPE_MOBILE, subtype, mobile));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				info(ConnectivityManager.TYPE_WIFI, 0, wifi));
	}

	/** A device without a mobile radio, on Wi-Fi. */
	public static void wifiOnly() {
		network(false, 0, true);
		// Null mobile info, unlike disconnected info, means the device has no mobile network at
		// all.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}

	private static NetworkInfo info(int type, int subtype, boolean connected) {
		// Availability is always true; only connected decides both states.
		return ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, subtype, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	/** The messages logged under the tag, one a line. */
	public static String logged(String tag) {
		StringBuilder out = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// e.g. messages "a" and "b" give "a\nb\n", and a tag with nothing logged gives "".
			out.append(item.msg).append("\n");
		}
		return out.toString();
	}

	/** The game frame that startGame() puts up, once something is on it; else null. */
	public static FrameLayout frameOf(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		View root = content.getChildAt(0);
		// Null for an empty frame, so await keeps waiting until startGame has added its overlay.
		return root instanceof FrameLayout && ((FrameLayout) root).getChildCount() > 0
				? (FrameLayout) root : null;
	}

	public static int id(String type, String name) {
		Context app = RuntimeEnvironment.getApplication();
		return app.getResources().getIdentifier(name, type, app.getPackageName());
	}

	public static String string(String name) {
		return RuntimeEnvironment.getApplication().getString(id("string", name));
	}
}
