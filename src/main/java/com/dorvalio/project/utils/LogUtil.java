/*
 * Wraps android.util.Log: the one-argument e() logs errors under a fixed app tag, and the other
 * methods take the caller's tag.
 */
package com.dorvalio.project.utils;

import android.util.Log;

/** 日志 */
public class LogUtil {
	private static final String TAG = "dorvalio";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
