/*
 * Runs a startup screen that checks a JSON manifest on a server for a newer APK version. If one
 * exists, it downloads the APK and hands it to the package installer; otherwise it starts
 * AppActivity once phone info has also been gathered. onCreate reads the platform and channel ids,
 * then registers a connectivity receiver, and each connected broadcast can start CheckUpdateThread
 * and GetPhoneInfoThread. The worker threads fill shared fields (serverVersion, platformInfos,
 * progress, phoneInfoJson) and post message codes to mHandler, which does all view and dialog
 * work. The game starts only when both isCheckUpdate and isGetPhoneInfo are true, so whichever
 * worker finishes last triggers the launch.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raldanex.znlGame.ZnlSdkManger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateActivity extends Activity {
	/**
	 * Message codes handled by mHandler; the worker threads only post these codes and leave views
	 * to the handler.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_ERROR = 3;
	private static final int GET_PHONE_INFO_FINISH = 4;
	private static final int LANUCH_GAME = 5;
	private static final int SHOW_DOWNLOADDIALOG = 6;
	private static final int GET_VERSION_CODE = 7;
	private static final int GET_PHONE_INFO = 8;
	private static final int GET_SERVER_VERSION_ERROR = 9;
	private static final int GET_SERVER_VERSION_FAIL = 10;

	/* 下载包安装路径 */
	private String mSavePath;

	/**
	 * Filled by GetPhoneInfoThread and copied into GameApplication when GET_PHONE_INFO_FINISH is
	 * handled.
	 */
	private JSONObject phoneInfoJson;

	/**
	 * Set from the manifest, replaced by the entry for curPlatformId when one is listed, and reset
	 * to 0 when parsing fails, so isUpdate then reports no update.
	 */
	private int serverVersion;

	private ProgressBar loadProgressBar;
	private TextView stateTextView;
	/**
	 * Percentage from 0 to 100, written on the download thread and read on the main thread by
	 * renderDownloadState.
	 */
	private int progress;
	/**
	 * Checked by the download loop after each written chunk; when true, the loop ends without
	 * posting DOWNLOAD_FINISH.
	 */
	private boolean cancelUpdate = false;
	/**
	 * Built from the manifest "name" field, keeping only its last path segment plus ".apk", so
	 * "dir/game" becomes "game.apk".
	 */
	private String apkName = "";
	/**
	 * Read from application meta-data in onCreate and forced to 0 in test builds; it picks the URL
	 * inside a platform's channel map.
	 */
	private int curChaneId = 0;
	private int curPlatformId = 0;
	private int curDowningSize = 0;
	private int apkSize = 0;
	/**
	 * Evaluated while the activity is constructed, so the update.url system property must already
	 * be set by then.
	 */
	private String urlHead = getUrlHead();
	private Context mContext;
	private DownloadApkThread downloadApkThread;
	private CheckUpdateThread checkUpdateThread;
	/**
	 * Maps platform id to a map of channel id to APK URL; filled by getServerVersion and read by
	 * DownloadApkThread.
	 */
	private SparseArray<SparseArray<String>> platformInfos;
	private SparseIntArray platformVersion;
	/**
	 * Both this flag and isCheckUpdate must be true before LANUCH_GAME starts the game.
	 */
	private boolean isGetPhoneInfo = false;
	private boolean isCheckUpdate = false;
	private boolean isTest = false;
	/**
	 * Set by the first DOWNLOAD message; it only changes the text of the back-key dialog.
	 */
	private boolean isLoading = false;

	/**
	 * Counts retries in getServerInfo and is never reset, so the retry limit covers the whole life
	 * of this activity, across all connectivity events.
	 */
	private int curTryGetServerCount = 0;
	private int maxTryGetServerCount = 3;
	private BroadcastReceiver connectionReceiver;
	/**
	 * Set by isUpdate. While false, CheckUpdateThread neither downloads nor launches, and the
	 * connectivity receiver may start another check.
	 */
	private boolean isGetServerVerionSucc = false;

	/**
	 * Created during construction on the main thread, so every case below runs there and may touch
	 * views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD: // 正在下载
				isLoading = true;
				renderDownloadState();
				break;
			case DOWNLOAD_FINISH: // 下载结束
				installApk();
				break;
			case DOWNLOAD_ERROR:
				int downloadError = ZnlSdkManger.getInstance()
						.getStringResourceId(mContext, "downloadError");
				Toast.makeText(mContext, downloadError, Toast.LENGTH_LONG)
						.show();
				stateTextView.setText(downloadError);
				break;
			case GET_PHONE_INFO_FINISH:
				isGetPhoneInfo = true;
				// Publishes the device info app-wide before any launch, so it is in place when
				// AppActivity starts.
				GameApplication.getInstance().phoneInfoJson = phoneInfoJson;
				// Launches only if the update check has already set isCheckUpdate; otherwise the
				// check's own LANUCH_GAME message does it later.
				mHandler.sendEmptyMessage(LANUCH_GAME);
				break;
			case LANUCH_GAME:
				// Clearing isCheckUpdate after launching stops a later LANUCH_GAME message from
				// starting AppActivity a second time.
				if (isCheckUpdate && isGetPhoneInfo) {
					launchGame();
					isCheckUpdate = false;
				}
				break;
			case SHOW_DOWNLOADDIALOG:
				showStateView();
				showDownloadDialog();
				break;
			case GET_VERSION_CODE:
				int getServerVersion = ZnlSdkManger.getInstance()
						.getStringResourceId(mContext, "getServerVersion");
				stateTextView.setText(getServerVersion);
				break;
			case GET_PHONE_INFO:
				int getPhoneInfo = ZnlSdkManger.getInstance()
						.getStringResourceId(mContext, "getPhoneInfo");
				stateTextView.setText(getPhoneInfo);
				break;
			case GET_SERVER_VERSION_ERROR:
				getServerVerionError();
				break;
			case GET_SERVER_VERSION_FAIL:
				getServerVersionFail();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 更新服务器地址: 系统属性 update.url, 没有时用默认地址
	 */
	public static String getUrlHead() {
		// getServerInfo appends a manifest file name to this base, so the result must end with a
		// slash.
		return System.getProperty("update.url",
				"http://203.0.113.10/AdminCenter/api/apkVersion/");
	}

	/**
	 * Shown as a toast for each failed fetch that will still be retried.
	 */
	private void getServerVerionError() {
		int getServerVersionError = ZnlSdkManger.getInstance()
				.getStringResourceId(mContext, "getServerVersionError");
		Toast.makeText(mContext, getServerVersionError, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Shown once the retry limit is used up; the button has no listener, so the user stays on this
	 * screen.
	 */
	private void getServerVersionFail() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		int networkTitle = ZnlSdkManger.getInstance().getStringResourceId(
				mContext, "networkTitle");
		int networkError = ZnlSdkManger.getInstance().getStringResourceId(
				mContext, "getServerVersionError");
		int yes = ZnlSdkManger.getInstance().getStringResourceId(mContext,
				"yes");
		builder.setTitle(networkTitle);
		builder.setMessage(networkError);
		builder.setPositiveButton(yes, null);
		builder.show();
	}

	// 更新
	private boolean isUpdate() {
		// 0 if the package lookup fails, in which case any positive server version counts as
		// newer.
		int versionCode = getVersionCode();
		// Posted before the blocking network call so the status text appears while the user waits.
		mHandler.sendEmptyMessage(GET_VERSION_CODE);
		isGetServerVerionSucc = getServerVersion();
		// Example: installed versionCode 5 and serverVersion 6 gives true; after a failed parse
		// serverVersion is 0, so the result is false.
		return serverVersion > versionCode;
	}

	private int getVersionCode() {
		int versionCode = 0;
		try {
			String packageName = getPackageName();
			// 获取packagemanager的实例
			PackageManager packageManager = getPackageManager();
			// getPackageName()是你当前类的包名，0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(packageName,
					0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	/**
	 * Returns false on any exception, including an empty response or a missing key. The fields
	 * already written stay filled, but serverVersion is zeroed.
	 */
	private boolean getServerVersion() {
		boolean flag;
		String info = getServerInfo();
		try {
			/*
			 * { "name":"all", "version":2, "platforms":{ "0":{
			 * "version":2,"chanleIdInfos":[ {"id":0,"url":"..." } ] }, "2":{
			 * "version":2,"chanleIdInfos":[ {"id":0,"url":"..." } ] } } }
			 */
			JSONObject json = new JSONObject(info);
			serverVersion = json.getInt("version");
			apkName = new File(json.getString("name")).getName() + ".apk";

			JSONObject platforms = json.getJSONObject("platforms");
			// Platform keys are object names holding integers as text; a non-numeric key throws
			// and fails the whole parse.
			JSONArray names = platforms.names();
			int nameLen = names.length();
			for (int nameIndex = 0; nameIndex < nameLen; nameIndex++) {
				int platId = Integer.parseInt(names.getString(nameIndex));
				JSONObject platform = platforms.getJSONObject(platId + "");
				int version = platform.getInt("version");

				platformVersion.put(platId, version);
				// Example: top-level version 2, platform "3" with version 4, and curPlatformId 3
				// give serverVersion 4; other platforms leave the top-level value.
				if (platId == curPlatformId) {
					serverVersion = version;
				}
				JSONArray chanleIds = platform.getJSONArray("chanleIdInfos");
				SparseArray<String> chanleIdInfos = new SparseArray<String>();
				int len = chanleIds.length();
				for (int index = 0; index < len; index++) {
					JSONObject jsonObject = chanleIds.getJSONObject(index);
					int id = jsonObject.getInt("id");
					String url = jsonObject.getString("url");
					// A repeated channel id replaces the earlier entry, so the last url wins.
					chanleIdInfos.put(id, url);
				}
				platformInfos.put(platId, chanleIdInfos);
			}
			flag = true;
		} catch (Exception e) {
			flag = false;
			serverVersion = 0;
			Log.e("update", e.getMessage());
		}
		return flag;
	}

	/**
	 * Returns the manifest as UTF-8 text, or "" once every retry has failed.
	 */
	private String getServerInfo() {
		String myString = "";
		try {
			// Test builds (isTest) read a separate _test manifest from the same base URL.
			String url = urlHead + "platform_chanle_update.json";
			if (isTest)
				url = urlHead + "platform_chanle_update_test.json";
			URL uri = new URL(url);
			/* 取得连接 */
			URLConnection ucon = uri.openConnection();
			/*
			 * InputStream 取得URL的指定资源的字节流
			 */
			InputStream is = ucon.getInputStream();

			BufferedInputStream bis = new BufferedInputStream(is);
			/*
			 * ByteArrayBuffer 类是缓冲区，会在数据接受的时候不停的扩大容量
			 */
			ByteArrayBuffer baf = new ByteArrayBuffer(100);
			int current = 0;

			// Reads one byte at a time through the buffered stream into a buffer that grows as
			// needed.
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			bis.close();
			/* 将BAOS字符编码转换成字符串 */
			myString = new String(baf.toByteArray(), "UTF-8");
		} catch (Exception e) {
			Log.e("update", e.getMessage());
			// Retries by calling itself, posting a toast each time. With maxTryGetServerCount 3,
			// up to four requests are made before the failure dialog is posted and "" is returned.
			if (curTryGetServerCount < maxTryGetServerCount) {
				curTryGetServerCount++;
				mHandler.sendEmptyMessage(GET_SERVER_VERSION_ERROR);
				myString = getServerInfo();
			} else {
				mHandler.sendEmptyMessage(GET_SERVER_VERSION_FAIL);
			}
		}
		return myString;
	}

	/**
	 * Starts the download at once, with no confirmation step.
	 */
	private void showDownloadDialog() {
		downloadApk();
	}

	/* 下载apk文件 */
	private void downloadApk() {
		// 启动新线程下载软件
		downloadApkThread = new DownloadApkThread();
		downloadApkThread.start();
	}

	/**
	 * Runs the blocking version check off the main thread.
	 */
	private class CheckUpdateThread extends Thread {
		@Override
		public void run() {
			boolean isUpdate = isUpdate();
			// On a failed fetch nothing happens here; getServerInfo already told the user, and a
			// later connected broadcast can start a new check.
			if (isGetServerVerionSucc) {
				if (isUpdate) {
					mHandler.sendEmptyMessage(SHOW_DOWNLOADDIALOG);
				} else {
					// The flag is set before posting so the handler sees it when LANUCH_GAME
					// arrives.
					isCheckUpdate = true;
					mHandler.sendEmptyMessage(LANUCH_GAME);
				}
			}
		}
	}

	private void checkUpdate() {
		checkUpdateThread = new CheckUpdateThread();
		checkUpdateThread.start();
	}
	
	/**
	 * Streams the APK to the download folder on external storage and posts progress for each
	 * chunk; it does nothing when that storage is not mounted.
	 */
	private class DownloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				// 判断SD卡是否存在，并且是否具有读写权限
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 获得存储卡的路径
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					mSavePath = sdpath + "download";
					SparseArray<String> chanleIdInfos = platformInfos
							.get(curPlatformId);
					URL url;
					// Uses platform 0's channels when the current platform is missing from the
					// manifest.
					if (chanleIdInfos == null)
						chanleIdInfos = platformInfos.get(0);
					// An unknown channel id falls back to channel 0. Example: map {0: a, 7: b}
					// with curChaneId 5 picks a.
					if (chanleIdInfos.indexOfKey(curChaneId) > -1) {
						url = new URL(chanleIdInfos.get(curChaneId));
					} else {
						url = new URL(chanleIdInfos.get(0));
					}
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// Kept for the "current/total MB" status text.
					apkSize = length;
					// 创建输入流
					InputStream is = conn.getInputStream();

					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						// mkdir creates only the last directory level.
						file.mkdir();
					}
					File apkFile = new File(mSavePath, apkName);
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						int numread = is.read(buf);
						count += numread;
						// 计算进度条位置
						progress = (int) (((float) count / length) * 100);
						curDowningSize = count;
						// 更新进度
						mHandler.sendEmptyMessage(DOWNLOAD);
						// A read of -1 (end of stream) or 0 ends the loop and starts installation
						// through the handler.
						if (numread <= 0) {
							// 下载完成
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 点击取消就停止下载.
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
				Log.e("update", e.getMessage());
			} catch (IOException e) {
				mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
				Log.e("update", e.getMessage());
			}
		}
	}

	private class GetPhoneInfoThread extends Thread {
		@Override
		public void run() {
			// Status text is posted first so the user sees it while the info is fetched.
			mHandler.sendEmptyMessage(GET_PHONE_INFO);
			phoneInfoJson = ZnlSdkManger.getInstance().getPhoneInfoJson(
					mContext);
			mHandler.sendEmptyMessage(GET_PHONE_INFO_FINISH);
		}
	}

	private void getPhoneInfo() {
		GetPhoneInfoThread thread = new GetPhoneInfoThread();
		thread.start();
	}

	/**
	 * Converts bytes to megabytes with two decimals: 1572864 gives "1.50". The ".00" pattern drops
	 * the leading zero, so 524288 gives ".50".
	 */
	private String getMSize(int b) {
		double result = (double) b / 1024 / 1024;
		DecimalFormat decimalFormat = new DecimalFormat(".00");
		String p = decimalFormat.format(result);
		return p;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the screen on during the check and the download.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		overridePendingTransition(0, 0);

		super.onCreate(savedInstanceState);
		
					// Registered with the application so GameApplication.exit can close it.
					GameApplication.getInstance().addActivity(this);

					mContext = this;
					// Created before the receiver is registered, because a check started by the
					// receiver writes into them.
					platformInfos = new SparseArray<SparseArray<String>>();
					platformVersion = new SparseIntArray();

					int znl_update = ZnlSdkManger.getInstance()
							.getLayoutResourceId(mContext, "znl_update");
					LayoutInflater inflater = LayoutInflater.from(this);
					View view = inflater.inflate(znl_update, null);
					setContentView(view);

					int progressBar1Id = ZnlSdkManger.getInstance()
							.getIdResourceId(mContext, "progressBar1");
					loadProgressBar = (ProgressBar) view
							.findViewById(progressBar1Id);
					loadProgressBar.setProgress(0);

					int textView1Id = ZnlSdkManger.getInstance().getIdResourceId(mContext,
							"textView1");
					stateTextView = (TextView) view.findViewById(textView1Id);
					// The status text and progress bar stay hidden until SHOW_DOWNLOADDIALOG makes
					// them visible.
					hideStateView();
					int imageView1Id = ZnlSdkManger.getInstance().getIdResourceId(
							mContext, "imageView1");
					ImageView imageView = (ImageView) view
							.findViewById(imageView1Id);
					ZnlSdkManger.getInstance().showImageViewAnimation(imageView, 100);

					PackageManager packageManager = getPackageManager();
					try {
						ApplicationInfo applicationInfo = packageManager
								.getApplicationInfo(this.getPackageName(),
										PackageManager.GET_META_DATA);
						Bundle bundle = applicationInfo.metaData;
						// Missing keys read as 0; if the lookup throws, both ids keep their
						// default of 0.
						curChaneId = bundle.getInt("3KWAN_ChanleId");
						curPlatformId = bundle.getInt("3KWAN_Platform_ChanleId");
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					int packageInfoId = ZnlSdkManger.getInstance().getStringResourceId(
							mContext, "packageInfo");
					String packageInfo = getString(packageInfoId);
					// A packageInfo string resource other than "2" marks a test build, which uses
					// the test manifest and forces platform and channel 0.
					if (!packageInfo.equals("2")) {
						isTest = true;
						curChaneId = 0;
						curPlatformId = 0;
					} else {
						isTest = false;
					}
					// The check and the phone-info fetch start only from this receiver, never
					// directly from onCreate.
					connectionReceiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							// 获得网络连接服务
							ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
							// 获取移动网络与WIFI网络连接状态
							NetworkInfo mobNetInfo = connMgr
									.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
							NetworkInfo wifiNetInfo = connMgr
									.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
							if ((mobNetInfo != null && mobNetInfo.isConnected())
									|| (wifiNetInfo != null && wifiNetInfo.isConnected())) {
								// 正在检测或已取得服务器版本时不再检测
								if (checkUpdateThread == null || !checkUpdateThread.isAlive()
										&& !isGetServerVerionSucc) {
									checkUpdate();
									getPhoneInfo();
								}
							} else {
								// When offline, a dialog is shown and the check waits for the next
								// connected broadcast.
								Log.i("TAG", "unconnect");
								AlertDialog.Builder builder = new AlertDialog.Builder(
										UpdateActivity.this);

								int networkTitle = ZnlSdkManger.getInstance()
										.getStringResourceId(mContext, "networkTitle");
								int networkError = ZnlSdkManger.getInstance()
										.getStringResourceId(mContext, "networkError");
								int yes = ZnlSdkManger.getInstance()
										.getStringResourceId(mContext, "yes");
								builder.setTitle(networkTitle);
								builder.setMessage(networkError);
								builder.setPositiveButton(yes, null);
								builder.show();
							}

						}
					};
					IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
					// Unregistered in onDestroy.
					registerReceiver(connectionReceiver, intentFilter);
				}
	private void hideStateView() {
		stateTextView.setVisibility(View.INVISIBLE);
		loadProgressBar.setVisibility(View.INVISIBLE);
	}

	private void showStateView() {
		stateTextView.setVisibility(View.VISIBLE);
		loadProgressBar.setVisibility(View.VISIBLE);
	}

	private void launchGame() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// This activity finishes in onStop once AppActivity covers it.
		intent.setClass(UpdateActivity.this, AppActivity.class);
		UpdateActivity.this.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		if(connectionReceiver != null){
			unregisterReceiver(connectionReceiver);
		}
		super.onDestroy();
		Log.e("update", "onDestroy");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishes whenever the activity stops being visible, for example behind AppActivity or
		// the installer.
		this.finish();
	}

	/**
	 * Back shows a confirmation dialog whose text depends on whether a download has started; "yes"
	 * exits the whole app.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					UpdateActivity.this);
			int systemTitle = ZnlSdkManger.getInstance().getStringResourceId(mContext,
					"systemTitle");
			builder.setTitle(systemTitle);
			if (isLoading) {
				int downloadExit = ZnlSdkManger.getInstance().getStringResourceId(
						mContext, "downloadExit");
				builder.setMessage(downloadExit);
			} else {
				int loadGameExit = ZnlSdkManger.getInstance().getStringResourceId(
						mContext, "loadGameExit");
				builder.setMessage(loadGameExit);
			}
			int yes = ZnlSdkManger.getInstance().getStringResourceId(mContext, "yes");
			builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					UpdateActivity.this.exitApp();
				}

			});
			int no = ZnlSdkManger.getInstance().getStringResourceId(mContext, "no");
			builder.setNegativeButton(no, null);
			builder.show();

			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void exitApp() {
		GameApplication.getInstance().exit();
	}

	private void renderDownloadState() {
		// Redraws only when the percentage changes, so the many messages sent per chunk update the
		// view about once per percent.
		if (loadProgressBar.getProgress() != progress) {
			int downloading = ZnlSdkManger.getInstance().getStringResourceId(
					mContext, "downloading");
			String info = getString(downloading);
			String curSize = getMSize(curDowningSize);
			String maxSize = getMSize(apkSize);
			// Example: the "downloading" text followed by "1.50/12.00MB".
			info += curSize + "/" + maxSize + "MB";
			stateTextView.setText(info);
			loadProgressBar.setProgress(progress);
		}
	}

	private void installApk() {
		File apkfile = new File(mSavePath, apkName);
		// Returns quietly when no file exists, for example when storage was not mounted.
		if (!apkfile.exists()) {
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		startActivity(i);
	}

}
