/*
 * Holds the pager and dot container of act_photo_detail, looked up from either a freshly inflated
 * view or a supplied one.
 */
package com.dorvalio.project.module.photo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvalio.project.module.R;

/** 读者图集 V */
public class PhotoView {
	public Context context;
	public View view ;
	public ViewPager vp ;
	/** //圆点容器 **/
	public LinearLayout viewGroup;
	
	
	/**
	 * Inflates act_photo_detail; find() then takes its pager and dot container.
	 */
	public PhotoView(Context context) {
		this.context = context;
		this.view  = LayoutInflater.from(context).inflate(R.layout.act_photo_detail, null);
		
		find();
	}

	/**
	 * Uses a view the caller already has, which must contain both ids.
	 */
	public PhotoView(View view, Context context) {
		this.view  = view;
		this.context = context;
		
		find();
	}

	/**
	 * Reads the same pager id as a plain ViewPager.
	 */
	private void find() {
		
		vp = (ViewPager) view.findViewById(R.id.vp_act_photo_detail);
		viewGroup = (LinearLayout) view.findViewById(R.id.ll_viewGroup);
	}

}
