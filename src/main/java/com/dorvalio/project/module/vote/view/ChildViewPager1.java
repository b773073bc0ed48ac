/*
 * ViewPager that, on every intercept check, asks its parent not to intercept touches, so
 * horizontal drags stay with the pager.
 */
package com.dorvalio.project.module.vote.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** 嵌在侧滑菜单里的 ViewPager：左右滑动由它自己翻页，不让父控件拦截 */
public class ChildViewPager1 extends ViewPager {

	public ChildViewPager1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// This runs for each event that reaches the view, including DOWN, so the request is
		// renewed at the start of every gesture.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.onInterceptTouchEvent(ev);
	}
}
