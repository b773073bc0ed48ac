/*
 * Wraps the act_photo_detail layout and keeps public references to its dot container, download and
 * share text views, pager container and ChildViewPager1. Either constructor sets view and then
 * calls find, which looks up each widget by id.
 */
package com.dorvalio.project.module.photo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvalio.project.module.R;
import com.dorvalio.project.module.vote.view.ChildViewPager1;

/** 图片组图详情 view */
public class PhotoDetailView {

	public Context context;
	public View view;
	/** //圆点容器 **/
	public LinearLayout ll_viewGroup;
	// //下载 控件
	public TextView tv_act_photo_detail_download;
	//vp 的容器
	public LinearLayout ll_vp;
	//  萍桥控件 
	public ChildViewPager1 vp_act_photo_detail;
	//分享 控件 
	public TextView tv_act_photo_detail_share;
	
	
	public LinearLayout ll_act_photo_detail_back ;
	
	/**
	 * Inflates with a null parent, so the caller must attach view to a hierarchy itself.
	 */
	public PhotoDetailView(Context context) {
		this.context = context;
		this.view  = LayoutInflater.from(context).inflate(R.layout.act_photo_detail, null);
		
		find();
	}

	public PhotoDetailView(View view, Context context) {
		this.view  = view;
		this.context = context;
		
		find();
	}

	/**
	 * Must run after view is set. The pager cast throws ClassCastException if the layout's element
	 * is not a ChildViewPager1.
	 */
	private void find() {
		
		ll_viewGroup = (LinearLayout) view.findViewById(R.id.ll_viewGroup);
		tv_act_photo_detail_download = (TextView) view.findViewById(R.id.tv_act_photo_detail_download);
		ll_vp = (LinearLayout) view.findViewById(R.id.ll_vp);
		vp_act_photo_detail = (ChildViewPager1) view.findViewById(R.id.vp_act_photo_detail);
		tv_act_photo_detail_share = (TextView) view.findViewById(R.id.tv_act_photo_detail_share);
	}

	
}
