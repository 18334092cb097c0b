/*
 * A lazily created singleton that looks up this app's resources by name at run time instead of
 * through generated ids, spins an image view, and gathers device facts into JSON.
 */
package com.raldanex.znlGame;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import org.json.JSONObject;

public class ZnlSdkManger {
	private static ZnlSdkManger instance = null;

	public static ZnlSdkManger getInstance() {
		if (instance == null) {
			instance = new ZnlSdkManger();
		}
		return instance;
	}

	/**
	 * 按名字取本应用的资源id, 找不到为0
	 */
	private int getResourceId(Context context, String name, String type) {
		// getIdentifier returns 0 when the package has no resource of that name and type.
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

	public int getStringResourceId(Context context, String name) {
		return getResourceId(context, name, "string");
	}

	public int getLayoutResourceId(Context context, String name) {
		return getResourceId(context, name, "layout");
	}

	public int getIdResourceId(Context context, String name) {
		return getResourceId(context, name, "id");
	}

	/**
	 * 加载图片旋转动画, repeatCount 为重复次数
	 */
	public void showImageViewAnimation(ImageView imageView, int repeatCount) {
		// The pivot at half width and half height turns the view about its centre, one full turn
		// per second at a constant speed. A repeatCount of 3 gives four turns in all.
		RotateAnimation animation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1000);
		animation.setRepeatCount(repeatCount);
		animation.setInterpolator(new LinearInterpolator());
		imageView.startAnimation(animation);
	}

	/**
	 * 手机信息: 机型, 系统版本, 屏幕大小, 游戏版本号
	 */
	public JSONObject getPhoneInfoJson(Context context) {
		JSONObject json = new JSONObject();
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			json.put("model", Build.MODEL);
			json.put("osVersion", Build.VERSION.RELEASE);
			json.put("screen", dm.widthPixels + "x" + dm.heightPixels);
			json.put("versionCode", context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (Exception e) {
			// Keys put before a failure remain, so the returned object may lack versionCode but is
			// never null.
			e.printStackTrace();
		}
		return json;
	}
}
