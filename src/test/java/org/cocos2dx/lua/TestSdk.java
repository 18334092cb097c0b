/*
 * Stands in for the channel SDK singleton in Robolectric tests: install() writes a new TestSdk
 * into CommonSdkManger's private static instance field by reflection, so getInstance() returns it
 * until reset(). It keeps the callback given at init for the test to answer through, and
 * hasExitView reports the exitView flag a test sets.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Context;

import cn.draritro.commonsdk.CommonSdkManger;
import cn.draritro.commonsdk.api.CommonSdkCallBack;
import cn.draritro.commonsdk.entry.CommonSdkInitInfo;

import org.robolectric.util.ReflectionHelpers;

/** The channel SDK as a test drives it: its callback in hand, and an exit view when asked. */
public class TestSdk extends CommonSdkManger {
	public CommonSdkCallBack callBack;
	public boolean exitView = false;

	/** Becomes CommonSdkManger.getInstance() until reset() */
	public static TestSdk install() {
		TestSdk sdk = new TestSdk();
		ReflectionHelpers.setStaticField(CommonSdkManger.class, "instance", sdk);
		return sdk;
	}

	public static void reset() {
		// With the field null again, the next getInstance() builds a plain CommonSdkManger.
		ReflectionHelpers.setStaticField(CommonSdkManger.class, "instance", null);
	}

	@Override
	public void initCommonSdk(Activity activity, CommonSdkInitInfo info, CommonSdkCallBack callBack) {
		this.callBack = callBack;
		super.initCommonSdk(activity, info, callBack);
	}

	@Override
	public boolean hasExitView(Context context) {
		return exitView;
	}
}
