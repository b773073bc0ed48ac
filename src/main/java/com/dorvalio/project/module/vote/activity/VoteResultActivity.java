/*
 * Shows the result of one vote. onCreate sets the top bar and calls getDatas, which reads the
 * "voteId" extra, shows a progress dialog and starts an HTTP POST thread. On success the callback
 * parses the reply into voteVResultBean and then posts message 0 to the handler. The handler
 * closes the dialog and fills the title, the time and the options list. The callback and the
 * handler share voteVResultBean, so it must be assigned before message 0 is sent.
 */
package com.dorvalio.project.module.vote.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dorvalio.base.BaseTopBottomActivity;
import com.dorvalio.frame.http.HttpCallBack;
import com.dorvalio.frame.http.bean.HttpResultBean;
import com.dorvalio.frame.http.thread.HttpPostJsonThread;
import com.dorvalio.frame.http.thread.HttpThread;
import com.dorvalio.project.common.Constants;
import com.dorvalio.project.httpinterface.HttpInterface;
import com.dorvalio.project.module.R;
import com.dorvalio.project.module.vote.adapter.VoteResultAdapter;
import com.dorvalio.project.module.vote.bean.VoteVResultBean;
import com.dorvalio.project.utils.LogUtil;
import com.dorvalio.project.utils.ProgressDialogUtil;
import com.dorvalio.project.utils.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * @category 投票结果Activity
 */
public class VoteResultActivity extends BaseTopBottomActivity {
	private TextView tv_vote_result_title, tv_vote_result_time;
	private Button bt_vote_result_back;
	private ListView lv_vote_result;
	private Button axure_base_top_leftbtn;
	private VoteResultAdapter voteResultAdapter;
	/**
	 * The request thread in flight, kept so a later getDatas call can stop it before it starts
	 * another.
	 */
	private HttpThread thread;
	private String voteId;
	/**
	 * Written by callBack.success and read by the handler for message 0; it stays null until a
	 * reply has been parsed.
	 */
	private VoteVResultBean voteVResultBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_vote_result);
		// Turns off automatic activity duration tracking, so the onPageStart and onPageEnd calls
		// in onResume and onPause record this page instead.
		MobclickAgent.openActivityDurationTrack(false);
		doSetTop();
		topView.setValue(R.drawable.vote_btn_back, 0, "投票");
		getDatas();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("VoteResultActivity");
		MobclickAgent.onResume(this);
		// Clears the shared Constants.PAGE marker each time this page comes to the front.
		Constants.PAGE = "";
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("VoteResultActivity");
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * activity, which lets handleMessage touch views. Message -1 means the request failed; 0 means
	 * voteVResultBean is filled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is closed for every message, whether it reports failure or success.
			ProgressDialogUtil.closeProgressDialog();
			switch (msg.what) {
			case -1:
				showToast("获取数据失败");
				break;
			case 0:
				tv_vote_result_time.setText(voteVResultBean.result.createDatetime);
				tv_vote_result_title.setText(voteVResultBean.result.question);
				// A new adapter is built from the parsed options each time data arrives, replacing
				// any earlier one.
				voteResultAdapter = new VoteResultAdapter(VoteResultActivity.this, voteVResultBean.result.options);
				lv_vote_result.setAdapter(voteResultAdapter);
				break;
			}
		}
	};

	private void getDatas() {
		// Stops any earlier request so that only one can deliver a reply.
		if (this.thread != null) {
			this.thread.stopRun();
		}
		// When offline, only a toast is shown: no dialog opens and no request is made.
		if (!Utils.isConnected(this)) {
			this.showToast("网络无法连接，请重试");
		} else {
			ProgressDialogUtil.showProgressDialog(this);
			voteId = getIntent().getStringExtra("voteId");
			// Callback id 0 ties this reply to case 0 in callBack.success.
			this.thread = new HttpPostJsonThread(HttpInterface.getVote(voteId), callBack, 0);
			this.thread.start();
		}
	}

	private void find() {
		tv_vote_result_title = (TextView) findViewById(R.id.tv_vote_result_title);
		tv_vote_result_time = (TextView) findViewById(R.id.tv_vote_result_time);
		bt_vote_result_back = (Button) findViewById(R.id.bt_vote_result_back);
		lv_vote_result = (ListView) findViewById(R.id.lv_vote_result);
		axure_base_top_leftbtn = (Button) findViewById(R.id.axure_base_top_leftbtn);
	}

	@Override
	protected void findViews() {
		this.find();
	}

	@Override
	protected void setListener() {
		// The top-left button and the bottom back button both just finish the activity.
		axure_base_top_leftbtn.setOnClickListener(clickListener);
		bt_vote_result_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * nullResult reports failure with message -1; success with id 0 parses the reply text and
	 * reports message 0.
	 */
	HttpCallBack callBack = new HttpCallBack() {

		@Override
		public void nullResult(int callBackID) {
			super.nullResult(callBackID);
			handler.sendEmptyMessage(-1);
		}

		@Override
		public void success(HttpResultBean result, int callBackID) {
			super.success(result, callBackID);
			LogUtil.i("result:  ", result.toString());
			switch (callBackID) {
			case 0:
				// Assigned before the message is sent, so the handler never reads a stale or null
				// bean for this reply.
				voteVResultBean = JSON.parseObject(result.getString(), VoteVResultBean.class);
				handler.sendEmptyMessage(0);
				break;
			}
		}
	};
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
