/*
 * Thin ViewPager adapter that passes its list of page views to ViewPagerAdapter unchanged and adds
 * no behaviour of its own.
 */
package com.dorvalio.project.module.vote.adapter;

import android.view.View;

import com.dorvalio.project.module.ViewPagerAdapter;

import java.util.List;

/**
 * 投票页的 ViewPager 适配器：每个投票一页
 */
public class VotePagerAdapter extends ViewPagerAdapter {

	public VotePagerAdapter(List<View> pageViews) {
		super(pageViews);
	}
}
