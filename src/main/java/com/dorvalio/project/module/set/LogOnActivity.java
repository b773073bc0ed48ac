/*
 * Shows the username saved at login and offers logout, password change and back. setListener puts
 * the stored username into the text field, or an empty string when none is saved. Logout removes
 * the four preference keys LogInActivity writes on a successful login and returns to
 * LogInActivity, while the password button opens ChengePassActivity. Both of these transitions
 * finish this screen, so back from the next screen does not come here.
 */
package com.dorvalio.project.module.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvalio.frame.base.Base1Activity;
import com.dorvalio.project.common.Constants;
import com.dorvalio.project.module.R;
import com.umeng.analytics.MobclickAgent;

public class LogOnActivity extends Base1Activity implements View.OnClickListener{
	private EditText logined_username_ed;
	private Button axure_base_top_leftbtn;
	private Button change_password_bt;
	private Button log_on_bt;
	private TextView axure_base_top_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log_on);
		MobclickAgent.openActivityDurationTrack(false);
		findViews();
		setListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_password_bt:
			Intent chengeIntent = new Intent(LogOnActivity.this,ChengePassActivity.class);
			startActivity(chengeIntent);
			finish();
			break;
		case R.id.log_on_bt:
			logOn();
			break;
		case R.id.axure_base_top_leftbtn:
			finish();
			break;
		}
		
	}

	private void logOn() {
		// Removes exactly the keys username, uid, nickname and photo written at login, each
		// committed on its own before LogInActivity starts.
		share.edit().remove("username").commit();
		share.edit().remove("uid").commit();
		share.edit().remove("nickname").commit();
		share.edit().remove("photo").commit();
		
		Intent loginIntent = new Intent(LogOnActivity.this,LogInActivity.class);
		startActivity(loginIntent);
		finish();
		
		
	}

	@Override
	protected void findViews() {
		logined_username_ed = (EditText) findViewById(R.id.logined_username_ed);
		axure_base_top_leftbtn = (Button) findViewById(R.id.axure_base_top_leftbtn);
		change_password_bt = (Button) findViewById(R.id.change_password_bt);
		log_on_bt = (Button) findViewById(R.id.log_on_bt);
		axure_base_top_title = (TextView) findViewById(R.id.axure_base_top_title);
	}

	@Override
	protected void setListener() {
		axure_base_top_title.setText("注销");
		axure_base_top_leftbtn.setOnClickListener(this);
		change_password_bt.setOnClickListener(this);
		log_on_bt.setOnClickListener(this);
		// Read only during setup, so the field shows the preference value as it was when the
		// screen was created.
		logined_username_ed.setText(share.getString("username", ""));
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LogOnActivity");
        MobclickAgent.onResume(this);  
        Constants.PAGE = "";
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LogOnActivity");
        MobclickAgent.onPause(this); 
    }

}
