/*
 * Shows a static screen with a back button and a helper button, and hands a gesture overlay and a
 * raw gesture resource to AboutEdgeUtil at creation. onCreate inflates the layout, then findViews
 * fills the view fields and setListener wires them, so that order must hold or the listeners would
 * be set on null fields. onClick sends taps either to finish() or to HelperActivity. Umeng page
 * timing is done by hand: automatic activity tracking is switched off in onCreate, and each
 * onResume/onPause pair opens and closes a page named after the class.
 */
package com.dorvalio.project.module.set;

import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvalio.aboutcom.AboutEdgeUtil;
import com.dorvalio.frame.base.Base1Activity;
import com.dorvalio.project.common.Constants;
import com.dorvalio.project.module.HelperActivity;
import com.dorvalio.project.module.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * [关于类]
 */
public class GuanYuActivity extends Base1Activity implements View.OnClickListener{
	/** 手势 */
	private GestureOverlayView gestureView;
	/** 返回按钮 */
	private Button axure_base_top_leftbtn;
	/** top_title */
	private TextView axure_base_top_title;
	/**helper*/
	private Button act_guanyu_btn_helper;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_guanyu);
		MobclickAgent.openActivityDurationTrack(false);
		gestureView = (GestureOverlayView) findViewById(R.id.gestures);
		AboutEdgeUtil.initAbout(this, gestureView,
				R.raw.gestures);
		findViews();
		setListener();

	}

	@Override
	protected void findViews() {
		axure_base_top_leftbtn = (Button) findViewById(R.id.axure_base_top_leftbtn);
		axure_base_top_title = (TextView) findViewById(R.id.axure_base_top_title);
		act_guanyu_btn_helper = (Button) findViewById(R.id.act_guanyu_btn_helper);
	}

	@Override
	protected void setListener() {
		axure_base_top_leftbtn.setOnClickListener(this);
		act_guanyu_btn_helper.setOnClickListener(this);
		axure_base_top_title.setText("关于");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.axure_base_top_leftbtn:
			finish();
			break;
		case R.id.act_guanyu_btn_helper:
			// Key and value are both the string "helper"; this screen is not finished, so back
			// from the helper screen returns here.
			startActivity(new Intent(GuanYuActivity.this,HelperActivity.class).putExtra("helper", "helper"));
			break;

		}		
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("GuanYuActivity");
        MobclickAgent.onResume(this);  
        // Clears the shared static page marker on every resume, whatever an earlier screen set it
        // to.
        Constants.PAGE = "";
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GuanYuActivity");
        MobclickAgent.onPause(this); 
    }


}
