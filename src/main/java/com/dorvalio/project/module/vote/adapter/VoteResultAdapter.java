/*
 * Binds a list of VoteOptions to result rows, each showing the option's vote count, its text and a
 * progress bar filled to its percentage. Rows are inflated once and then reused through the view
 * passed into getView.
 */
package com.dorvalio.project.module.vote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvalio.project.module.R;
import com.dorvalio.project.module.vote.bean.VoteOptions;

import java.util.List;

/**
 * 投票结果的列表：每个选项的票数、内容和百分比进度条
 */
public class VoteResultAdapter extends BaseAdapter {
	private Context context;
	private List<VoteOptions> list;

	public VoteResultAdapter(Context context, List<VoteOptions> list) {
		this.context = context;
		this.list = list;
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

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			// Inflated with no parent, so the layout params of the XML root are not applied;
			// recycled rows skip this step.
			v = LayoutInflater.from(context).inflate(R.layout.ll_vote_result_item, null);
		}
		VoteOptions option = list.get(position);
		((TextView) v.findViewById(R.id.tv_vote_result_item_number)).setText(option.count);
		((TextView) v.findViewById(R.id.tv_vote_result_item_option)).setText(option.content);
		ProgressBar bar = (ProgressBar) v.findViewById(R.id.pb_vote_result_item);
		bar.setMax(100);
		// percent must parse as an integer: with max 100, "45" fills 45% of the bar, while "45.5"
		// makes parseInt throw.
		bar.setProgress(Integer.parseInt(option.percent));
		return v;
	}
}
