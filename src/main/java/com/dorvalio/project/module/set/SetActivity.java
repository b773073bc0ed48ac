/*
 * Settings screen that opens other screens, keeps a two-state toggle stored under the "isOpen"
 * preference, clears cached lists and the image folder, and checks the server for a newer app
 * version. The version check posts on an HttpPostJsonThread with ID 0. callBack parses the reply
 * into versionBean, and handler compares it with the installed versionCode. It then either shows a
 * toast or stores the download URL and starts updateSoft on its own Looper thread. The toggle
 * state is read from Preferences in onCreate, findViews and onResume and written by
 * tbChangeListener. The progress dialog opened by checkVersion is closed by the handler for each
 * reply.
 */
package com.dorvalio.project.module.set;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.dorvalio.base.BaseTopBottomActivity;
import com.dorvalio.frame.http.HttpCallBack;
import com.dorvalio.frame.http.bean.HttpResultBean;
import com.dorvalio.frame.http.thread.HttpPostJsonThread;
import com.dorvalio.frame.http.thread.HttpThread;
import com.dorvalio.project.common.Constants;
import com.dorvalio.project.httpinterface.HttpInterface;
import com.dorvalio.project.module.R;
import com.dorvalio.project.module.db.GeitieDBDao;
import com.dorvalio.project.module.db.NewsDBDao;
import com.dorvalio.project.module.db.OpinionsDBDao;
import com.dorvalio.project.module.db.VoteDBDao;
import com.dorvalio.project.module.news.bean.NewImagesBean;
import com.dorvalio.project.module.news.bean.NewsBean;
import com.dorvalio.project.module.opinions.bean.CommentRecord;
import com.dorvalio.project.module.set.bean.VersionBean;
import com.dorvalio.project.module.set.bean.VersionResultBean;
import com.dorvalio.project.module.set.scan.CaptureActivityPortrait;
import com.dorvalio.project.utils.GloableData;
import com.dorvalio.project.utils.Preferences;
import com.dorvalio.project.utils.ProgressDialogUtil;
import com.dorvalio.project.utils.UpdateManager;
import com.dorvalio.project.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置页面
 *
 */
public class SetActivity extends BaseTopBottomActivity implements View.OnClickListener{

	private Button axure_base_top_leftbtn;
	private TextView scan_tv,favorite_tv,my_account_tv,account_manage_tv,delete_catch_tv,guanyu_tv,fankui_tv ,updateVersion_tv,axure_base_top_title;
	private ToggleButton account_3g_tb;    //3g开关
	private ImageView movement_set_iv;  //运动模式设置
	
	/**
	 * Assigned in onCreate, so it is null until then; the Preferences calls and the cache clearing
	 * use it.
	 */
	Context context;
	Intent intent; 
	/**
	 * Cached copy of the stored "isOpen" flag, re-read from Preferences each time the screen is
	 * built or resumed.
	 */
	boolean isOpen = false;
	
	GeitieDBDao geitieDBDao = new GeitieDBDao(this);
	NewsDBDao newsDBDao = new NewsDBDao(this);
	OpinionsDBDao opinionsDBDao = new OpinionsDBDao(this);
	VoteDBDao voteDBDao = new VoteDBDao(this);
	
	/**
	 * Written by callBack on a successful version reply and read as versionBean in the handler, so
	 * the handler relies on the callback having set it first.
	 */
	VersionResultBean versionResultBean;
	VersionBean versionBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		MobclickAgent.openActivityDurationTrack(false);

		// Must be set before findViews, which reads and writes Preferences through this context.
		context = this;
		isOpen = Preferences.getPrefer(context).getBoolean("isOpen", false);
		
		findViews();
		setListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan_tv:    //扫描
			Intent scanIntent = new Intent(this, CaptureActivityPortrait.class);
			startActivity(scanIntent);
			break;
		case R.id.my_account_tv:    
			// An empty stored username counts as logged out and opens the login screen; any other
			// value opens the account screen.
			if (share.getString("username", "").equals("")) {
				//未登录
				Intent intent = new Intent(this, LogInActivity.class);
				startActivity(intent);
			} else {
				//已登录
				Intent accountIntent = new Intent(this, LogOnActivity.class);	
				startActivity(accountIntent);
			}
			break;
		case R.id.account_manage_tv:    //推荐
			Intent RecommendIntent = new Intent(this, RecommendActivity.class);
			startActivity(RecommendIntent);
			break;
		case R.id.delete_catch_tv:    //删除缓存
			dialog();		
			break;
		case R.id.favorite_tv:
			Intent favoriteIntent = new Intent(this, FavoriteActivity.class);
			startActivity(favoriteIntent);
			break;
	
		case R.id.updateVersion_tv:    //版本更新
			checkVersion();
			break;
		case R.id.fankui_tv:
			Intent fkIntent = new Intent(this, FanKuiActivity.class);
			startActivity(fkIntent);
			break;
		case R.id.guanyu_tv:
			Intent gyIntent = new Intent(this, GuanYuActivity.class);
			startActivity(gyIntent);
			break;
			
		case R.id.axure_base_top_leftbtn:
			// Opens the left pane of the sliding menu the base activity provides, instead of
			// finishing.
			slidingMenu.openLeft();
			break;
		default:
			break;
		}
	}

	private void checkVersion() {
		// When offline, only the no-network dialog appears; no progress dialog opens and no
		// request is sent.
		if (!GloableData.checkNetwork(context)) {
			GloableData.getNoInternetDg(context);
		} else {
			ProgressDialogUtil.showProgressDialog(this);
			// ID 0 is the only case callBack.success handles, so this is the sole path that fills
			// versionBean.
			HttpThread thread = new HttpPostJsonThread(HttpInterface.getVersionCode(), callBack, 0);
			thread.start();
		}
	}


	/**
	 * The update check runs on its own thread. Looper.prepare() lets anything needing a Looper,
	 * such as a Handler, be created here. Its Looper is quit safely first, so Looper.loop() runs
	 * what is already queued and returns, and the thread ends.
	 */
	private void updateSoft() {
		// 更新软件
	    new Thread(){ 
		      public void run(){ 
		    	  Looper.prepare();//调用Looper.prepare()方法   
				  try {
					  	// The manager is built on this background thread, with the Looper prepared
					  	// above.
					  	UpdateManager updateManager = new UpdateManager(SetActivity.this);
						// 检测软件更新
				  		updateManager.checkUpdate();
						// 调用Looper.loop()方法   
				  		Looper.myLooper().quitSafely();
				  		Looper.loop();
				  	} catch (Exception e) {
				  		e.printStackTrace();
				  	}
		      } 
	    }.start();
}
	/**
	 * 获取当前版本号
	 */
	private String getVersionCode() throws PackageManager.NameNotFoundException {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		// The integer code becomes a decimal string, for example 12 becomes "12", for string
		// comparison with the server's version.
		String version = packInfo.versionCode+"";
		return version;
	}
	
	protected void dialog() {  //清除缓存
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要删除缓存吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {	
				
				//删除跟帖缓存
				ArrayList<CommentRecord> tempGenTieList = (ArrayList<CommentRecord>) Utils.read(SetActivity.this.getBaseContext(), "gentie");
				// read returns null when nothing is stored under the key; that cache is then
				// skipped instead of being written as empty. Every block below follows the same
				// pattern.
				if(tempGenTieList != null){
					tempGenTieList.clear();
					Utils.write(SetActivity.this.getBaseContext(), "gentie", tempGenTieList);
				}

				//删除评论列表缓存
				ArrayList<NewsBean> tempList = (ArrayList<NewsBean>)Utils.read(SetActivity.this.getBaseContext(), "pinglun");
				if (tempList != null) {
					tempList.clear();
					Utils.write(SetActivity.this.getBaseContext(), "pinglun", tempList);					
				}
				
				//删除街访缓存
				ArrayList<NewsBean> listJieFang = (ArrayList<NewsBean>)Utils.read(SetActivity.this.getBaseContext(), "jiefang");
				if (listJieFang != null) {
					listJieFang.clear();
					Utils.write(SetActivity.this.getBaseContext(), "jiefang", listJieFang);
				}
				//删除视频缓存
				ArrayList<NewsBean> listShiPin = (ArrayList<NewsBean>)Utils.read(SetActivity.this.getBaseContext(), "shipin");
				if (listShiPin != null) {
					listShiPin.clear();
					Utils.write(SetActivity.this.getBaseContext(), "shipin", listShiPin);
				}
				//热点新闻缓存
				ArrayList<NewsBean> listHot = (ArrayList<NewsBean>)Utils.read(SetActivity.this.getBaseContext(), "shouye");
				if (listHot != null) {
					listHot.clear();
					Utils.write(SetActivity.this.getBaseContext(), "shouye", listHot);
				}
				//地方新闻
				ArrayList<NewsBean> listLocal = (ArrayList<NewsBean>)Utils.read(SetActivity.this.getBaseContext(), "shanghai");
				if (listLocal != null) {
					listLocal.clear();
					Utils.write(SetActivity.this.getBaseContext(), "shanghai", listLocal);
				}
				//地方新闻
				ArrayList<NewsBean> listViewPage = (ArrayList<NewsBean>)Utils.read(SetActivity.this.getBaseContext(), "shanghaitop");
				if (listViewPage != null) {
					listViewPage.clear();
					Utils.write(SetActivity.this.getBaseContext(), "shanghaitop", listViewPage);
				}
				
				
				// The read list is loaded here but cleared and written back only after the two
				// image maps.
				ArrayList<String> listcontentIndexId = GloableData.read(context, "read");
				Map<String, NewsBean> hashMap = (Map) Utils.read(context, "tupian");
					if (hashMap != null) {
						hashMap.clear();
						Utils.write(context, "tupian", hashMap);
					}
				HashMap<String, ArrayList<NewImagesBean>> listImages = (HashMap<String, ArrayList<NewImagesBean>>) Utils.read(context, "tupianImage");
					if (listImages != null) {
						listImages.clear();
						Utils.write(context, "tupianImage", listImages);
					}
				if(listcontentIndexId != null){
					listcontentIndexId.clear();
					GloableData.write(context, "read", listcontentIndexId);					
				}

				// The image folder is removed only when external storage exists; an IOException
				// from the folder delete is printed and the remaining steps continue.
				if (Utils.isExistSDCard()) {
					File file = new File(Utils.IMGCACHE);
					if (file.exists()) {
						file.delete();
					}
					try {
						Utils.deleteFolderFile(Utils.IMGCACHE, false);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Shown after every confirm, even when a cache was absent or the folder delete
				// failed.
				Toast.makeText(SetActivity.this, "缓存已清除", Toast.LENGTH_SHORT).show();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();

	}


	@Override
	protected void findViews() {
		axure_base_top_leftbtn = (Button) findViewById(R.id.axure_base_top_leftbtn);
		scan_tv = (TextView) findViewById(R.id.scan_tv);
		my_account_tv = (TextView) findViewById(R.id.my_account_tv);
		account_manage_tv = (TextView) findViewById(R.id.account_manage_tv);
		delete_catch_tv = (TextView) findViewById(R.id.delete_catch_tv);
		favorite_tv = (TextView) findViewById(R.id.favorite_tv);
		account_3g_tb = (ToggleButton) findViewById(R.id.account_3g_tb);
		movement_set_iv = (ImageView) findViewById(R.id.movement_set_iv);
		guanyu_tv = (TextView) findViewById(R.id.guanyu_tv);
		fankui_tv = (TextView) findViewById(R.id.fankui_tv);
		updateVersion_tv = (TextView) findViewById(R.id.updateVersion_tv);
		
		axure_base_top_title = (TextView) findViewById(R.id.axure_base_top_title);
		axure_base_top_title.setText("设置");
		
		// Writes back the value it just read, so a missing preference is stored as false.
		isOpen = Preferences.getPrefer(context).getBoolean("isOpen", false);
		if (isOpen) {
			account_3g_tb.setButtonDrawable(R.drawable.kaiguan_on);
			Preferences.getPrefer(context).putBoolean("isOpen", true);
		}else {
			Preferences.getPrefer(context).putBoolean("isOpen", false);
			account_3g_tb.setButtonDrawable(R.drawable.kaiguan_off);
		}
		// The checked state is set before setListener attaches tbChangeListener, so restoring it
		// here does not fire the listener or rewrite the preference.
		account_3g_tb.setChecked(isOpen);
		// Run on every build and resume of the screen, next to the toggle setup.
		GloableData.CheckNetworkState(context);
	}

	@Override
	protected void setListener() {
		scan_tv.setOnClickListener(this);
		my_account_tv.setOnClickListener(this);
		account_manage_tv.setOnClickListener(this);
		delete_catch_tv.setOnClickListener(this);
		favorite_tv.setOnClickListener(this);
		account_3g_tb.setOnCheckedChangeListener(tbChangeListener);
		movement_set_iv.setOnClickListener(this);
		axure_base_top_leftbtn.setOnClickListener(this);
		guanyu_tv.setOnClickListener(this);
		fankui_tv.setOnClickListener(this);
		updateVersion_tv.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	HttpCallBack callBack = new HttpCallBack(){

		@Override
		public void nullResult(int callBackID) {
			super.nullResult(callBackID);
			// Each empty reply sends -1; the handler has no case for it, so it only closes the
			// progress dialog, with no toast.
			handler.sendEmptyMessage(-1);
		}

		@Override
		public void success(HttpResultBean result, int callBackID) {
			super.success(result, callBackID);
			System.out.println(result);
			switch (callBackID) {
			case 0:
				// fastjson maps the whole reply body onto VersionResultBean, whose result becomes
				// the version and URL pair the handler reads.
				versionResultBean = JSON.parseObject(result.getString(), VersionResultBean.class);
				versionBean = versionResultBean.getResult();
				handler.sendEmptyMessage(0);
				break;
			default:
				break;
			}
		}

	};

	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Closed before the switch, so every message closes the dialog opened by checkVersion.
			ProgressDialogUtil.closeProgressDialog();
			switch (msg.what) {
			case 0:
				try {
					// An exact string match decides: installed "12" against server "12" shows up
					// to date, while "13", or "12.0", counts as different and goes on to the URL
					// check. Errors are caught and printed below, so no toast appears.
					if (getVersionCode().equals(versionBean.getVer())) {
						showToast("当前已是最新版本");
					} else {
						// An empty URL cannot be downloaded, so a failure toast is shown and no
						// thread starts.
						if (!versionBean.getUrl().equals("")) {
							// Stored in the shared Constants field before updateSoft starts its
							// thread.
							Constants.SETTING_VERSION_URL = versionBean.getUrl();
							updateSoft();
						} else {
							showToast("更新失败");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SetActivity"); //统计页面
		MobclickAgent.onResume(this);
		// Marks the current page in shared state; RegistActivity sets it to an empty string.
		Constants.PAGE = "set";

		// Only the drawable is refreshed from the stored flag, which is then written back
		// unchanged.
		isOpen = Preferences.getPrefer(context).getBoolean("isOpen", false);
		if (isOpen) {
			account_3g_tb.setButtonDrawable(R.drawable.kaiguan_on);
			Preferences.getPrefer(context).putBoolean("isOpen", true);
		}else {
			Preferences.getPrefer(context).putBoolean("isOpen", false);
			account_3g_tb.setButtonDrawable(R.drawable.kaiguan_off);
		}
		GloableData.CheckNetworkState(context);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SetActivity"); 
		MobclickAgent.onPause(this);
	}
	
	/**
	 * The one writer of the flag on user input: each check change swaps the switch drawable and
	 * stores the new value under "isOpen".
	 */
	public CompoundButton.OnCheckedChangeListener tbChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				System.out.println("开启");
				account_3g_tb.setButtonDrawable(R.drawable.kaiguan_on);
				Preferences.getPrefer(context).putBoolean("isOpen", true);				
			}else {
				System.out.println("关闭");
				Preferences.getPrefer(context).putBoolean("isOpen", false);
				account_3g_tb.setButtonDrawable(R.drawable.kaiguan_off);
			}
		}
	};
	
}
