/*
 * Holds the widgets of one vote page: the title and time text, the options list and the vote
 * button, all looked up by id. The first constructor inflates ll_vote_page with no parent. The
 * second wraps an existing view, which must contain the same ids, or the matching fields come out
 * null. The fields are public, so callers fill and wire them directly.
 */
package com.dorvalio.project.module.vote.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvalio.project.module.R;

public class VoteViewPagerView {
	public View view;
	public Context context;
	// 投票页组件
	public TextView tv_vote_page_title, tv_vote_page_time;
	public ListView lv_vote_page;
	public Button bt_vote_page_vote;

	public VoteViewPagerView(Context context) {
		this.view = LayoutInflater.from(context).inflate(R.layout.ll_vote_page, null);
		this.context = context;
		find();
	}

	public VoteViewPagerView(View view, Context context) {
		this.view = view;
		this.context = context;
		find();
	}

	/**
	 * Runs from both constructors after view is assigned, so every widget field is ready when
	 * construction returns.
	 */
	private void find() {
		lv_vote_page = (ListView) view.findViewById(R.id.lv_vote_page);
		tv_vote_page_time = (TextView) view.findViewById(R.id.tv_vote_page_time);
		tv_vote_page_title = (TextView) view.findViewById(R.id.tv_vote_page_title);
		bt_vote_page_vote = (Button) view.findViewById(R.id.bt_vote_page_vote);
	}
}
