/*
 * Password-change screen with fields for the old password, the new one and its confirmation. On
 * commit, onClick checks the fields are non-empty in order, and chengePassWord then shows a
 * progress dialog and posts the request on a background HttpThread with callback id 0. The
 * callback shows the server's "result" text as a toast and reports through the handler: message
 * 100 clears all three fields, and -1 shows a retry toast. Every handler message closes the
 * progress dialog first.
 */
package com.dorvalio.project.module.set;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvalio.frame.base.Base1Activity;
import com.dorvalio.frame.http.HttpCallBack;
import com.dorvalio.frame.http.bean.HttpResultBean;
import com.dorvalio.frame.http.thread.HttpPostJsonThread;
import com.dorvalio.frame.http.thread.HttpThread;
import com.dorvalio.project.common.Constants;
import com.dorvalio.project.httpinterface.HttpInterface;
import com.dorvalio.project.module.R;
import com.dorvalio.project.utils.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

public class ChengePassActivity extends Base1Activity implements
		View.OnClickListener {
	private EditText oldpassword_ed;
	private EditText newpasswrod_ed;
	private EditText surepasswrod_ed;
	private Button axure_base_top_leftbtn;
	private Button cneal_bt;
	private Button commit_bt;
	private TextView axure_base_top_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chenge_password);
		// 禁止默认的页面统计方式
		com.umeng.analytics.MobclickAgent.openActivityDurationTrack(false);
		findViews();
		setListener();
	}

	@Override
	protected void findViews() {
		oldpassword_ed = (EditText) findViewById(R.id.oldpassword_ed);
		newpasswrod_ed = (EditText) findViewById(R.id.newpasswrod_ed);
		surepasswrod_ed = (EditText) findViewById(R.id.surepasswrod_ed);
		axure_base_top_leftbtn = (Button) findViewById(R.id.axure_base_top_leftbtn);
		cneal_bt = (Button) findViewById(R.id.cneal_bt);
		commit_bt = (Button) findViewById(R.id.commit_bt);
		axure_base_top_title = (TextView) findViewById(R.id.axure_base_top_title);

	}

	@Override
	protected void setListener() {
		axure_base_top_leftbtn.setOnClickListener(this);
		cneal_bt.setOnClickListener(this);
		commit_bt.setOnClickListener(this);
		axure_base_top_title.setText("修改密码");

		// All three fields follow the same pattern: one drawable while focused, another once focus
		// leaves.
		oldpassword_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// 此处为得到焦点时的处理内容
					oldpassword_ed
							.setBackgroundResource(R.drawable.zhuxiao_shuru);
				} else {
					// 此处为失去焦点时的处理内容
					oldpassword_ed
							.setBackgroundResource(R.drawable.shuru_dengdai);
				}
			}
		});

		newpasswrod_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// 此处为得到焦点时的处理内容
					newpasswrod_ed
							.setBackgroundResource(R.drawable.zhuxiao_shuru);
				} else {
					// 此处为失去焦点时的处理内容
					newpasswrod_ed
							.setBackgroundResource(R.drawable.shuru_dengdai);
				}
			}
		});
		surepasswrod_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// 此处为得到焦点时的处理内容
					surepasswrod_ed
							.setBackgroundResource(R.drawable.zhuxiao_shuru);
				} else {
					// 此处为失去焦点时的处理内容
					surepasswrod_ed
							.setBackgroundResource(R.drawable.shuru_dengdai);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cneal_bt:
			finish();
			break;
		case R.id.commit_bt: {
			// The first empty field, in the order old, new, confirmation, shows a toast and breaks
			// out of the switch with no request. New and confirmation are never compared here; a
			// mismatch is only seen in the server's reply text.
			if (TextUtils.isEmpty(oldpassword_ed.getText().toString())) {
				Toast.makeText(ChengePassActivity.this, "原密码不能为空", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (TextUtils.isEmpty(newpasswrod_ed.getText().toString())) {
				Toast.makeText(ChengePassActivity.this, "新密码不能为空", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (TextUtils.isEmpty(surepasswrod_ed.getText().toString())) {
				Toast.makeText(ChengePassActivity.this, "密码确认不能为空",
						Toast.LENGTH_SHORT).show();
				break;
			}
			chengePassWord();

		}
			// Ends the commit case; the block above only breaks early on a failed check.
			break;
		case R.id.axure_base_top_leftbtn:
			finish();
			break;

		}
	}

	HttpCallBack callBack = new HttpCallBack() {

		@Override
		public void nullResult(int callBackID) {
			super.nullResult(callBackID);
			switch (callBackID) {

			case 0:
				// An empty reply becomes message -1, so the handler closes the dialog and asks the
				// user to retry.
				handler.sendEmptyMessage(-1);
				break;
			}
		}

		@Override
		public void success(HttpResultBean result, int callBackID) {
			super.success(result, callBackID);
			System.out.println(result);
			switch (callBackID) {

			case 0:
				System.out.println(result.getJSONObject());
				try {
					// The server's "result" text is shown verbatim whatever it says.
					Toast.makeText(ChengePassActivity.this,
							result.getJSONObject().getString("result"),
							Toast.LENGTH_SHORT).show();
					// Only an exact match of this reply text sends 100, which clears the fields;
					// any other reply just closes the dialog. A reply with no "result" key throws
					// JSONException and is reported as -1.
					if (result.getJSONObject().getString("result")
							.equals("两次密码不匹配")) {
						handler.sendEmptyMessage(100);
					} else {
						ProgressDialogUtil.closeProgressDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
				break;
			}

		}

	};
	/**
	 * Created during activity construction, so it is bound to that thread's looper; dialog closing
	 * and field clearing therefore run there, even when sent from the HTTP thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogUtil.closeProgressDialog();
			switch (msg.what) {
			case 100:
				oldpassword_ed.setText("");
				newpasswrod_ed.setText("");
				surepasswrod_ed.setText("");
				break;
			case -1: {
				Toast.makeText(ChengePassActivity.this, "获取数据失败,请重试",
						Toast.LENGTH_SHORT).show();
			}
				break;
			}
		}
	};

	/**
	 * uid and username come from share with "" as the default, and all three field texts are sent
	 * as typed; id 0 is the case the callback handles.
	 */
	private void chengePassWord() {
		ProgressDialogUtil.showProgressDialog(this);
		HttpThread thread = new HttpPostJsonThread(
				HttpInterface.updatePassword("updatePassword", share.getString(
						"uid", ""), share.getString("username", ""),
						oldpassword_ed.getText().toString(), newpasswrod_ed
								.getText().toString(), surepasswrod_ed
								.getText().toString()), callBack, 0);
		thread.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChengePassActivity");
		MobclickAgent.onResume(this);
		Constants.PAGE = "";
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChengePassActivity");
		MobclickAgent.onPause(this);
	}

}
