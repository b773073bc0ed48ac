/*
 * Collects a username and password, posts them as a login request on a background
 * HttpPostJsonThread, and reacts to the reply through the callBack field. A tap on the login
 * button checks both fields, shows a progress dialog and starts the thread with callback ID 0. On
 * success it either toasts the server's error message, or parses the nested result object, saves
 * four values to the shared preferences and moves on to LogOnActivity. Empty replies and parse
 * errors go through the handler, which closes the dialog and shows a retry toast. The register and
 * back buttons leave by finishing this screen.
 */
package com.dorvalio.project.module.set;

import android.content.Intent;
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
import com.dorvalio.project.module.set.bean.LogInBean;
import com.dorvalio.project.utils.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class LogInActivity extends Base1Activity implements View.OnClickListener{
	private Button axure_base_top_leftbtn;
	private TextView axure_base_top_title;
	
	private EditText username_et;
	private EditText passwrod_et;
	private Button regist_bt;
	private Button login_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		MobclickAgent.openActivityDurationTrack(false);
		findViews();
		setListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_bt:
			Intent registIntent = new Intent(LogInActivity.this,RegistActivity.class);
			startActivity(registIntent);
			// Finishing here drops the login screen from the stack, so back from registration does
			// not return to it.
			finish();
			break;
		case R.id.login_bt:
			// Username is checked first, so when both fields are empty only the username toast
			// appears, and logIn runs only when both are non-empty. Whitespace-only input counts
			// as non-empty, since TextUtils.isEmpty tests only for null or length 0.
			if (TextUtils.isEmpty(username_et.getText().toString())) {
				Toast.makeText(LogInActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
			}else if (TextUtils.isEmpty(passwrod_et.getText().toString())) {
				Toast.makeText(LogInActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
			}else {
				logIn();
			}

			
			break;

		case R.id.axure_base_top_leftbtn:
			finish();
			break;

		}
		
	}

	/**
	 * Only callback ID 0, the one logIn passes, is handled; a reply with any other ID falls
	 * through both switches and leaves the dialog open.
	 */
	HttpCallBack callBack = new HttpCallBack() {
		@Override
		public void nullResult(int callBackID) {
			super.nullResult(callBackID);
			switch (callBackID) {
			case 0:
				// Goes through the handler instead of touching the UI here, so the dialog and
				// toast are handled on the main looper.
				handler.sendEmptyMessage(-1);
				break;
			}
		}

		@Override
		public void success(HttpResultBean result, int callBackID) {
			super.success(result, callBackID);
			switch (callBackID) {
			case 0:
				try {
				// Android's org.json getString returns a non-string value as its JSON text, so a
				// nested result object never equals the error message and takes the else branch; a
				// missing result key throws and lands in the catch.
				if (result.getJSONObject().getString("result").equals("账号或密码有误")) {
					Toast.makeText(LogInActivity.this, "账号或密码有误", Toast.LENGTH_SHORT).show();
				}else {
					pausLoginBean(result);
					Intent logonIntent = new Intent(LogInActivity.this,LogOnActivity.class);
					startActivity(logonIntent);
					// Finishing removes the login screen, so back from LogOnActivity does not come
					// here.
					finish();
				}
					
				} catch (JSONException e) {
					// After a parse error the user stays on this screen and gets the retry toast,
					// and the dialog is still closed below.
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
				// Reached after both the if/else and the catch, so the dialog closes whichever way
				// parsing went.
				ProgressDialogUtil.closeProgressDialog();
				break;
			}
		}

		// Reads every field from the nested result object with getString, which throws
		// JSONException for any missing key. All reads come before the preference writes, so one
		// missing field means none of the four values is saved and the caller's catch shows the
		// retry toast.
		private void pausLoginBean(HttpResultBean result) throws JSONException {
			LogInBean loginBean = new LogInBean();
			JSONObject jb = result.getJSONObject().getJSONObject("result");
			loginBean.setUid(jb.getString("uid"));
			loginBean.setCity_name(jb.getString("city_name"));
			loginBean.setPrompts(jb.getString("prompts"));
			loginBean.setRegfrom(jb.getString("regfrom"));
			loginBean.setEvent_ad(jb.getString("event_ad"));
			loginBean.setDistributions(jb.getString("distributions"));
			loginBean.setPassword(jb.getString("password"));
			loginBean.setUserType(jb.getString("userType"));
			loginBean.setSmsnotice(jb.getString("smsnotice"));
			loginBean.setCity(jb.getString("city"));
			loginBean.setIconCount(jb.getString("iconCount"));
			loginBean.setAdmingid(jb.getString("admingid"));
			loginBean.setFollowers(jb.getString("followers"));
			loginBean.setUsername(jb.getString("username"));
			loginBean.setRegip(jb.getString("regip"));
			loginBean.setNewfavtopics(jb.getString("newfavtopics"));
			loginBean.setLastvisit_format(jb.getString("lastvisit_format"));
			loginBean.setProvince(jb.getString("province"));
			loginBean.setGender(jb.getString("gender"));
			loginBean.setGroupid(jb.getString("groupid"));
			loginBean.setQq(jb.getString("qq"));
			loginBean.setLastvisit(jb.getString("lastvisit"));
			loginBean.setFollowees(jb.getString("followees"));
			loginBean.setMsn(jb.getString("msn"));
			loginBean.setNickname(jb.getString("nickname"));
			loginBean.setContacter(jb.getString("contacter"));
			loginBean.setLastpost(jb.getString("lastpost"));
			loginBean.setSecques(jb.getString("secques"));
			loginBean.setQuiet(jb.getString("quiet"));
			loginBean.setLastip(jb.getString("lastip"));
			loginBean.setPhoto(jb.getString("photo"));
			loginBean.setHeadIcon(jb.getString("headIcon"));
			loginBean.setLastmbid(jb.getString("lastmbid"));
			loginBean.setLastpost_format(jb.getString("lastpost_format"));
			loginBean.setRegtime(jb.getString("regtime"));
			loginBean.setProvince_name(jb.getString("province_name"));
			loginBean.setMblogs(jb.getString("mblogs"));
			loginBean.setStyleid(jb.getString("styleid"));
			loginBean.setEmail(jb.getString("email"));
			loginBean.setRegtime_format(jb.getString("regtime_format"));
			loginBean.setTopicNum(jb.getString("topicNum"));
			loginBean.setActive(jb.getString("active"));
			loginBean.setRzm(jb.getString("rzm"));
			loginBean.setIntroduction(jb.getString("introduction"));
			loginBean.setFavoriteNum(jb.getString("favoriteNum"));
			loginBean.setAuth(jb.getString("auth"));
			loginBean.setGender_Zh(jb.getString("gender_Zh"));
			loginBean.setMobile(jb.getString("mobile"));
			
			// The username saved is the text the user typed, not the server's username field,
			// while nickname, uid and photo come from the server; LogOnActivity shows this
			// username and removes all four keys on logout. Each put is committed on its own,
			// synchronously.
			share.edit().putString("username", username_et.getText().toString()).commit();
			share.edit().putString("nickname", jb.getString("nickname")).commit();
			share.edit().putString("uid", jb.getString("uid")).commit();
			share.edit().putString("photo", jb.getString("photo")).commit();

		}
	};


	private void logIn() {
		// The dialog opened here is closed by the handler or at the end of the success branch.
		ProgressDialogUtil.showProgressDialog(this);
		// The password is sent as typed; the trailing 0 is the callback ID matched in callBack.
		HttpThread thread = new HttpPostJsonThread(HttpInterface.login("login",username_et.getText().toString(),passwrod_et.getText().toString()),
				callBack, 0);
		thread.start();

	}

	@Override
	protected void findViews() {
		username_et = (EditText) findViewById(R.id.username_et);
		passwrod_et = (EditText) findViewById(R.id.passwrod_et);
		regist_bt = (Button) findViewById(R.id.regist_bt);
		login_bt = (Button) findViewById(R.id.login_bt);
		axure_base_top_leftbtn = (Button) findViewById(R.id.axure_base_top_leftbtn);
		axure_base_top_title = (TextView) findViewById(R.id.axure_base_top_title);
	
	}

	@Override
	protected void setListener() {
		axure_base_top_leftbtn.setOnClickListener(this);
		login_bt.setOnClickListener(this);
		regist_bt.setOnClickListener(this);
		axure_base_top_title.setText("登录");
		// Both fields switch between a focused and an unfocused background drawable as focus
		// moves.
		username_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					username_et.setBackgroundResource(R.drawable.zhuxiao_shuru);
				}else {
					username_et.setBackgroundResource(R.drawable.shuru_dengdai);
				}
				
			}
		});
		passwrod_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					passwrod_et.setBackgroundResource(R.drawable.zhuxiao_shuru);
				}else {
					passwrod_et.setBackgroundResource(R.drawable.shuru_dengdai);
				}
				
			}
		});
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LogInActivity");
        MobclickAgent.onResume(this);  
        Constants.PAGE = "";
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LogInActivity");
        MobclickAgent.onPause(this); 
    }

	/**
	 * Built with the no-argument constructor while the activity is constructed, so it is bound to
	 * the main thread's looper. It closes the progress dialog for every message, and only what -1
	 * adds the retry toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogUtil.closeProgressDialog();
			switch (msg.what) {
			case -1:
				Toast.makeText(LogInActivity.this, "获取数据失败,请重试", Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};
}
