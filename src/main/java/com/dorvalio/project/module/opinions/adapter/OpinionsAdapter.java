/*
 * Binds comment records to list rows, showing each record's nickname, title, content and creation
 * time. The adapter keeps the list reference it is given, so addList appends to that same list.
 * Rows are recycled through an ItemView holder stored as the view's tag.
 */
package com.dorvalio.project.module.opinions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvalio.project.module.R;
import com.dorvalio.project.module.opinions.bean.CommentRecord;

import java.util.ArrayList;

public class OpinionsAdapter extends BaseAdapter {

	private ArrayList<CommentRecord> list;

	private Context context;

	public OpinionsAdapter(Context context, ArrayList<CommentRecord> list) {
		super();
		this.context = context;
		this.list = list;

	}

	/**
	 * Appends without notifying the view, so the new rows appear only after the caller signals a
	 * data change.
	 */
	public void addList(ArrayList<CommentRecord> listNews) {
		list.addAll(listNews);
	}

	public ArrayList<CommentRecord> getList() {
		return list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The position doubles as the id, so an id follows the row's place in the list rather than the
	 * record.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView item;
		// Views are inflated and looked up only for a new row; a recycled row reuses the holder
		// from its tag.
		if (null == convertView) {
			item = new ItemView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ll_options_gentie_lv_item, null);
			item.ll_options_lv_item = (LinearLayout) convertView
					.findViewById(R.id.ll_options_gentie_lv_item);
			item.tv_ll_options_item_time = (TextView) convertView
					.findViewById(R.id.tv_ll_options_gentie_item_time);
			item.tv_ll_options_gentie_item_nickname = (TextView) convertView
					.findViewById(R.id.tv_ll_options_gentie_item_nickname);
			item.tv_ll_options_item_content = (TextView) convertView
					.findViewById(R.id.tv_ll_options_gentie_item_content);
			item.tv_ll_options_item_title = (TextView) convertView
					.findViewById(R.id.tv_ll_options_gentie_item_title);
			convertView.setTag(item);
		} else {
			item = (ItemView) convertView.getTag();
		}
		// A null or empty nickname falls back to a fixed default name.
		String nickName=list.get(position).nickname;
		if(nickName==null || "".equals(nickName)){
			item.tv_ll_options_gentie_item_nickname.setText("示例网网友");
		}else{
			item.tv_ll_options_gentie_item_nickname.setText(nickName);
		}
		item.tv_ll_options_item_title.setText(list.get(position).title);
		item.tv_ll_options_item_content.setText(list.get(position).content);
		item.tv_ll_options_item_time
				.setText(list.get(position).createDatetime);
		return convertView;
	}

	/**
	 * Caches a row's views so findViewById runs once per inflated row.
	 */
	class ItemView {
		public LinearLayout ll_options_lv_item;
		public TextView tv_ll_options_item_time;
		public TextView tv_ll_options_gentie_item_nickname;
		public TextView tv_ll_options_item_content;
		public TextView tv_ll_options_item_title;
	}
}
