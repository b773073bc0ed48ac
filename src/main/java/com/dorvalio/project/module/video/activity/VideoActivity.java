/*
 * Shows a two-tab list of video items fetched page by page from a content-list endpoint, one tab
 * for channel "shipin" and one for "jiefang". When a tab with no adapter yet is selected, its
 * cached list is shown if it is not empty, otherwise page 1 is fetched; a header pull reloads page
 * 1 and a footer pull requests the next page. Requests run on HttpPostJsonThread with callBackID 0
 * or 1 naming the tab, and the callback hands each parsed reply or failure to a Handler, which
 * renders it through setListData and may cache it. The shared flags isflush, isHeaderRefresh and
 * isOnRestart are set before each request and decide whether a reply replaces or extends the list
 * and whether it is cached.
 */
package com.dorvalio.project.module.video.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dorvalio.base.AppManager;
import com.dorvalio.base.BaseTopBottomActivity;
import com.dorvalio.base.XinminApplication;
import com.dorvalio.frame.http.HttpCallBack;
import com.dorvalio.frame.http.bean.HttpResultBean;
import com.dorvalio.frame.http.thread.HttpPostJsonThread;
import com.dorvalio.frame.http.thread.HttpThread;
import com.dorvalio.project.common.Constants;
import com.dorvalio.project.httpinterface.HttpInterface;
import com.dorvalio.project.module.R;
import com.dorvalio.project.module.news.bean.NewsBean;
import com.dorvalio.project.module.news.bean.NewsResponseResult;
import com.dorvalio.project.module.video.adapter.VideoAdapter;
import com.dorvalio.project.module.video.adapter.VideoJieFangAdapter;
import com.dorvalio.project.utils.DensityUtil;
import com.dorvalio.project.utils.GloableData;
import com.dorvalio.project.utils.MoveBg;
import com.dorvalio.project.utils.Preferences;
import com.dorvalio.project.utils.ProgressDialogUtil;
import com.dorvalio.project.utils.Utils;
import com.dorvalio.project.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class VideoActivity extends BaseTopBottomActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private PullToRefreshView video_pull_refresh_view;
	private ListView video_options;
	private Button leftBtn;
	private RadioGroup rgp_options_top;
	private RadioButton rbtn_options_top1;
	private RadioButton rbtn_options_top2;
	/**
	 * Gap in dp kept on each side of the tab indicator banner; converted to pixels in find().
	 */
	public int margin =10; 
	private RelativeLayout rl_options_topSelect;
	private View banner_options;
	Context mContext;
	private int oldPosition = 0;
	String method;
	/**
	 * Key of the tab being shown, "shipin" or "jiefang"; it also picks the cache key, the
	 * callBackID of a request and which reply the handler will show.
	 */
	String channel;
	String county;
	int perPageCount;
	/**
	 * Last page requested per tab: footer loads raise it, header loads and restarts set it to 1,
	 * and askPageAgain lowers it again when a footer page is not shown.
	 */
	int currentPage1=1;
	int currentPage2=1;
	boolean paging = true;
	/**
	 * True while a header refresh is the latest request; it chooses header or footer completion
	 * and makes setListData replace the list instead of appending.
	 */
	private boolean isflush;
	/**
	 * Only replies that arrive while this is true are written to the cache; saveDataDB sets it
	 * back to false.
	 */
	boolean isHeaderRefresh = false;
	ArrayList<NewsBean> listNewsBean;
	ArrayList<NewsBean> listJieFangBean;
	VideoAdapter adapter;
	VideoJieFangAdapter adapterJieFang;
	NewsResponseResult newsResponseResult;
	int lastItem = 0;
	boolean isOpen = false;
	/**
	 * Set by onRestart so the reloaded first page replaces the list instead of being appended;
	 * only the next footer load clears it.
	 */
	boolean isOnRestart = false;
	boolean isOnResume= false;
	/**
	 * Network type from GloableData; the refresh handlers treat null or empty as offline, and
	 * "2G/3G" makes caching depend on the "isOpen" preference.
	 */
	String state="";
	/**
	 * The request parameters are set before findViews1 because checking the first tab in
	 * setListener1 can run the tab listener, which may start a request that uses method.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		// Turns off Umeng's automatic activity timing so this screen is recorded by the
		// onPageStart and onPageEnd calls in onResume and onPause.
		MobclickAgent.openActivityDurationTrack(false);
		Constants.PAGE = "video";
		method="getContentList";
		channel="shipin";
		perPageCount=10;
		county="1";
		state =GloableData.CheckNetworkState(this);
		doSetTop();
		topView.setValue(R.drawable.btn_back_video, 0,
				"视频");
		findViews1();
	}
	protected void findViews1() {
		find();

	}
	private void find() {
		mContext = this;
		video_pull_refresh_view = (PullToRefreshView) findViewById(R.id.video_pull_refresh_view);
		video_pull_refresh_view.setOnHeaderRefreshListener(this);
		video_pull_refresh_view.setOnFooterRefreshListener(this);
		rgp_options_top = (RadioGroup) findViewById(R.id.rgp_options_top);
		video_options = (ListView) findViewById(R.id.lv_video);
		rl_options_topSelect = (RelativeLayout) findViewById(R.id.rl_options_topSelect);
		rbtn_options_top2 = (RadioButton) findViewById(R.id.rbtn_options_top2);
		
		banner_options = findViewById(R.id.banner_options);
 		rbtn_options_top1 = (RadioButton) findViewById(R.id.rbtn_options_top1);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner_options.getLayoutParams();
		// Half of the screen width minus both margins, e.g. a 1080 px screen with 10 dp at density
		// 3 (30 px) gives (1080 - 60) / 2 = 510 px.
		params.width = (DensityUtil.screenW-DensityUtil.dip2px(this, margin)*2)/2;
		System.out.println("banner width  px  = "+params.width);
		params.setMargins(DensityUtil.dip2px(this, margin), 0, DensityUtil.dip2px(this, margin), 0);
 		banner_options.setLayoutParams(params);
 		leftBtn = (Button) findViewById(R.id.axure_base_top_leftbtn);
 		setListener1();
	}
	protected void setListener1() {
		rgp_options_top.setOnCheckedChangeListener(checkedListener);
		leftBtn.setOnClickListener(onclickListener);
		// Done after the listeners are attached so the first tab's load runs through
		// checkedListener.
		rbtn_options_top1.setChecked(true);
		 

	}
	 private int startLeft = 0;
	
	private View.OnClickListener onclickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			slidingMenu.openLeft();
		}
	};
	/**
	 * channel is switched before loading because getData, setListData and the handler all branch
	 * on it.
	 */
	private RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch(checkedId){
			case R.id.rbtn_options_top1:
				startLeft = 0;
				MoveBg.moveFrontBg(banner_options, startLeft, 0, 0, 0);
				channel="shipin";
				 
				// The adapter stays null only until the tab's first list is shown; later switches
				// reattach the kept adapter, so pages already loaded by footer pulls are still
				// there.
				if(adapter==null){
					 listNewsBean = (ArrayList<NewsBean>) Utils.read(getBaseContext(), "shipin");
					 if(listNewsBean!=null&&listNewsBean.size()>0){
						 setListData(listNewsBean);
						 System.out.println(listNewsBean.size());
					 }else{
						 getData(1, 10, true);
					 }
					 
					 //缓存为空进行网络请求   ， 缓存不为空设置缓存内容
					 XinminApplication.channelNewsType=false;
				 }else{
					 adapter.notifyDataSetChanged();
					 video_options.setAdapter(adapter);
				 }
				break;
			case R.id.rbtn_options_top2:
				startLeft = 1;
				MoveBg.moveFrontBg(banner_options, startLeft, banner_options.getWidth(), 0, 0);
				channel="jiefang";
				if(adapterJieFang==null){
					 listJieFangBean =  (ArrayList<NewsBean>) Utils.read(getBaseContext(), "jiefang");
					 if(listJieFangBean!=null&&listJieFangBean.size()>0){
						 setListData(listJieFangBean);
						 System.out.println(listJieFangBean.size());
					 }else{
						 getData(1, 10, true);
					 }
				 }else{
					 adapterJieFang.notifyDataSetChanged();
					 video_options.setAdapter(adapterJieFang);
				 }
				break;
			
			}
			
		}
	};
	/**
	 * The network type is read again because it may have changed while paused, and the radio
	 * button and banner are set to match channel so the indicator agrees with the tab shown.
	 */
	@Override
	protected void onResume() {
		state =GloableData.CheckNetworkState(this);
		if(channel.equals("shipin")){
			startLeft = 0;
			MoveBg.moveFrontBg(banner_options, startLeft, 0, 0, 0);
			rbtn_options_top1.setChecked(true);
		}else if(channel.equals("jiefang")){
			startLeft = 1;
			MoveBg.moveFrontBg(banner_options, startLeft, banner_options.getWidth(), 0, 0);
			rbtn_options_top2.setChecked(true);
		}
		
		Constants.PAGE = "video";
		
		
		super.onResume();
		MobclickAgent.onPageStart("VideoActivity"); //统计页面
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("VideoActivity");  
		MobclickAgent.onPause(this);					
	}
	/**
	 * Left empty; the views are found by findViews1, called from onCreate.
	 */
	@Override
	protected void findViews() {
		

	}

	/**
	 * Left empty; listeners are attached by setListener1 instead.
	 */
	@Override
	protected void setListener() {


	}
	
	
	
	/**
	 * Both callbacks only post messages to handler, so every view change and toast happens in
	 * handleMessage.
	 */
	HttpCallBack callBack=new HttpCallBack(){
		@Override
		public void nullResult(int callBackID) {
			super.nullResult(callBackID);
			 // arg1 tells the handler which tab's request failed.
			 handler.obtainMessage(-1, callBackID, 0).sendToTarget();
		}
		@Override
		public void success(HttpResultBean result,int callBackID) {
			super.success(result,callBackID);
			System.out.println(result);
			// The parsed result travels with its own message, so a later request's result cannot
			// take its place before it is shown.
			newsResponseResult =JSON.parseObject(result.getString(),NewsResponseResult.class);
			 
			switch(callBackID){
			case 0:
				 handler.obtainMessage(0, newsResponseResult).sendToTarget();
				 break;
			case 1:
				 handler.obtainMessage(1, newsResponseResult).sendToTarget();
				 break;
			}
			System.out.println(result.getJSONObject());
		}
	};
	/**
	 * Tab "shipin" requests with callBackID 0 and any other channel with 1; the progress dialog
	 * opened here is closed by the handler on whatever message comes back. When offline only a
	 * toast is shown and no request starts.
	 */
	private void getData(int currentPage,int perPageCount,boolean paging){
		if (!Utils.isConnected(this)) {
			showToast("网络不给力，请重试");
		} else {
			ProgressDialogUtil.showProgressDialog(this);
			if(channel.equals("shipin")){
				HttpThread thread = new HttpPostJsonThread(HttpInterface.getContentList(method,channel,currentPage,perPageCount,paging), callBack,0);
				thread.start();
				
			}else{
				HttpThread thread = new HttpPostJsonThread(HttpInterface.getContentList(method,channel,currentPage,perPageCount,paging), callBack,1);
				thread.start();
			}
		}
	}
	/** A footer page of tab callBackID (0 or 1) that was not shown is asked for again by the next footer load. */
	private void askPageAgain(int callBackID) {
		// A header load has already set the page back to 1, so there is nothing to undo.
		if (isflush) {
			return;
		}
		// E.g. a footer pull moves currentPage1 from 2 to 3; if page 3 fails it drops back to 2,
		// so the next footer pull asks for 3 again.
		if (callBackID == 0 && currentPage1 > 1) {
			currentPage1--;
		} else if (callBackID == 1 && currentPage2 > 1) {
			currentPage2--;
		}
	}
	/**
	 * Created with the activity, so its messages are handled on the main thread where the list and
	 * toasts may be touched.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closed first for every message, including failures and replies for a tab that is no
			// longer shown.
			ProgressDialogUtil.closeProgressDialog();
			switch (msg.what) {
			case -1:
				if (isflush) {
					
					video_pull_refresh_view.onHeaderRefreshComplete();
				 
				} else {
				 video_pull_refresh_view.onFooterRefreshComplete();
				 askPageAgain(msg.arg1);
				}
				
				Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				// A reply for the tab the user has since left is neither shown nor cached, and a
				// footer page it brought is asked for again by the next footer load.
				if (!channel.equals("shipin")) {
					askPageAgain(0);
					break;
				}
				Toast.makeText(mContext, "获取数据成功", Toast.LENGTH_SHORT).show();
				// Holds only the page just received; setListData decides whether it is appended or
				// replaces the list.
				listNewsBean = ((NewsResponseResult) msg.obj).getResult().getRecord();
				setListData(listNewsBean);
				// On mobile data a header page is cached only when the "isOpen" preference is
				// true; on any other network it is always cached.
				if(state.equals("2G/3G")){
					isOpen = Preferences.getPrefer(mContext).getBoolean("isOpen", false);
					if (isOpen&&isHeaderRefresh) {
						saveDataDB(listNewsBean);
					}
				}else{
					if (isHeaderRefresh) {
						saveDataDB(listNewsBean);
					}
				}
				break;
			case 1:
				if (!channel.equals("jiefang")) {
					askPageAgain(1);
					break;
				}
				Toast.makeText(mContext, "获取数据成功", Toast.LENGTH_SHORT).show();
				listJieFangBean = ((NewsResponseResult) msg.obj).getResult().getRecord();
				setListData(listJieFangBean);
				if(state.equals("2G/3G")){
					isOpen = Preferences.getPrefer(mContext).getBoolean("isOpen", false);
					if (isOpen&&isHeaderRefresh) {
						saveDataDB(listJieFangBean);
					}
				}else{
					if (isHeaderRefresh) {
						saveDataDB(listJieFangBean);
					}
				}
				break;

			}
		}
		// Replaces the current channel's cached list with the given page; an existing cached list
		// is cleared and refilled before it is written back. isHeaderRefresh is cleared even when
		// the page is null or empty, so a later footer page is not cached.
		public void saveDataDB(ArrayList<NewsBean> listNewsBean){
			if (listNewsBean != null && listNewsBean.size() > 0) {
				ArrayList<NewsBean> temp;
				if(channel.equals("shipin")){
					temp = (ArrayList<NewsBean>) Utils.read(getBaseContext(), "shipin");
					if(temp!=null){
						temp.clear();
						temp.addAll(listNewsBean);
						Utils.write(getBaseContext(), "shipin", temp);
					}else{
						Utils.write(getBaseContext(), "shipin", listNewsBean);  
					}
				}else{
					temp = (ArrayList<NewsBean>) Utils.read(getBaseContext(), "jiefang");
					if(temp!=null){
						temp.clear();
						temp.addAll(listNewsBean);
						Utils.write(getBaseContext(), "jiefang", temp);
					}else{
						Utils.write(getBaseContext(), "jiefang", listNewsBean);  
					}
				}
				
				System.out.println("存放下拉数据");
				 
		}
			isHeaderRefresh = false;
			
		}
	};
	
	/**
	 * Ends whichever pull gesture is running, then appends to the tab's adapter for a plain footer
	 * load, or builds a new adapter after a header load, a restart or the tab's first load. The
	 * selection points at the first item of the newest page: two pages of 10 give 20 items and
	 * position 10, one page gives 0.
	 */
	public void setListData(ArrayList<NewsBean> listNewsBean) {
		if (channel.equals("shipin")) {
			if (isflush) {
				video_pull_refresh_view.onHeaderRefreshComplete();
			} else {
				
				video_pull_refresh_view.onFooterRefreshComplete();
			}
			if (adapter != null && !isflush&&!isOnRestart) {
				adapter.addList(listNewsBean);
				adapter.notifyDataSetChanged();
				video_options.setSelection(adapter.getCount() - perPageCount);
			} else {
				adapter = new VideoAdapter(mContext, listNewsBean);
				video_options.setAdapter(adapter);
				video_options.setSelection(adapter.getCount() - perPageCount);
			}
		} else {
			if (isflush) {
				video_pull_refresh_view.onHeaderRefreshComplete();
			} else {
				
				video_pull_refresh_view.onFooterRefreshComplete();
				
			}
			// This branch reads the listJieFangBean field, which every caller sets before the
			// call.
			if (adapterJieFang != null && !isflush&&!isOnRestart) {
				adapterJieFang.addList(listJieFangBean);
				adapterJieFang.notifyDataSetChanged();
				video_options.setSelection(adapterJieFang.getCount() - perPageCount);
			} else {
				adapterJieFang = new VideoJieFangAdapter(mContext, listJieFangBean);
				video_options.setAdapter(adapterJieFang);
				video_options.setSelection(adapterJieFang.getCount() - perPageCount);
			}
		}
	}
	/**
	 * The checked tab's page is raised before the request; askPageAgain lowers it again if the
	 * reply fails or arrives after the tab changed. Clearing the flags makes the reply append to
	 * the list and keeps it out of the cache.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		state =GloableData.CheckNetworkState(this);
		if(state!=null&&!state.equals("")){
			//判断网络状态是否支持
			isflush = false;
			isOnRestart= false;
			isHeaderRefresh = false;
			if (rbtn_options_top2.isChecked()) {

				if (adapterJieFang != null) {
					oldPosition = adapterJieFang.getCount();
				}
 				currentPage2 = currentPage2+1;
 				getData(currentPage2, 10, true);
			}
			if (rbtn_options_top1.isChecked()) {

				if (adapter != null) {
					oldPosition = adapter.getCount();
				}
 				currentPage1 = currentPage1+1;
 				getData(currentPage1, 10, true);
			}
		}else{
			
			showToast("网络无法连接，请重试");
			video_pull_refresh_view.onFooterRefreshComplete();
		}
		
		
	}
	/**
	 * Page 1 is requested again; isflush makes the reply replace the list and isHeaderRefresh lets
	 * the handler cache it.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		state =GloableData.CheckNetworkState(this);
		if(state!=null&&!state.equals("")){
			//判断网络状态是否支持
			isflush = true;
			isHeaderRefresh = true;
			
			 if (rbtn_options_top1.isChecked()) {
	 				 currentPage1 = 1;
				 	 getData(currentPage1, 10, true);
				}
				if (rbtn_options_top2.isChecked()) {
	 				 currentPage2 = 1;
					 getData(currentPage2,10, true);
				}
		}else{
			
			showToast("网络无法连接，请重试");
			video_pull_refresh_view.onHeaderRefreshComplete();
		}
		 
	}
	/**
	 * When AppManager reports a stop, the checked tab reloads page 1 and isOnRestart makes
	 * setListData replace the list rather than add to it.
	 */
	@Override
	protected void onRestart() {
		if (AppManager.isOnStop()) {
			isOnRestart = true;
			if (rbtn_options_top1.isChecked()) {
					 
					 currentPage1 = 1;
 				 	 getData(currentPage1, 10, true);
			}
			if (rbtn_options_top2.isChecked()) {
 				 currentPage2 = 1;
				 getData(currentPage2,10, true);
			}
			
			
		}
		super.onRestart();
		
	}
}
