/*
 * Tracks open activities in a static stack and whether the app has gone to the background.
 * Base1Activity adds and removes each page and reports its onStart and onStop here. The
 * started-page counter lives on XinminApplication, and isOnStop reads the background flag and
 * clears it.
 */
package com.dorvalio.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.Stack;

/** 管理打开的页面，记录应用是否退到过后台 */
public class AppManager {
	private static AppManager instance;
	/**
	 * Static, so every AppManager reference shares one stack.
	 */
	private static final Stack<Activity> activities = new Stack<Activity>();
	private static boolean stopped;

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static void onActivityStart(Activity activity) {
		((XinminApplication) activity.getApplication()).startedActivities++;
	}

	/** 应用的最后一个可见页面停止时，记下应用退到了后台 */
	public static void onActivityStop(Activity activity) {
		// With two started pages, one stop brings the count to 1 and leaves the flag alone; the
		// last stop brings it to 0 and sets it. The cast requires the app's Application to be
		// XinminApplication.
		if (--((XinminApplication) activity.getApplication()).startedActivities <= 0) {
			stopped = true;
		}
	}

	/** 上次询问以来应用是否退到过后台；问过即清除 */
	public static boolean isOnStop() {
		// Read and clear together, so a second call reports false until the app goes to the
		// background again.
		boolean result = stopped;
		stopped = false;
		return result;
	}

	public void finishAllActivity() {
		// The loop runs over a copy, so removals made while pages finish cannot disturb it.
		for (Activity activity : new Stack<Activity>() {{ addAll(activities); }}) {
			activity.finish();
		}
		activities.clear();
	}

	public void AppExit(Context context) {
		finishAllActivity();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		am.killBackgroundProcesses(context.getPackageName());
	}
}
