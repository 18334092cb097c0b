/*
 * Stand-in for the channel SDK (sign-in and billing): no accounts and no payments here.
 * Login answers with a guest id, a charge is never paid, and each call is logged (tag "CommonSdk").
 */
package cn.draritro.commonsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import cn.draritro.commonsdk.api.CommonSdkCallBack;
import cn.draritro.commonsdk.entry.CommonSdkChargeInfo;
import cn.draritro.commonsdk.entry.CommonSdkExtendData;
import cn.draritro.commonsdk.entry.CommonSdkInitInfo;

public class CommonSdkManger {
	private static final String TAG = "CommonSdk";
	private static CommonSdkManger instance = null;

	private CommonSdkCallBack callBack;
	private boolean isDebug = false;

	protected CommonSdkManger() {
	}

	public static CommonSdkManger getInstance() {
		if (instance == null) {
			instance = new CommonSdkManger();
		}
		return instance;
	}

	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	public void initCommonSdk(Activity activity, CommonSdkInitInfo info, CommonSdkCallBack callBack) {
		this.callBack = callBack;
		callBack.initOnFinish("init success", 0);
	}

	public void showLoginView(Activity activity, Object data) {
		try {
			JSONObject json = new JSONObject();
			json.put("userId", "guest_" + UUID.randomUUID().toString().substring(0, 8));
			json.put("platformChanleId", getPlatformChanleId(activity));
			callBack.loginOnFinish(json.toString(), 0);
		} catch (JSONException e) {
			callBack.loginOnFinish(e.getMessage(), 1);
		}
	}

	public void showReLogionView(Activity activity, Object data) {
		callBack.ReloginOnFinish("account switched", 0);
	}

	public void logOut(Activity activity) {
		Log.i(TAG, "logOut");
		callBack.logoutOnFinish("logout", 0);
	}

	/** Takes no payment: answers status 1 (unpaid) with the order. */
	public void showChargeView(Activity activity, CommonSdkChargeInfo info) {
		JSONObject json = new JSONObject();
		try {
			json.put("productId", info.getProductId());
			json.put("amount", info.getAmount());
			json.put("callBackInfo", info.getCallBackInfo());
			json.put("message", "unpaid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callBack.chargeOnFinish(json.toString(), 1);
	}

	public void sendExtendData(Activity activity, CommonSdkExtendData data) {
		logExtendData("sendExtendData", data);
	}

	public void sendExtendDataRoleCreate(Activity activity, CommonSdkExtendData data) {
		logExtendData("sendExtendDataRoleCreate", data);
	}

	public void sendExtendDataRoleLevelUpdate(Activity activity, CommonSdkExtendData data) {
		logExtendData("sendExtendDataRoleLevelUpdate", data);
	}

	private void logExtendData(String name, CommonSdkExtendData data) {
		Log.i(TAG, name + " role " + data.getRoleId() + " " + data.getRoleName()
				+ " level " + data.getRoleLevel() + " server " + data.getServceId());
	}

	/** The manifest's 3KWAN_Platform_ChanleId meta-data. */
	public int getPlatformChanleId(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getInt("3KWAN_Platform_ChanleId");
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** This SDK has no exit view of its own. */
	public boolean hasExitView(Context context) {
		return false;
	}

	public void ShowExitView(Activity activity) {
		callBack.exitViewOnFinish("exit", 0);
	}

	public void controlFlowView(Activity activity, boolean show) {
		Log.i(TAG, "controlFlowView " + show);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult " + requestCode);
	}

	public void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent");
	}

	public void onWindowFocusChange() {
		Log.i(TAG, "onWindowFocusChange");
	}

	public void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public void DoRelease(Activity activity) {
		Log.i(TAG, "DoRelease");
	}
}
