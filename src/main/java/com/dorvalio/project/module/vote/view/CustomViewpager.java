/*
 * ViewPager that detects taps. It records where a touch goes down, and if the finger lifts within
 * the touch slop on both axes it calls the registered OnSingleTouchListener. Every event is still
 * passed on to ViewPager for paging.
 */
package com.dorvalio.project.module.vote.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 轮播图用的 ViewPager：按下后没有拖动就抬起，算一次单击，调用 OnSingleTouchListener
 */
public class CustomViewpager extends ViewPager {
	private OnSingleTouchListener onSingleTouchListener;
	private float downX, downY;

	public CustomViewpager(Context context) {
		super(context);
	}

	public CustomViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			// The slop is scaled to screen density. For example, with a slop of 16 px a 10 px
			// drift counts as a tap and a 20 px swipe does not.
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(ev.getX() - downX) < slop && Math.abs(ev.getY() - downY) < slop
					&& onSingleTouchListener != null) {
				onSingleTouchListener.onSingleTouch();
			}
		}
		return super.onTouchEvent(ev);
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	public interface OnSingleTouchListener {
		public void onSingleTouch();
	}
}
