package com.dorvalio.project.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class MoveBg {
	public static void moveFrontBg(View view, int from, int to, int currentx,
			int lastx) {

		// The arguments are fromX, toX, fromY, toY, so currentx and lastx are the vertical start
		// and end offsets.
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(from,
				to, currentx, lastx);
		mTranslateAnimation.setDuration(400);
		// Keeps the view drawn at the end offset after 400 ms; its layout position does not
		// change.
		mTranslateAnimation.setFillAfter(true);
		view.startAnimation(mTranslateAnimation);

	}
	
	public static void moveFrontBg(View view, int from, int to, int currentx,
			int lastx, Animation.AnimationListener listener) {

		TranslateAnimation mTranslateAnimation = new TranslateAnimation(from,
				to, currentx, lastx);
		mTranslateAnimation.setDuration(400);
		mTranslateAnimation.setFillAfter(true);
		view.startAnimation(mTranslateAnimation);
		
		mTranslateAnimation.setAnimationListener(listener);

	}
}
