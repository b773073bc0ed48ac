/*
 * Reads the display metrics of a Context, caches the screen size and metrics in static fields, and
 * prints them together with the device model and SDK values. The two converters scale between
 * pixels and density-independent pixels and round to the nearest int.
 */
package com.dorvalio.project.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {
	/**
	 * Both are zero and dm is null until getDensity has run once.
	 */
	public static int screenW, screenH;
	public static DisplayMetrics dm = null;

	public static void getDensity(Context cxt) {

		dm = cxt.getResources().getDisplayMetrics();

		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
		float density = dm.density;
		int xdpi = dm.densityDpi;

		String meg = "手机屏幕分辨率： " + screenW + "*" + screenH;
		System.out.println(meg);
		System.out.println("density === " + density);
		System.out.println("densityDpi === " + xdpi);
		System.out.println("scaledDensity === " + dm.scaledDensity);
		System.out.println("手机型号： " + "== Product Model: " + android.os.Build.MODEL
				+ "," + android.os.Build.VERSION.SDK + ","
				+ android.os.Build.VERSION.RELEASE);

		// The result is ignored; this call only prints the console line for 96 px.
		px2dip(cxt, 96f);

	}

	public static int px2dip(Context cxt, float pxValue) {
		final float scale = cxt.getResources().getDisplayMetrics().density;
		System.out.println("come in pxValue =  " + pxValue + " out  dip == "
				+ (int) (pxValue / scale + 0.5f));
		// Adding 0.5 before the int cast rounds to nearest. For example, at density 1.5, 100 px
		// gives 66.67 + 0.5 = 67.17, which becomes 67 dip.
		return (int) (pxValue / scale + 0.5f);
	}

	public static int dip2px(Context cxt, float dipValue) {
		final float scale = cxt.getResources().getDisplayMetrics().density;
		System.out.println("come in  dip = " + dipValue + "  out  = "
				+ (int) (dipValue * scale + 0.5f));
		// For example, 10 dip at density 1.5 gives 15.0 + 0.5, which truncates to 15 px.
		return (int) (dipValue * scale + 0.5f);
	}

}
