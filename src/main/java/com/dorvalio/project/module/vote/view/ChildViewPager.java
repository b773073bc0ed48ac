/*
 * ViewPager subclass with only the two standard constructors, so it behaves exactly like ViewPager
 * and can be declared in XML.
 */
package com.dorvalio.project.module.vote.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 嵌在其他可滑动视图里的 ViewPager
 */
public class ChildViewPager extends ViewPager {

	public ChildViewPager(Context context) {
		super(context);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
