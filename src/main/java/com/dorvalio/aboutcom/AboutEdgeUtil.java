/*
 * Opens a full-screen about page when a gesture drawn on an overlay matches one in a gesture
 * library loaded from a raw resource. initAbout loads the library once and registers a listener
 * that keeps the library. Each good match then builds and shows a fresh dialog through showAbout.
 */
package com.dorvalio.aboutcom;

import android.app.Activity;
import android.app.Dialog;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.view.View;

import com.dorvalio.project.module.R;

import java.util.ArrayList;

/**
 * 关于页：在手势层上画出与手势库（raw 资源）相符的手势时，打开关于页面 about_dorvalio
 */
public class AboutEdgeUtil {

	public static void initAbout(final Activity activity, GestureOverlayView gestureView, int rawRes) {
		final GestureLibrary library = GestureLibraries.fromRawResource(activity, rawRes);
		// If the library cannot be loaded, no listener is added, so drawing on the overlay never
		// opens the page.
		if (!library.load()) {
			return;
		}
		gestureView.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
			@Override
			public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
				ArrayList<Prediction> predictions = library.recognize(gesture);
				// recognize returns predictions best first, so only the top one is checked. It
				// must score above 1.0: a top score of 0.8 is ignored, while 3.2 opens the page.
				if (!predictions.isEmpty() && predictions.get(0).score > 1.0) {
					showAbout(activity);
				}
			}
		});
	}

	private static void showAbout(Activity activity) {
		// A new dialog is built for every match. Its back button only dismisses it and leaves the
		// activity as it was.
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.about_dorvalio);
		dialog.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
