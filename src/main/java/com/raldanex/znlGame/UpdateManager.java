/*
 * Checks a remote JSON file for a newer version code on a worker thread and, if there is one,
 * downloads the channel's apk to external storage and opens the package installer. init must run
 * first, on the main thread, to bind the context and the screen's progress bar and text.
 * startCheck then runs getUpdateApkUrl, which reads the file through getServerInfo, and then
 * downloadApk. Every UI change is posted to a main-looper handler because the work runs off that
 * thread. apkName is set by the version check and read by the download.
 */
package com.raldanex.znlGame;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;
import org.cocos2dx.lua.UpdateActivity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏内检测更新: 和 UpdateActivity 同一个更新服务器, 同样的版本规则
 */
public class UpdateManager {
	public interface CallBack {
		void execute();
	}

	private static UpdateManager instance = null;

	private Context mContext;
	private ProgressBar loadProgressBar;
	private TextView stateTextView;
	/**
	 * Bound to the main looper, so runnables posted from the check thread touch views on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Counted from zero: attempts 0 to 3 make four reads before getServerInfo gives up.
	 */
	private int maxTryGetServerCount = 3;
	private String apkName = "";
	private Thread checkThread;
	private boolean isChecked = false;

	public static UpdateManager getInstance() {
		if (instance == null) {
			instance = new UpdateManager();
		}
		return instance;
	}

	/**
	 * view: 已显示的 znl_update 界面, 进度条和文字在下载前隐藏
	 */
	public void init(View view, Context context) {
		mContext = context;
		loadProgressBar = (ProgressBar) view.findViewById(ZnlSdkManger
				.getInstance().getIdResourceId(context, "progressBar1"));
		stateTextView = (TextView) view.findViewById(ZnlSdkManger
				.getInstance().getIdResourceId(context, "textView1"));
		loadProgressBar.setVisibility(View.INVISIBLE);
		stateTextView.setVisibility(View.INVISIBLE);
		// Both resets let a freshly shown screen check again even after an earlier answer.
		checkThread = null;
		isChecked = false;
	}

	/**
	 * 在子线程检测更新: 没有新版本时在UI线程回调, 有新版本时下载并安装.
	 * 正在检测或服务器已回答时不再检测
	 */
	public void startCheck(final CallBack callback) {
		// A running check, or an earlier answer from the server, makes this call do nothing.
		if (checkThread != null && checkThread.isAlive() || isChecked) {
			return;
		}
		checkThread = new Thread() {
			@Override
			public void run() {
				try {
					String apkUrl = getUpdateApkUrl();
					// "" means the server could not be read or no channel entry matched, so the
					// flag stays false and a later call checks again. A thrown exception skips
					// this assignment and leaves the flag as it was.
					isChecked = !"".equals(apkUrl);
					// null means the installed version is current, and the callback then runs on
					// the UI thread.
					if (apkUrl == null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.execute();
							}
						});
					} else if (apkUrl.length() > 0) {
						downloadApk(apkUrl);
					}
				} catch (Exception e) {
					// JSON, resource and meta-data failures end up here and are only logged, and
					// no callback runs.
					Log.e("update", "" + e.getMessage());
				}
			}
		};
		checkThread.start();
	}

	/**
	 * 有新版本时返回渠道的apk地址, 没有返回null, 服务器连不上返回""
	 */
	private String getUpdateApkUrl() throws Exception {
		// Both ids stay 0 unless packageInfo is "2". That value reads them from the manifest
		// meta-data and switches to the other file name.
		int chanleId = 0;
		int platformId = 0;
		String url = UpdateActivity.getUrlHead() + "platform_chanle_update_test.json";
		String packageInfo = mContext.getString(ZnlSdkManger.getInstance()
				.getStringResourceId(mContext, "packageInfo"));
		PackageManager pm = mContext.getPackageManager();
		if (packageInfo.equals("2")) {
			Bundle bundle = pm.getApplicationInfo(mContext.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			chanleId = bundle.getInt("3KWAN_ChanleId");
			platformId = bundle.getInt("3KWAN_Platform_ChanleId");
			url = UpdateActivity.getUrlHead() + "platform_chanle_update.json";
		}
		String info = getServerInfo(url);
		if (info == null) {
			return "";
		}
		JSONObject json = new JSONObject(info);
		// Only the last path segment of "name" is kept, e.g. "dl/game" gives "game.apk".
		apkName = new File(json.getString("name")).getName() + ".apk";
		int serverVersion = json.getInt("version");
		JSONObject platforms = json.getJSONObject("platforms");
		// 平台自己的版本优先
		JSONObject platform = platforms.optJSONObject(platformId + "");
		if (platform != null) {
			serverVersion = platform.getInt("version");
		}
		int versionCode = pm.getPackageInfo(mContext.getPackageName(), 0).versionCode;
		// e.g. a server version of 2 against an installed 1 goes on; a server version of 1 or 2
		// against an installed 2 returns null.
		if (serverVersion <= versionCode) {
			return null;
		}
		// 没有此平台用平台0, 没有此渠道id用渠道0
		if (platform == null) {
			platform = platforms.getJSONObject("0");
		}
		String apkUrl = "";
		JSONArray chanleIds = platform.getJSONArray("chanleIdInfos");
		// An exact id returns at once, and an entry with id 0 is kept as the fallback. For
		// chanleId 12, ids [0, 5] give the id 0 url and ids [0, 12] give the url of 12; with no
		// match the result stays "".
		for (int index = 0; index < chanleIds.length(); index++) {
			JSONObject chanle = chanleIds.getJSONObject(index);
			if (chanle.getInt("id") == chanleId) {
				return chanle.getString("url");
			} else if (chanle.getInt("id") == 0) {
				apkUrl = chanle.getString("url");
			}
		}
		return apkUrl;
	}

	/**
	 * 读取服务器的版本信息, 失败时重试, 都失败返回null
	 */
	private String getServerInfo(String url) {
		// There is no delay between attempts. Only IOException is retried; other exceptions
		// propagate to the caller.
		for (int tryCount = 0;; tryCount++) {
			try {
				InputStream is = new URL(url).openStream();
				ByteArrayBuffer baf = new ByteArrayBuffer(100);
				byte buf[] = new byte[1024];
				int numread;
				while ((numread = is.read(buf)) > 0) {
					baf.append(buf, 0, numread);
				}
				is.close();
				return new String(baf.toByteArray(), "UTF-8");
			} catch (IOException e) {
				Log.e("update", "" + e.getMessage());
				// Earlier failures show a short toast; the last one shows a dialog whose single
				// button only closes it.
				if (tryCount >= maxTryGetServerCount) {
					showServerError(true);
					return null;
				}
				showServerError(false);
			}
		}
	}

	private void showServerError(final boolean isFail) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ZnlSdkManger sdk = ZnlSdkManger.getInstance();
				int error = sdk.getStringResourceId(mContext, "getServerVersionError");
				if (!isFail) {
					Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(sdk.getStringResourceId(mContext, "networkTitle"));
				builder.setMessage(error);
				builder.setPositiveButton(sdk.getStringResourceId(mContext, "yes"), null);
				builder.show();
			}
		});
	}

	/* 下载apk到 SD卡/download 并安装 */
	private void downloadApk(String apkUrl) {
		// Without mounted storage the method returns at once and, since isChecked is already true,
		// startCheck will not check again.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "download");
		final File apkFile = new File(dir, apkName);
		try {
			// mkdir makes one level only and returns false without error when the directory
			// already exists.
			dir.mkdir();
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			// This is -1 when the server sends no length, and showDownloadState then keeps the bar
			// at 0.
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apkFile);
			byte buf[] = new byte[1024];
			int count = 0;
			int numread;
			while ((numread = is.read(buf)) > 0) {
				fos.write(buf, 0, numread);
				count += numread;
				// There is one UI post for each chunk of up to 1024 bytes.
				showDownloadState(count, length);
			}
			fos.close();
			is.close();
			// Posted after both streams are closed, so the installer opens the complete file.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apkFile),
							"application/vnd.android.package-archive");
					mContext.startActivity(intent);
				}
			});
		} catch (IOException e) {
			// A partly written file stays on disk. The error string appears both in a toast and in
			// the status text.
			Log.e("update", "" + e.getMessage());
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					int downloadError = ZnlSdkManger.getInstance()
							.getStringResourceId(mContext, "downloadError");
					Toast.makeText(mContext, downloadError, Toast.LENGTH_LONG).show();
					stateTextView.setText(downloadError);
				}
			});
		}
	}

	private void showDownloadState(final int count, final int length) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String info = mContext.getString(ZnlSdkManger.getInstance()
						.getStringResourceId(mContext, "downloading"));
				info += String.format(Locale.US, "%.2f/%.2fMB",
						count / 1048576.0, length / 1048576.0);
				stateTextView.setText(info);
				stateTextView.setVisibility(View.VISIBLE);
				loadProgressBar.setVisibility(View.VISIBLE);
				// The long arithmetic keeps count * 100 from overflowing int once count passes
				// about 21 MB. e.g. 524288 of 1048576 bytes shows "0.50/1.00MB" and progress 50.
				loadProgressBar.setProgress(length > 0 ? (int) ((long) count * 100 / length) : 0);
			}
		});
	}
}
