/*
 * Slides a view with a 400 ms translate animation from one offset to another and holds it at the
 * end. The second overload also attaches a listener to the same animation.
 */
package com.dorvalio.project.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class MoveBg {
	public static void moveFrontBg(View view, int fromX, int toX, int fromY,
			int toY) {

		TranslateAnimation mTranslateAnimation = new TranslateAnimation(fromX,
				toX, fromY, toY);
		mTranslateAnimation.setDuration(400);
		// Fill-after keeps the view drawn at the end offset. Its layout position and touch area do
		// not move.
		mTranslateAnimation.setFillAfter(true);
		view.startAnimation(mTranslateAnimation);

	}
	
	public static void moveFrontBg(View view, int fromX, int toX, int fromY,
			int toY, Animation.AnimationListener listener) {

		TranslateAnimation mTranslateAnimation = new TranslateAnimation(fromX,
				toX, fromY, toY);
		mTranslateAnimation.setDuration(400);
		mTranslateAnimation.setFillAfter(true);
		view.startAnimation(mTranslateAnimation);
		
		// The listener is set just after startAnimation, and it still receives the start callback.
		mTranslateAnimation.setAnimationListener(listener);

	}
}
