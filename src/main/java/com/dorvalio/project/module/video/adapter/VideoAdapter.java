/*
 * Backs a list view of video items stored in a NewsBean list. getView inflates or recycles a row,
 * shows the item's trimmed title and a thumbnail resized by a server, and makes the play icon hand
 * the item's video URL to an outside player. The constructor keeps the caller's list itself, so
 * addList and closeAll change that same list. Neither calls notifyDataSetChanged, so the caller
 * must do that before the rows refresh.
 */
package com.dorvalio.project.module.video.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvalio.project.module.R;
import com.dorvalio.project.module.news.bean.NewsBean;
import com.dorvalio.project.view.NetworkedCacheableImageView;

import java.util.ArrayList;

import org.apache.commons.codec.binary.Base64;

public class VideoAdapter extends BaseAdapter {
	Context mContext;
	/** 列表数据源 */
	ArrayList<NewsBean> listNewsBean;
	boolean mBusy = false;

	/**
	 * Stores the reference, not a copy, so changes made to the list elsewhere also show up in the
	 * adapter.
	 */
	public VideoAdapter(Context context, ArrayList<NewsBean> listNewsBean) {
		this.mContext = context;
		this.listNewsBean = listNewsBean;

	}

	public void setFlagBusy(boolean busy) {

		mBusy = busy;
	}
	public void addList(ArrayList<NewsBean> list) {
		this.listNewsBean.addAll(list);

	}

	public void closeAll() {
		listNewsBean.clear();
	}

	@Override
	public int getCount() {
		return listNewsBean.size();
	}

	@Override
	public Object getItem(int position) {
		return listNewsBean.get(position);
	}

	/**
	 * The id is only the row position, so it names a slot rather than an item, and ids are reused
	 * after closeAll.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// With no row to recycle, inflate one and keep its three views in a ViewHolder tag so
		// later calls skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_video_item, null);
			holder = new ViewHolder();

			holder.act_video_iv_image = (NetworkedCacheableImageView) convertView
					.findViewById(R.id.act_video_iv_image);
			holder.act_video_iv_play = (ImageView) convertView
					.findViewById(R.id.act_video_iv_play);
			holder.act_video_tv_title = (TextView) convertView
					.findViewById(R.id.act_video_tv_title);
			convertView.setTag(holder);

		} else {
			// Every row this adapter inflates gets a holder tag above, so a recycled row can be
			// cast back here.
			holder = (ViewHolder) convertView.getTag();
		}

		/** 标题 */
		String strTitle = listNewsBean.get(position).getVideoTitle();
		String findName = "示例网";
		strTitle.indexOf(findName);
		findName = "记者";
		strTitle.indexOf(findName);
		final NewsBean newsBean = listNewsBean.get(position);
		// 标题
		holder.act_video_tv_title.setText(strTitle.trim());
		String iconPath = newsBean.getImage();
		// 缩略图地址：服务路径 + Base64 编码的原图地址
		iconPath = "http://api.media-site.example/news/service/photo/resize/350x210/"
				+ new String(Base64.encodeBase64(iconPath.getBytes()));
		// getBytes uses the platform default charset, so an image address "abc" becomes "YWJj" and
		// the request ends in .../350x210/YWJj.
		holder.act_video_iv_image.loadImage(iconPath, false, null);
		final String url = listNewsBean.get(position).getVideo();

		// The listener is replaced on every call, so a recycled row's play icon opens the URL of
		// its current position, not the item it showed before.
		holder.act_video_iv_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_VIEW with the video/mp4 type lets any installed app that declares it
				// handles that type take the URL.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				intent.setDataAndType(uri, "video/mp4");
				// With no installed app that handles video/mp4 for this URI, a toast says so.
				try {
					mContext.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(mContext, "没有可以播放视频的应用", Toast.LENGTH_SHORT).show();
				}
			}
		});
		System.out.println("positon:" + position);
		return convertView;
	}

	class ViewHolder {

		/** 视频图片 */
		NetworkedCacheableImageView act_video_iv_image;
		/** 视频 */
		ImageView act_video_iv_play;
		/** 标题 */
		TextView act_video_tv_title;

	}

}
