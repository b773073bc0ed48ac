/*
 * Walks the app screen by screen. The package manager resolves the launcher activity, each
 * activity is built through resume and given time on the main looper, and then its text and
 * picture are dumped. The intent each activity starts becomes the next screen, so the walk follows
 * the app's own navigation until a screen starts nothing. The guide pager is paged to its end and
 * swiped so the walk gets past it, and the stub server is stopped in finally even when a screen
 * fails.
 */
package com.dorvalio.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvalio.project.module.R;
import com.dorvalio.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app (README "Start"): the stub server, then the manifest's MAIN/LAUNCHER activity
 * under Robolectric, following each activity it starts; every screen's visible text is printed and
 * its picture saved under target/screens/. Run with: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		try {
			Context app = RuntimeEnvironment.getApplication();
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(app.getPackageName());
			// The first launcher entry of this package is taken; an empty result makes get(0)
			// throw before any screen is built.
			ResolveInfo main = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
			Intent intent = launch.setClassName(app, main.activityInfo.name);
			// Screens are numbered from 1, and the loop ends at the first activity that started
			// nothing, since getNextStartedActivity then returns null.
			for (int screen = 1; intent != null; screen++) {
				Activity activity = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
						.setup().get();
				settle();
				show(activity, screen);
				ViewPager guide = activity.findViewById(R.id.guidePages);
				if (guide != null) { // the guide: to its last page, then a left swipe
					// Index 2 is the third and last page, and the left swipe from there is what
					// makes the guide start the next activity.
					guide.setCurrentItem(2);
					settle();
					swipeLeft(guide);
				}
				intent = shadowOf(activity).getNextStartedActivity();
			}
		} finally {
			server.stop();
		}
	}

	/** Lets the requests, images and their callbacks on the main looper finish. */
	static void settle() throws InterruptedException {
		// A fixed wait of 40 rounds, about four seconds plus idle time, with no early exit, so
		// every screen gets the same time.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	static void swipeLeft(View view) {
		long t = SystemClock.uptimeMillis();
		// A 200-pixel drag from x 300 to x 100 at a fixed y, spread over 40 ms of event time.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 200, 0));
	}

	static void show(Activity activity, int screen) throws Exception {
		View decor = activity.getWindow().getDecorView();
		StringBuilder text = new StringBuilder();
		collectText(decor, text);
		System.out.println("=== Screen " + screen + ": " + activity.getClass().getSimpleName() + text);
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File(System.getProperty("basedir", "."), "target/screens");
		dir.mkdirs();
		// The screen number in front, as in 1-GuideActivity.png, keeps pictures apart when the
		// same activity appears twice.
		File png = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("    picture: " + png.getPath());
	}

	static void collectText(View view, StringBuilder text) {
		// isShown fails when this view or an ancestor is not visible, and a false global visible
		// rect means it is clipped off entirely; either way the whole subtree is skipped.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) { // on screen only
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append("\n    ").append(((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectText(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
