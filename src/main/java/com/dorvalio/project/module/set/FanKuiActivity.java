/*
 * Feedback screen. The commit button trims the text, rejects empty input, and sends the user to
 * LogInActivity when no username is stored; otherwise getData checks connectivity, shows a
 * progress dialog and posts the feedback on a background HttpThread. The request carries the OS
 * release, the app version name, the text and the username. The callback parses the reply into
 * fankuiResult and signals the handler, which shows a success or failure toast and closes the
 * dialog; an empty reply shows failure directly.
 */
package com.dorvalio.project.module.set;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dorvalio.frame.base.Base1Activity;
import com.dorvalio.frame.http.HttpCallBack;
import com.dorvalio.frame.http.bean.HttpResultBean;
import com.dorvalio.frame.http.thread.HttpPostJsonThread;
import com.dorvalio.frame.http.thread.HttpThread;
import com.dorvalio.project.common.Constants;
import com.dorvalio.project.httpinterface.HttpInterface;
import com.dorvalio.project.module.R;
import com.dorvalio.project.module.set.bean.FanKuiResultBean;
import com.dorvalio.project.utils.ProgressDialogUtil;
import com.dorvalio.project.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class FanKuiActivity extends Base1Activity {
	private Button axure_base_top_leftbtn;
	private TextView axure_base_top_title;
	private Button act_fankui_btn_commit;// 提交
	private EditText act_fankui_et_content;// 意见内容
	Context mContext;
	/**
	 * username and content are set in onClick just before getData reads them, so that order must
	 * be kept.
	 */
	String username = "";
	String content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fankui);
		// 禁止默认的页面统计方式
		com.umeng.analytics.MobclickAgent.openActivityDurationTrack(false);
		// Read again in onClick, so a login completed after this screen opened is picked up.
		username = share.getString("username", "");
		mContext = this;

	}

	@Override
	protected void findViews() {
		axure_base_top_leftbtn = (Button) findViewById(R.id.axure_base_top_leftbtn);
		axure_base_top_title = (TextView) findViewById(R.id.axure_base_top_title);
		axure_base_top_title.setText(getString(R.string.fankui));
		act_fankui_btn_commit = (Button) findViewById(R.id.act_fankui_btn_commit);
		act_fankui_et_content = (EditText) findViewById(R.id.act_fankui_et_content);
	}

	@Override
	protected void setListener() {
		axure_base_top_leftbtn.setOnClickListener(this);
		act_fankui_btn_commit.setOnClickListener(this);
	}

	// 获取数据
	private void getData() {
		// When offline, the method returns before the dialog is shown, so no dialog is left open.
		if (!Utils.isConnected(FanKuiActivity.this)) {
			showToast("网络不给力，请重试");
			return;
		}
		ProgressDialogUtil.showProgressDialog(mContext);
		HttpThread thread = new HttpPostJsonThread(
				HttpInterface.commitContent("feedback", "android",
						Build.VERSION.RELEASE, "1",
						"示例网", getVersionName(),
						content, username, ""), callBack, 0);
		thread.start();
	}

	/**
	 * Written on the callback's side and read by the handler's case 0, which is queued only after
	 * the assignment.
	 */
	FanKuiResultBean fankuiResult;

	HttpCallBack callBack = new HttpCallBack() {

		@Override
		public void nullResult(int callBackID) {
			super.nullResult(callBackID);
			handler.sendEmptyMessage(-1);
		}

		@Override
		public void success(HttpResultBean result, int callBackID) {
			super.success(result, callBackID);

			switch (callBackID) {

			case 0:
				// The parse happens before message 0 is sent, so the handler always sees this
				// reply's bean.
				fankuiResult = JSON.parseObject(result.getString(),
						FanKuiResultBean.class);
				handler.sendEmptyMessage(0);

				break;
			}

		}

	};
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// When parsing gives no bean, no toast is shown, but the dialog is still closed
				// below.
				if (fankuiResult != null) {
					if (fankuiResult.isResult()) {
						Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
				ProgressDialogUtil.closeProgressDialog();
				break;
			case -1:
				// No reply: the dialog is closed and the user told the feedback was not sent.
				Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
				ProgressDialogUtil.closeProgressDialog();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.axure_base_top_leftbtn:
			finish();
			break;
		case R.id.act_fankui_btn_commit:
			content = act_fankui_et_content.getText().toString().trim();
			// Because of trim, input made only of whitespace also counts as empty.
			if (content.equals("")) {
				showToast("内容不能为空！");
				return;
			}
			username = share.getString("username", "");
			if (username.equals("")) {
				showToast("请先登录！");
				// Returns without sending; the user must press commit again after logging in.
				startActivity(new Intent(mContext, LogInActivity.class));
				return;
			}
			getData();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("FanKuiActivity");
		MobclickAgent.onResume(this);
		super.onResume();
		Constants.PAGE = "";
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FanKuiActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Reads the versionName of this app's own package (flags 0); the value is sent as the app
	 * version in getData.
	 */
	public String getVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = packInfo.versionName;
		return version;
	}

}
