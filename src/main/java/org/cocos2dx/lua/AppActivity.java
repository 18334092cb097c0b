/*
 * Runs the Lua game on Android and connects it to a login and payment SDK manager. Other code
 * posts message codes to myHandler, which opens the manager's login, logout, charge and
 * extend-data views. The manager's callbacks send results back into Lua as global function calls
 * on the GL thread. onCreate shows an update layout, starts the analytics and push libraries, sets
 * up the SDK and registers a connectivity receiver that starts the update check.
 * isLoadGameComplete and loadView are shared across these steps: a successful login or
 * LOAD_GAME_COMPLETE removes the loading overlay and stops any later checks.
 */
package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.draritro.commonsdk.CommonSdkManger;
import cn.draritro.commonsdk.api.CommonSdkCallBack;
import cn.draritro.commonsdk.entry.CommonSdkChargeInfo;
import cn.draritro.commonsdk.entry.CommonSdkExtendData;
import cn.draritro.commonsdk.entry.CommonSdkInitInfo;

import com.raldanex.znlGame.LuaJavaBridgeTest;
import com.raldanex.znlGame.UpdateManager;
import com.raldanex.znlGame.ZnlSdkManger;
import com.tendcloud.tenddata.TalkingDataGA;
import com.testin.agent.TestinAgent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity {
	/**
	 * Message codes for myHandler's what field: 1–7 call the SDK manager and 10–12 control the
	 * loading dialog and overlay. Each value must stay distinct because handleMessage switches on
	 * them.
	 */
	public static final int SHOW_LOGIN = 1;
	public static final int SHOW_RE_LOGIN = 2;
	public static final int SDK_LOGOUT = 3;
	public static final int SHOW_CHARGE_VIEW = 4;
	public static final int SEND_EXTEND_DATA = 5;
	public static final int SEND_EXTEND_DATA_ROLE_CREATE = 6;
	public static final int SEND_EXTEND_DATA_ROLE_LEVELUP = 7;

	public static final int SHOW_LOADING = 10; // 显示加载框
	public static final int HIDE_LOADING = 11; // 隐藏加载框

	public static final int LOAD_GAME_COMPLETE = 12; // 加载游戏完成

	/**
	 * Set in onCreate, so getInstance returns null before the first onCreate; the SDK callbacks
	 * reach runOnGLThread and exitApp through it.
	 */
	private static AppActivity self = null;

	private Context mContext;
	private View loadView;
	/**
	 * Set to true only by onLoadGameComplete. Once true, the update callback adds no overlay and
	 * the receiver starts no more update checks.
	 */
	private boolean isLoadGameComplete = false;
	/**
	 * Assigned in onCreate before initCommonSdkInitInfo uses it; the lifecycle and key methods
	 * below call it directly, so they depend on onCreate having run.
	 */
	private CommonSdkManger manger;
	/**
	 * Created lazily by showLoading and then reused; hideLoading only dismisses it and keeps the
	 * reference.
	 */
	private ProgressDialog proDialog;
	private BroadcastReceiver connectionReceiver;
	/**
	 * Network kind reported by getSelfPhoneInfo; it starts at 4. The receiver sets 3 for Wi-Fi and
	 * then, for mobile, 1 for GPRS, CDMA or EDGE and 2 for EVDO_A. When both links are up, a known
	 * mobile subtype overwrites the 3. Other subtypes leave the value as it was.
	 */
	private int net = 4;
	
	/**
	 * Filled by getSelfPhoneInfo, which adds the net key before serialising it.
	 */
	private JSONObject phoneInfoJson; // 手机信息json

	public static AppActivity getInstance() {
		return self;
	}

	/**
	 * 初始化SDK的配置信息
	 */
	private void initCommonSdkInitInfo() {
		// Builds the start-up settings and registers one callback object for every SDK result.
		// Login and charge results go to Lua, relogin results go to Lua's logout handler, and an
		// exit result goes to exitApp.
		CommonSdkInitInfo info = new CommonSdkInitInfo();
		info.setRate(10); // 充值比例
		info.setProductName("\u8840\u94bb"); // 设置产品名称
		info.setMMPay(false); // 设置CMCC市场
		info.setLocation(0);// 设置位置
		info.setLandScape(false);// 设置横竖屏
		info.setDebug(false);
		// The Lua calls inside these callbacks are wrapped in runOnGLThread so they run on the
		// Cocos2d-x GL thread; loading-dialog changes go through myHandler.
		manger.initCommonSdk(this, info, new CommonSdkCallBack() {

			@Override
			public void logoutOnFinish(String arg0, int arg1) {
			}

			@Override
			public void loginOnFinish(String message, int statusCode) {
				Log.e("znl",
						String.format("====loginOnFinish=====:%s====%d==",
								message, statusCode));
				// HIDE_LOADING is sent before the switch, so the dialog is hidden for every status
				// code, including failed logins.
				Message message2 = new Message();
				message2.what = HIDE_LOADING;
				myHandler.sendMessage(message2);
				switch (statusCode) {

				// Status 0 is the only case handled. The toast appears before parsing, so it shows
				// even if the JSON is bad. For example, {"userId":"u1","platformChanleId":7,...}
				// is cut down to just those two keys before going to Lua. A missing key throws
				// JSONException, which is caught and skips both the Lua call and
				// onLoadGameComplete.
				case 0:
					try {
						Toast.makeText(mContext, "账号登录成功，请开始游戏！",
								Toast.LENGTH_LONG).show();
						// 登陆成功 通知lua
						JSONObject json = new JSONObject(message);
						final String uid = json.getString("userId");
						final int chanlid = json.getInt("platformChanleId");
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("userId", uid);
						jsonObject.put("platformChanleId", chanlid);
						final String jsonString = jsonObject.toString();
						/**
						 * 调用lua函数
						 */

						self.runOnGLThread(new Runnable() {

							@Override
							public void run() {
								Cocos2dxLuaJavaBridge
										.callLuaGlobalFunctionWithString(
												"sdkLoginSuccess", jsonString);
							}
						});
						// Runs at once on this thread, without waiting for sdkLoginSuccess to
						// finish on the GL thread; it marks loading as done and removes the
						// overlay.
						onLoadGameComplete();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}

			}

			@Override
			public void initOnFinish(String arg0, int arg1) {
				System.out.println(arg0 + " " + arg1);
			}

			@Override
			public void getAdultOnFinish(String arg0, int arg1) {
			}

			@Override
			public void exitViewOnFinish(String arg0, int type) {
				// Only type 0 exits the app; any other type leaves it running.
				if (type == 0) {
					self.exitApp();
				}
			}

			@Override
			public void chargeOnFinish(String message, int statusCode) {
				// The raw SDK message is passed to Lua unchanged for every status code; statusCode
				// itself is not passed on.
				final String json = message;
				try {
					self.runOnGLThread(new Runnable() {

						@Override
						public void run() {
							Cocos2dxLuaJavaBridge
									.callLuaGlobalFunctionWithString(
											"sdkChargeOnFinish", json);
						}
					});
				} catch (Exception e) {
				}

			}

			@Override
			public void ReloginOnFinish(String message, int statusCode) {
				Log.e("znl", String.format("====ReloginOnFinish=====:%s====%d==",
						message, statusCode));
				// Statuses 0 and 3 ask Lua to run onGameLogoutHandler; if that call returns -1,
				// the relogin view is shown through the bridge helper instead. Statuses 1 and 4
				// only hide the loading dialog, and any other status does nothing.
				switch (statusCode) {
				case 0:
				case 3:
					try {
						self.runOnGLThread(new Runnable() {

							@Override
							public void run() {
								int ret = Cocos2dxLuaJavaBridge
										.callLuaGlobalFunctionWithString(
												"onGameLogoutHandler", "");
								if (ret == -1) {
									LuaJavaBridgeTest.showReLogionView();
								}
							}
						});
					} catch (Exception e) {
					}

					break;
				case 1:
					myHandler.sendEmptyMessage(HIDE_LOADING);
					break;
				case 4:
					myHandler.sendEmptyMessage(HIDE_LOADING);
					break;

				}

			}
		});
	}

	// 主要handler
	public Handler myHandler = new Handler() {
		// This Handler has no explicit Looper, so it binds to the thread that creates the
		// activity. SDK views posted here run on that thread. msg.obj must be the type cast in
		// each case. Codes not listed are ignored.
		public void handleMessage(Message msg) {
			// Shared by the three extend-data cases; each one casts msg.obj and passes it to a
			// different manager method.
			CommonSdkExtendData extendData = null;
			switch (msg.what) {
			case SHOW_LOGIN:
				manger.showLoginView(self,null);
				break;
			case SHOW_RE_LOGIN:
				manger.showReLogionView(self,null);
				break;
			case SDK_LOGOUT:
				manger.logOut(self);
				break;
			case SHOW_CHARGE_VIEW:
				CommonSdkChargeInfo data = (CommonSdkChargeInfo) msg.obj;
				manger.showChargeView(self, data);
				break;
			case SEND_EXTEND_DATA:
				extendData = (CommonSdkExtendData) msg.obj;
				manger.sendExtendData(self, extendData);
				break;
			case SEND_EXTEND_DATA_ROLE_CREATE:
				extendData = (CommonSdkExtendData) msg.obj;
				manger.sendExtendDataRoleCreate(self, extendData);
				break;
			case SEND_EXTEND_DATA_ROLE_LEVELUP:
				extendData = (CommonSdkExtendData) msg.obj;
				manger.sendExtendDataRoleLevelUpdate(self, extendData);
				break;
			case SHOW_LOADING:
				showLoading();
				break;
			case HIDE_LOADING:
				hideLoading();
				break;
			case LOAD_GAME_COMPLETE:
				onLoadGameComplete();
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		};

	};

	/**
	 * Returns device info as a JSON string with an added net key, for example {...,"net":3} when
	 * only Wi-Fi is up. When the application already holds an object, that same object is
	 * modified, so the net key is stored there too.
	 */
	public String getSelfPhoneInfo() {
		// 先找Application的 找不到再去实时获取
		phoneInfoJson = GameApplication.getInstance().phoneInfoJson;
		if (phoneInfoJson == null) {
			phoneInfoJson = ZnlSdkManger.getInstance().getPhoneInfoJson(
					mContext);
		}
		try {
			phoneInfoJson.put("net", net);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonData =  phoneInfoJson.toString();
		return jsonData;
	}
	
	/**
	 * 加载游戏完成
	 */
	private void onLoadGameComplete() {
		// A second call only sets the flag again, because loadView is nulled after its first
		// removal.
		isLoadGameComplete = true;
		if (loadView != null) {
			mFrameLayout.removeView(loadView);
			loadView = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		//防止屏幕休眠
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		// self and mContext must be set before initCommonSdkInitInfo below, because its callbacks
		// use self.
		self = this;
		mContext = this;
		final LayoutInflater inflater = LayoutInflater.from(mContext);

		// Called by UpdateManager when the update check finishes. It starts the engine and, unless
		// loading is already complete, adds the znl_update layout on top of the game frame. In
		// that overlay the progress bar and text are hidden and only the image is animated.
		final UpdateManager.CallBack callback = new UpdateManager.CallBack() {

			@Override
			public void execute() {
				// 开始游戏
				self.startGame();
				if (!isLoadGameComplete) {
					int layoutId = ZnlSdkManger.getInstance().getLayoutResourceId(mContext, "znl_update");
					
					View view = inflater.inflate(layoutId, null);
					loadView = view;
					mFrameLayout.addView(view);

					int progressBarResId = ZnlSdkManger.getInstance().getIdResourceId(mContext, "progressBar1");
					ProgressBar loadProgressBar = (ProgressBar) view.findViewById(progressBarResId);
					loadProgressBar.setProgress(0);
					
					int textView1ResId = ZnlSdkManger.getInstance().getIdResourceId(mContext, "textView1");
					TextView stateTextView = (TextView) view.findViewById(textView1ResId);
					int loadGameResId = ZnlSdkManger.getInstance().getStringResourceId(mContext, "loadGame");
					stateTextView.setText(loadGameResId);

					loadProgressBar.setVisibility(View.INVISIBLE);
					stateTextView.setVisibility(View.INVISIBLE);
					
					int imageView1ResId =ZnlSdkManger.getInstance().getIdResourceId(mContext, "imageView1");
					ImageView imageView = (ImageView) view.findViewById(imageView1ResId);
					ZnlSdkManger.getInstance().showImageViewAnimation(imageView,3);
				}
			}
		};

		// isLoadGameComplete is false on a new instance, so the update layout becomes the content
		// view and UpdateManager is bound to it before any check starts.
		if (!isLoadGameComplete) {
			int layoutId = ZnlSdkManger.getInstance().getLayoutResourceId(mContext, "znl_update");
			View view = inflater.inflate(layoutId, null);
			this.setContentView(view);

			// 检测更新
			UpdateManager.getInstance().init(view, mContext);
		}

		GameApplication.getInstance().addActivity(this);

		// Reads TALKINGDATA_APPKEY from the manifest meta-data. If the entry is missing, or
		// metaData is null and the resulting exception is caught, the literal key below is used.
		String key = null;
		PackageManager pm = this.getPackageManager();
		try {
			ApplicationInfo sInfo = pm.getApplicationInfo(this.getPackageName(),
					PackageManager.GET_META_DATA);
			key = sInfo.metaData.getString("TALKINGDATA_APPKEY");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (key == null) {
			key = "YOUR_TALKINGDATA_APPKEY";
		}

		TalkingDataGA.init(this, key, "3kwan");

		TestinAgent.init(this); // SDK集成

		// 关闭debug
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);

		// 初始化SDK
		manger = CommonSdkManger.getInstance();

		CommonSdkManger.getInstance().setDebug(true);
		initCommonSdkInitInfo();

		connectionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {

				ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

				NetworkInfo mobNetInfo = connectMgr
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectMgr
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// 注意，这里如果设备没有3G模块， mobNetInfo 一定为null
				// 有网络
				if ((mobNetInfo != null && mobNetInfo.isConnected())
						|| (wifiNetInfo != null && wifiNetInfo.isConnected())) {

					if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
						net = 3;
					}

					if (mobNetInfo != null && mobNetInfo.isConnected()) {
						switch (mobNetInfo.getSubtype()) {
						case TelephonyManager.NETWORK_TYPE_GPRS: // 2g
						case TelephonyManager.NETWORK_TYPE_CDMA: // 2g
						case TelephonyManager.NETWORK_TYPE_EDGE: // 2g
							net = 1;
							break;
						case TelephonyManager.NETWORK_TYPE_EVDO_A: // 3g
							net = 2;
							break;
						default:
							break;

						}
					}
					// A connected broadcast before loading completes starts an update check;
					// UpdateManager skips it while a check runs or once one has answered.
					if (!isLoadGameComplete) {
						// 检查更新
						UpdateManager.getInstance().startCheck(callback);
					}
				} else {
					// This branch runs when neither mobile nor Wi-Fi is connected. The dialog
					// cannot be cancelled, and its only button exits the app.
					Log.i("TAG", "unconnect");
					AlertDialog.Builder builder = new AlertDialog.Builder(
							AppActivity.this);
					int networkTitle = ZnlSdkManger.getInstance().getStringResourceId(mContext, "networkTitle");
					int networkError = ZnlSdkManger.getInstance().getStringResourceId(mContext, "networkError");
					int yes = ZnlSdkManger.getInstance().getStringResourceId(mContext, "yes");
					builder.setTitle(networkTitle);
					builder.setMessage(networkError);
					builder.setPositiveButton(yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									exitApp();
								}
							});
					builder.setCancelable(false);
					builder.show();
				}

			}
		};

		// Registered last, after the SDK has been set up. CONNECTIVITY_ACTION is a sticky
		// broadcast, so registering delivers the current state at once, which starts the first
		// update check or shows the offline dialog.
		IntentFilter connectionFilter = new IntentFilter();
		connectionFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); // 网络状态变化
		registerReceiver(connectionReceiver,
				connectionFilter);

	}

	/**
	 * 显示加载条
	 */
	public void showLoading() {
		// ProgressDialog.show already displays the new dialog; the show call at the end redisplays
		// the cached dialog on later calls. The dialog is indeterminate and not cancelable, yet a
		// Back key-down hides it. Returning false leaves the key event unconsumed.
		if (proDialog == null) {
			proDialog = ProgressDialog.show(self, null, "登录加载中，请稍候...", true,
					false);
			proDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent arg2) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& arg2.getAction() == KeyEvent.ACTION_DOWN) {
						hideLoading();
					}
					return false;
				}
			});
		}

		proDialog.show();
	}

	/**
	 * 隐藏加载框
	 */
	public void hideLoading() {
		if (proDialog != null) {
			proDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered before the activity is torn down; the SDK is released after
		// super.onDestroy.
		if (connectionReceiver != null) {
			unregisterReceiver(connectionReceiver);
		}
		super.onDestroy();
		// 释放SDK
		manger.DoRelease(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results to the SDK after the engine has handled them.
		CommonSdkManger.getInstance().onActivityResult(requestCode, resultCode,
				data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Passes new intents to the SDK after the activity has handled them.
		CommonSdkManger.getInstance().onNewIntent(intent);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		CommonSdkManger.getInstance().onWindowFocusChange();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		CommonSdkManger.getInstance().onStop(self);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TalkingDataGA.onResume(this);
		JPushInterface.onResume(this);
		// Calls controlFlowView with true here and with false in onPause, so the SDK tracks
		// whether the activity is in the foreground.
		manger.controlFlowView(self, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TalkingDataGA.onPause(this);
		JPushInterface.onPause(this);
		manger.controlFlowView(self, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. The SDK's own exit view is used when it has one; otherwise a
		// local dialog opens whose yes button exits and whose no button just closes it. Other keys
		// go to the engine.
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 如果是返回键
			if (manger.hasExitView(mContext)) {
				manger.ShowExitView(self);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				int systemTitle = ZnlSdkManger.getInstance().getStringResourceId(mContext,"systemTitle");
				int exit = ZnlSdkManger.getInstance().getStringResourceId(mContext,"exit");
				int yes = ZnlSdkManger.getInstance().getStringResourceId(mContext,"yes");
				builder.setTitle(systemTitle);
				builder.setMessage(exit);
				builder.setPositiveButton(yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								exitApp();
							}
						});
				int no = ZnlSdkManger.getInstance().getStringResourceId(mContext,"no");
				builder.setNegativeButton(no, null);
				builder.show();
			}
			ret = true;

		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
	 * Exit is handed to the application object, which also received this activity through
	 * addActivity in onCreate.
	 */
	private void exitApp(){
		GameApplication.getInstance().exit();
	}

}
