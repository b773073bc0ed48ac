/*
 * Gallery subclass with only the XML inflation constructor, so it can be declared in layouts.
 */
package com.dorvalio.project.clander;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/** 图片页按天滑动的日期条 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
