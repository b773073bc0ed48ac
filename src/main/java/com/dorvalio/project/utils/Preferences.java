/*
 * Wraps the private SharedPreferences file named config. Each getPrefer call builds a new wrapper,
 * and every put opens an editor and commits before returning.
 */
package com.dorvalio.project.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的设置，保存在 "config" 文件里（与页面的 share 同一个文件），每次写入即提交
 */
public class Preferences {
	private final SharedPreferences sp;

	private Preferences(Context context) {
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public static Preferences getPrefer(Context context) {
		return new Preferences(context);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void putString(String key, String value) {
		// commit() blocks until the file is written, so calling a put method on the main thread
		// does disk I/O on that thread.
		sp.edit().putString(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}
}
