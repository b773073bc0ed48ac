/*
 * Wraps one pager page built from ll_vp_photo_detail, exposing its two images, title, description,
 * and current and total page labels as public fields. The constructors differ only in whether the
 * layout is inflated here or passed in; both end in find.
 */
package com.dorvalio.project.module.photo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvalio.project.module.R;

/** 图片详情界面 vp 的item 的 view */
public class PhotoViewPagerView {

	public Context context;
	public View view;
	
	
	public ImageView iv_ll_photo_detail_today;
	public ImageView iv_ll_photo_detail;
	public TextView tv_ll_photo_detail_title;
	public TextView tv_ll_photo_detail_description;
	public TextView tv_vp_photo_detail_currentpage;
	public TextView tv_vp_photo_detail_totalpage;
	/**
	 * Inflates with a null parent, so the caller adds view to the pager itself.
	 */
	public PhotoViewPagerView(Context context) {
		this.context = context;
		this.view  = LayoutInflater.from(context).inflate(R.layout.ll_vp_photo_detail, null);
		
		find();
	}

	public PhotoViewPagerView(View view, Context context) {
		this.view  = view;
		this.context = context;
		
		find();
	}

	/**
	 * Any id missing from the layout leaves its field null rather than failing here.
	 */
	private void find() {
		iv_ll_photo_detail_today = (ImageView) view.findViewById(R.id.iv_ll_photo_detail_today);
		iv_ll_photo_detail = (ImageView) view.findViewById(R.id.iv_ll_photo_detail);
		tv_ll_photo_detail_title = (TextView) view.findViewById(R.id.tv_ll_photo_detail_title);
		tv_ll_photo_detail_description = (TextView) view.findViewById(R.id.tv_ll_photo_detail_description);
		tv_vp_photo_detail_currentpage = (TextView) view.findViewById(R.id.tv_vp_photo_detail_currentpage);
		tv_vp_photo_detail_totalpage = (TextView) view.findViewById(R.id.tv_vp_photo_detail_totalpage);
	}

	
}
