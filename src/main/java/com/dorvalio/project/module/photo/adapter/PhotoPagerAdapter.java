/*
 * ViewPagerAdapter with one prebuilt view per picture. It adds no behaviour of its own.
 */
package com.dorvalio.project.module.photo.adapter;

import android.view.View;

import com.dorvalio.project.module.ViewPagerAdapter;

import java.util.List;

/** 图片详情：每张图一页 */
public class PhotoPagerAdapter extends ViewPagerAdapter {

	public PhotoPagerAdapter(List<View> pageViews) {
		super(pageViews);
	}
}
