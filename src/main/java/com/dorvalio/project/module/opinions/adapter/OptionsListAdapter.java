/*
 * ListView adapter over a list of CommentRecord entries. Each row is inflated once and reused
 * through convertView, and its two text views are filled on every call.
 */
package com.dorvalio.project.module.opinions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvalio.project.module.R;
import com.dorvalio.project.module.opinions.bean.CommentRecord;

import java.util.ArrayList;

/**
 * 一条新闻的跟帖列表：昵称（为空时显示默认名）和评论内容
 */
public class OptionsListAdapter extends BaseAdapter {

	private ArrayList<CommentRecord> list;

	private Context context;

	public OptionsListAdapter(Context context, ArrayList<CommentRecord> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, since records carry no id used here.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating only when nothing can be reused keeps scrolling cheap. Reused rows get
			// both texts overwritten, so no old comment remains.
			convertView = LayoutInflater.from(context).inflate(R.layout.ll_optionslist_lv_item, null);
		}
		CommentRecord record = list.get(position);
		// A null or empty nickname falls back to a fixed default name. For example, "" shows the
		// default while "abc" shows as is.
		String nickName = record.nickname;
		((TextView) convertView.findViewById(R.id.tv_optionslist_item_name))
				.setText(nickName == null || "".equals(nickName) ? "示例网网友" : nickName);
		((TextView) convertView.findViewById(R.id.tv_optionslist_item_content)).setText(record.content);
		return convertView;
	}
}
