/*
 * Shows the comment thread for the content id passed in the intent, loading it over HTTP into a
 * pull-to-refresh list. Every load goes through getCommentList: first from onCreate, then from a
 * header pull (first 20 records) or a footer pull (current count plus 20, always from page 1).
 * getCommentList stops any running request and starts a JSON POST thread. Its callback parses the
 * reply into commentBean and posts message 0, or -1 on an empty result, to the handler. The
 * handler rebuilds the adapter, closes the refresh indicator that isflush selects and dismisses
 * the progress dialog.
 */
package com.dorvalio.project.module.opinions.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.dorvalio.base.BaseTopBottomActivity;
import com.dorvalio.frame.http.HttpCallBack;
import com.dorvalio.frame.http.bean.HttpResultBean;
import com.dorvalio.frame.http.thread.HttpPostJsonThread;
import com.dorvalio.frame.http.thread.HttpThread;
import com.dorvalio.project.common.Constants;
import com.dorvalio.project.httpinterface.HttpInterface;
import com.dorvalio.project.module.R;
import com.dorvalio.project.module.opinions.adapter.OptionsListAdapter;
import com.dorvalio.project.module.opinions.bean.LastCommentBean;
import com.dorvalio.project.utils.GloableData;
import com.dorvalio.project.utils.LogUtil;
import com.dorvalio.project.utils.ProgressDialogUtil;
import com.dorvalio.project.utils.Utils;
import com.dorvalio.project.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

public class OpinionsListActivity extends BaseTopBottomActivity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private PullToRefreshView optionslist_pull_refresh_view;
	private ListView lv_optionslist;
	private Button axure_base_top_leftbtn;
	private OptionsListAdapter adapter;
	/**
	 * The request in flight, if any, kept so the next load can stop it before replacing it.
	 */
	private HttpThread thread;
	private String contentIndexId;
	/**
	 * True only when the current load came from a header pull; the first load and footer pulls
	 * leave it false, so the handler closes the footer indicator for them.
	 */
	private boolean isflush;
	private int oldPosition = 0;
	/**
	 * Written by the HTTP callback and read by the handler on message 0, so it holds the most
	 * recently parsed reply.
	 */
	private LastCommentBean commentBean;
	String state = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_opinionslist);
		// Automatic activity tracking is off because onResume and onPause record this page by name
		// themselves.
		MobclickAgent.openActivityDurationTrack(false);
		init();
		// init() must run first so contentIndexId is read from the intent before this first load
		// of 20 records.
		getCommentList(contentIndexId, 1, 20, false);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("OpinionsListActivity");
		MobclickAgent.onResume(this);
		super.onResume();

		Constants.PAGE = "";
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("OpinionsListActivity");
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * 获取评论列表
	 */
	private void getCommentList(String contentIndexId, int currentPage,
			int perPageCount, boolean paging) {
		if (thread != null) {
			thread.stopRun();
		}
		if (!Utils.isConnected(this)) {
			showToast("网络无法连接，请重试");

		} else {
			ProgressDialogUtil.showProgressDialog(this);
			// Callback id 0 is the value success() switches on to parse the reply.
			thread = new HttpPostJsonThread(HttpInterface.getCommentList(
					contentIndexId, currentPage, perPageCount, paging),
					callBack, 0);
			thread.start();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message closes the progress dialog, including ones that neither case handles.
			ProgressDialogUtil.closeProgressDialog();
			switch (msg.what) {
			case 0:
				// The adapter is rebuilt from the whole record list rather than appended to, since
				// every load asks from page 1.
				adapter = new OptionsListAdapter(curContext,
						commentBean.result.record);
				if (isflush) {
					optionslist_pull_refresh_view.onHeaderRefreshComplete();
				} else {
					optionslist_pull_refresh_view.onFooterRefreshComplete();
				}
				
				lv_optionslist.setAdapter(adapter);
				// Scrolls to where the newest 20 records start: with 40 records this selects
				// position 20.
				lv_optionslist.setSelection(adapter.getCount() - 20);
				// A reply of fewer than 20 records marks the footer as having no more to load.
				if(adapter.getCount()<20){
					optionslist_pull_refresh_view.onFooterRefreshNoMore();
				}
				break;
			case -1:
				if (isflush) {
					optionslist_pull_refresh_view.onHeaderRefreshComplete();
				} else {
					optionslist_pull_refresh_view.onFooterRefreshComplete();
				}
				showToast("获取数据失败");
				break;

			default:
				break;
			}

		}
	};
	HttpCallBack callBack = new HttpCallBack() {
		@Override
		public void nullResult(int callBackID) {
			super.nullResult(callBackID);
			handler.sendEmptyMessage(-1);
		}

		@Override
		public void success(HttpResultBean result, int callBackID) {
			super.success(result, callBackID);
			LogUtil.i("result:...  ", result.toString());

			switch (callBackID) {
			case 0:
				// Parsing runs on the callback's thread; the list itself is only built in the
				// handler.
				commentBean = JSON.parseObject(result.getString(),
						LastCommentBean.class);
				handler.sendEmptyMessage(0);
				break;

			default:
				break;
			}
		}
	};

	private void init() {
		doSetTop();
		topView.setValue(R.drawable.options_btn_back, 0, "跟帖");
		contentIndexId = getIntent().getStringExtra("contentIndexId");

	}

	@Override
	protected void findViews() {
		optionslist_pull_refresh_view = (PullToRefreshView) findViewById(R.id.optionslist_pull_refresh_view);
		optionslist_pull_refresh_view
				.setOnHeaderRefreshListener(OpinionsListActivity.this);
		optionslist_pull_refresh_view
				.setOnFooterRefreshListener(OpinionsListActivity.this);
		lv_optionslist = (ListView) findViewById(R.id.lv_optionslist);
		axure_base_top_leftbtn = (Button) findViewById(R.id.axure_base_top_leftbtn);

	}

	@Override
	protected void setListener() {
		axure_base_top_leftbtn.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		state = GloableData.CheckNetworkState(this);
		// A null or empty network state counts as offline, and the pull indicator is closed right
		// away instead of waiting for a reply.
		if (state == null || state.equals("")) {
			showToast("网络无法连接，请重试");
			optionslist_pull_refresh_view.onFooterRefreshComplete();
		} else {
			isflush = false;
			if (adapter != null) {
				oldPosition = adapter.getCount();
			}
			// Reloads from page 1 with a larger page instead of fetching page 2: with 20 records
			// shown this asks for 40.
			getCommentList(contentIndexId, 1,
					(adapter != null ? adapter.getCount() : 0) + 20, false);

		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		state = GloableData.CheckNetworkState(this);
		if (state == null || state.equals("")) {
			showToast("网络无法连接，请重试");
			optionslist_pull_refresh_view.onHeaderRefreshComplete();
		} else {
			isflush = true;
			// A header pull goes back to the first 20 records.
			getCommentList(contentIndexId, 1, 20, false);

		}
	}

}
