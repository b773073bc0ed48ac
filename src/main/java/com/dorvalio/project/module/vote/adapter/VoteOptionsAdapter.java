/*
 * Fills a list of vote options using one of two row layouts, chosen by isVoted. Before voting, a
 * row shows the option text and an icon. After voting, it shows the count, the text and a progress
 * bar. Each row keeps an ItemView holder in its tag, so recycled rows skip the findViewById
 * lookups. In the voting layout, it also records one view per position in mv.
 */
package com.dorvalio.project.module.vote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvalio.project.module.R;
import com.dorvalio.project.module.vote.bean.VoteOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoteOptionsAdapter extends BaseAdapter{
	/**
	 * Read on every getView call to pick both the layout to inflate and the holder fields to fill.
	 */
	public boolean isVoted;
	private Context context;
	private List<VoteOptions> list;
	private String mode;
	/**
	 * map存放页面中单选项View
	 */
	private Map<String, View> mv;

	public VoteOptionsAdapter(Context context, List<VoteOptions> list, String mode, boolean isVoted) {
		this.context = context;
		this.list = list;
		this.mode = mode;
		this.isVoted = isVoted;
		mv = new HashMap<String, View>();
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		ItemView item;
		// A holder is built only when a new row is inflated; a recycled row reuses the holder from
		// its tag.
		if (v == null) {
			item = new ItemView();
			if (!isVoted) {
				v = LayoutInflater.from(context).inflate(R.layout.ll_vote_page_item, null);
				item.tv_vote_page_item = (TextView) v.findViewById(R.id.tv_vote_page_item);
				item.iv_vote_page_item = (ImageView) v.findViewById(R.id.iv_vote_page_item);
			} else {
				v = LayoutInflater.from(context).inflate(R.layout.ll_vote_result_item, null);
				item.tv_vote_result_item_number = (TextView) v.findViewById(R.id.tv_vote_result_item_number);
				item.tv_vote_result_item_option = (TextView) v.findViewById(R.id.tv_vote_result_item_option);
				item.pb_vote_result_item = (ProgressBar) v.findViewById(R.id.pb_vote_result_item);
			}
			v.setTag(item);
		} else {
			item = (ItemView) v.getTag();
		}
		if (!isVoted) {
			// Only the first view seen for a position is kept, so a later bind of position 2 does
			// not replace the stored "2" entry.
			if (!mv.containsKey(position + "")) {
				mv.put(position + "", v);
			}
			item.tv_vote_page_item.setText(list.get(position).content);
			// The icon background is reset on every bind, so a recycled row does not keep another
			// row's icon.
			item.iv_vote_page_item.setBackgroundResource(R.drawable.vote_page_options);
		} else {
			item.tv_vote_result_item_number.setText(list.get(position).count);
			item.tv_vote_result_item_option.setText(list.get(position).content);
			// With a maximum of 100, the percent string maps straight to the bar: "35" fills 35 of
			// 100. Integer.parseInt throws on text such as "35.5".
			item.pb_vote_result_item.setMax(100);
			item.pb_vote_result_item.setProgress(Integer.parseInt(list.get(position).percent));
		}
		return v;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only the fields for the inflated layout are set; the others stay null.
	 */
	class ItemView {
		/**
		 * 投票页：Item：投票选项内容
		 */
		public TextView tv_vote_page_item;
		/**
		 * 投票结果页：投票选项编号
		 */
		public TextView tv_vote_result_item_number;
		/**
		 * 投票结果页：投票选项结果内容
		 */
		public TextView tv_vote_result_item_option;
		/**
		 * 投票结果页：Item：投票数比例
		 */
		public ProgressBar pb_vote_result_item;

		/**
		 * Item：投票选项图片（单选图标、多选图标）
		 */
		public ImageView iv_vote_page_item;
	}
}
