/*
 * Registration screen that can request a verification code for an entered phone number and submit
 * a registration with the code and two password-style fields. Each request opens a progress dialog
 * and posts JSON on its own HttpPostJsonThread. Both requests report to the shared callBack, which
 * tells them apart by callback ID: 0 for the code and 3 for registration. The callback then
 * messages the handler, which closes the dialog and may show a toast. The server's "result" text
 * is shown in a toast, and an empty reply shows a retry toast.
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

public class RegistActivity extends Base1Activity implements View.OnClickListener{

	private Button axure_base_top_leftbtn,yanzhen_bt,cneal_bt,commit_bt;
	private EditText phone_number_ed,yanzhen_ed,username_et,passwrod_et;
	private TextView axure_base_top_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		// Automatic activity timing is off, so this screen is recorded only by the
		// onPageStart/onPageEnd pair in onResume and onPause.
		MobclickAgent.openActivityDurationTrack(false);
		
		// findViews must run first: setListener dereferences the view fields it assigns and would
		// throw NullPointerException if they were still null.
		findViews();
		setListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.axure_base_top_leftbtn://返回键
			finish();
			break;
		case R.id.yanzhen_bt://获取验证码
			// TextUtils.isEmpty only tests for length zero, so a number made only of spaces passes
			// this check and is sent.
			if(TextUtils.isEmpty(phone_number_ed.getText().toString())){
				Toast.makeText(RegistActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			getData();
			break;
		case R.id.cneal_bt://取消按钮
			finish();
			break;
		case R.id.commit_bt://提交按钮
			// Fields are checked top to bottom and the first empty one shows its toast and
			// returns, so no request starts and no progress dialog opens.
			if(TextUtils.isEmpty(phone_number_ed.getText().toString())){
				Toast.makeText(RegistActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(yanzhen_ed.getText().toString())){
				Toast.makeText(RegistActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(username_et.getText().toString())){
				Toast.makeText(RegistActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(passwrod_et.getText().toString())){
				Toast.makeText(RegistActivity.this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			regist();
			break;
		default:
			break;
		}
	}

	private void regist() {
		// The dialog opened here is closed by the handler, which each callback path reaches after
		// a reply.
		ProgressDialogUtil.showProgressDialog(this);
		// Field values are read at submit time, and ID 3 makes callBack route the reply to its
		// registration branch.
		HttpThread thread = new HttpPostJsonThread(HttpInterface.reg("reg", phone_number_ed.getText().toString(), yanzhen_ed.getText().toString(), username_et.getText().toString() , passwrod_et.getText().toString()), callBack, 3);
		thread.start();
	}

	@Override
	protected void findViews() {
		axure_base_top_leftbtn = (Button) findViewById(R.id.axure_base_top_leftbtn);
		yanzhen_bt = (Button) findViewById(R.id.yanzhen_bt);
		cneal_bt = (Button) findViewById(R.id.cneal_bt);
		commit_bt = (Button) findViewById(R.id.commit_bt);
		
		phone_number_ed = (EditText) findViewById(R.id.phone_number_ed);
		yanzhen_ed = (EditText) findViewById(R.id.yanzhen_ed);
		username_et = (EditText) findViewById(R.id.username_et);
		passwrod_et = (EditText) findViewById(R.id.passwrod_et);
		
		axure_base_top_title = (TextView) findViewById(R.id.axure_base_top_title);
	}

	@Override
	protected void setListener() {
		// Besides wiring listeners, this sets the title bar text, so it depends on findViews
		// having found axure_base_top_title.
		axure_base_top_title.setText("注册");
		
		// Each input shows one background while focused and another while not; the four listeners
		// differ only in the field they restyle.
		phone_number_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					phone_number_ed.setBackgroundResource(R.drawable.zhuxiao_shuru);
				} else {
					phone_number_ed.setBackgroundResource(R.drawable.shuru_dengdai);
				}
			}
		});
		
		yanzhen_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					yanzhen_ed.setBackgroundResource(R.drawable.zhuxiao_shuru);
				} else {
					yanzhen_ed.setBackgroundResource(R.drawable.shuru_dengdai);
				}
			}
		});
		
		username_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					username_et.setBackgroundResource(R.drawable.zhuxiao_shuru);
				} else {
					username_et.setBackgroundResource(R.drawable.shuru_dengdai);
				}
			}
		});
		
		passwrod_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					passwrod_et.setBackgroundResource(R.drawable.zhuxiao_shuru);
				} else {
					passwrod_et.setBackgroundResource(R.drawable.shuru_dengdai);
				}
			}
		});
		
		axure_base_top_leftbtn.setOnClickListener(this);
		yanzhen_bt.setOnClickListener(this);
		cneal_bt.setOnClickListener(this);
		commit_bt.setOnClickListener(this);
	}
	
	private void getData() {   //获取验证码
		ProgressDialogUtil.showProgressDialog(this);
		// ID 0 marks this reply as the code request inside callBack.
		HttpThread thread = new HttpPostJsonThread(HttpInterface.sendPhoneCode("sendPhoneCode", phone_number_ed.getText().toString()), callBack, 0);
		thread.start();
	}
	
	@SuppressWarnings("deprecation")
	HttpCallBack callBack = new HttpCallBack(){

		@Override
		public void nullResult(int callBackID) {
			super.nullResult(callBackID);
			switch (callBackID) {
			case 0://获取验证码
				handler.sendEmptyMessage(-1);
				break;
			case 3://注册
				// An empty registration reply also shows the retry toast; the user resends the form.
				handler.sendEmptyMessage(-1);
				break;
			default:
				break;
			}
		}

		@Override
		public void success(HttpResultBean result, int callBackID) {
			super.success(result, callBackID);
			System.out.println(result);
			switch (callBackID) {
			case 0://获取验证码
			case 3://注册
				try {
					// getString throws JSONException when the reply has no "result" key; that is
					// caught, and message 0 is still sent, so the dialog closes without a toast.
					System.out.println(result.getJSONObject().getString("result"));
					Toast.makeText(RegistActivity.this, result.getJSONObject().getString("result"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Both show the reply's "result". The handler closes the progress dialog for any
				// message it gets.
				handler.sendEmptyMessage(0);
				break;
			default:
				break;
			}
		}

	};


	
	/**
	 * Created with no Looper argument while the activity is built, so it handles messages on that
	 * thread's looper and can touch the views and dialog.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The dialog is closed before the switch, so every message closes it, whatever its
			// what value.
			ProgressDialogUtil.closeProgressDialog();
			switch (msg.what) {
			case -1:
				// Sent for an empty reply from either request.
				Toast.makeText(RegistActivity.this, "获取数据失败,请重试", Toast.LENGTH_SHORT).show();
				break;
			case 3://注册
				// A message 3 resubmits the form with the fields' current values and opens a new
				// progress dialog.
				regist();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RegistActivity"); //统计页面
		MobclickAgent.onResume(this);
		// Clears the shared page marker, which SetActivity sets to "set" in its own onResume.
		Constants.PAGE = "";
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegistActivity"); 
		MobclickAgent.onPause(this);
	}
}
