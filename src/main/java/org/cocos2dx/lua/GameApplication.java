/*
 * An Application that exposes itself statically, holds phone info for other screens, and keeps a
 * list of added activities so that exit can close them all and end the process.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class GameApplication extends Application {
	private static GameApplication instance = null;

	public JSONObject phoneInfoJson; // 手机信息json, UpdateActivity 获取

	private List<Activity> activityList = new LinkedList<Activity>();

	public static GameApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this runs.
		instance = this;
	}

	/**
	 * 记录打开的Activity, 退出时一起关闭
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有Activity并结束进程
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Ends the process right after asking each listed activity to finish.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
