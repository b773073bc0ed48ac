/*
 * Keeps an activity and reads the current display height in pixels from its resources on each
 * call.
 */
package com.dorvalio.project.clander;

import android.app.Activity;

/** 屏幕尺寸 */
public class ScreenInfo {
	private Activity activity;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
	}

	/** 屏幕高度（像素） */
	public int getHeight() {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}
}
