/*
 * Holds the views of the vote screen: a ViewPager and a LinearLayout looked up by id. One
 * constructor inflates activity_vote itself with no parent; the other wraps a view the caller
 * already has. Both call find, so the fields are set once construction returns.
 */
package com.dorvalio.project.module.vote.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvalio.project.module.R;

public class VoteView {
	public View view;
	public Context context;
	public ViewPager vp;
	public LinearLayout viewGroup;

	public VoteView(Context context) {
		this.view = LayoutInflater.from(context).inflate(R.layout.activity_vote,
				null);
		this.context = context;
		find();
	}

	public VoteView(View view, Context context) {
		this.view = view;
		this.context = context;
		find();
	}

	/**
	 * The wrapped view must contain the vp and viewGroup ids, because findViewById returns null
	 * for an id it cannot find.
	 */
	private void find() {

		vp = (ViewPager) view.findViewById(R.id.vp);
		viewGroup = (LinearLayout) view.findViewById(R.id.viewGroup);
	}
}
