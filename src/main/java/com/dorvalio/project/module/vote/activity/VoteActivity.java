/*
 * Shows polls as swipeable pages with a dot indicator and lets the user pick options and submit a
 * vote. Polls come from the server through a JSON POST or, when the network is down, from local
 * tables that earlier fetches filled. The network callbacks parse each reply and post a message to
 * handler, which saves fetched polls, records accepted votes and rebuilds the pages. initViewPager
 * needs voteRecords set first, since initTopImgs builds one page per record. The local vote table,
 * keyed by poll id and userName, decides which pages are read-only.
 */
package com.dorvalio.project.module.vote.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.dorvalio.base.AppManager;
import com.dorvalio.base.BaseTopBottomActivity;
import com.dorvalio.frame.http.HttpCallBack;
import com.dorvalio.frame.http.bean.HttpResultBean;
import com.dorvalio.frame.http.thread.HttpPostJsonThread;
import com.dorvalio.frame.http.thread.HttpThread;
import com.dorvalio.project.beans.VoteIdBean;
import com.dorvalio.project.common.Constants;
import com.dorvalio.project.db.VoteTable;
import com.dorvalio.project.httpinterface.HttpInterface;
import com.dorvalio.project.module.R;
import com.dorvalio.project.module.db.VoteDBDao;
import com.dorvalio.project.module.db.VoteOptionsDBDao;
import com.dorvalio.project.module.vote.adapter.VoteOptionsAdapter;
import com.dorvalio.project.module.vote.adapter.VotePagerAdapter;
import com.dorvalio.project.module.vote.bean.VoteBean;
import com.dorvalio.project.module.vote.bean.VoteOptions;
import com.dorvalio.project.module.vote.bean.VoteRecord;
import com.dorvalio.project.module.vote.bean.VoteVBean;
import com.dorvalio.project.module.vote.view.VoteView;
import com.dorvalio.project.module.vote.view.VoteViewPagerView;
import com.dorvalio.project.utils.LogUtil;
import com.dorvalio.project.utils.Preferences;
import com.dorvalio.project.utils.ProgressDialogUtil;
import com.dorvalio.project.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @Description: 投票Activity
 */
public class VoteActivity extends BaseTopBottomActivity {
private VoteView voteView =null;
private VoteViewPagerView voteViewPagerView = null;
private int currIndex = 0;// 当前页卡编号
public ViewPager vp = null;
private ImageView[] imageViews = null;
private ImageView imageView = null;
private List<View> pageViews;
/**
 * Last page index reported by onPageSelected; initViewPager jumps back to it after rebuilding the
 * pages.
 */
private AtomicInteger currentPage = new AtomicInteger(0);
/**
 * Cleared while a finger is down or moving on the pager and set again on release; initViewPager
 * restores currentPage only while it is true.
 */
private boolean isContinue = true;
private Button axure_base_top_leftbtn;

private VotePagerAdapter votePagerAdapter;
/**
 * Holds the adapter of the last page built; a non-null value is used as the sign that pages exist.
 */
private VoteOptionsAdapter voteOptionsAdapter;
private String mode;
private HttpThread thread;
private HttpThread voteThread;
private VoteBean voteBean;
private VoteVBean voteVBean;
/**
 * Every local vote record is written and looked up under this name.
 */
private String userName = "haha";
private boolean isVoted;
/**
 * Read in findViews from the "vote_fuceng" preference, empty if unset; fuCengClickListener writes
 * that preference.
 */
String fuceng;
private VoteDBDao voteDBDao;
private VoteOptionsDBDao voteOptionsDBDao;
private List<VoteRecord> voteRecords;
private List<VoteOptions> voteOptions;
private List<VoteOptions> voteOptionsSingle;
private VoteTable voteTable;
private VoteIdBean voteIdBean;
/**
 * Id of the last poll whose vote the server accepted; the rebuild checks in onResume and handler
 * look it up in the vote table.
 */
private String id;
/**
 * Set false when the poll list request returns no result, so onResume or a vote reply calls
 * getDatas again while isConnected is false.
 */
private boolean isSucceed = true;
private List<Boolean> isSelectedFlags;//各选项是否未选中
private List<String> array;
private int imageViewsSize =0;
private int optionCount;
private int optionsSize;
/**
 * Set true only in the offline branch of getDatas, so true here means the pages were built from
 * the local tables.
 */
private boolean isConnected;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	voteView = new VoteView(this);
	setContentView(voteView.view);
	MobclickAgent.openActivityDurationTrack(false);
	doSetTop();
	topView.setValue(R.drawable.vote_btn_back, 0, "投票");
	getDatas();
}

@Override
protected void onRestart() {
	// Polls are reloaded only when AppManager.isOnStop() returns true; otherwise the existing
	// pages stay.
	if(AppManager.isOnStop()) {
		getDatas();
	}
	super.onRestart();
}

@Override
protected void onPause() {
	MobclickAgent.onPageEnd("VoteActivity"); // onPageEnd 在 onPause 之前调用
	MobclickAgent.onPause(this);
	Constants.PAGE = "vote";
	super.onPause();
}

@Override
protected void onResume() {
	MobclickAgent.onPageStart("VoteActivity"); // onPageStart 在 onResume 之前调用
	MobclickAgent.onResume(this);
	// Retries the poll fetch once after a failed request.
	if(!isSucceed && !isConnected){
		getDatas();
		isSucceed = true;
	}
	if(voteOptionsAdapter != null  && !isConnected&&voteTable.exitVoteId(id,userName)){  
		//未连接时不执行这里的代码
		votePagerAdapter =null;
		// Rebuilding reads the vote table again, so the page just voted on loses its button and
		// its list is disabled; currIndex returns to the page the vote came from.
		initViewPager();
		vp.setCurrentItem(currIndex);
	}
	super.onResume();
}

protected void initViewPager() {
	vp= voteView.vp;
	ViewGroup group = voteView.viewGroup;
	// Old dots are cleared so each rebuild shows exactly one dot per current page.
	group.removeAllViews();
    initTopImgs();
    initPoints(group);
    LogUtil.e(imageViews.toString());
    votePagerAdapter = new VotePagerAdapter(pageViews);//适配器
    vp.setAdapter(votePagerAdapter);//设置适配器
    vp.setOnPageChangeListener(new GuidePageChangeListener());
    // Returning false lets the pager still receive and handle every touch.
    vp.setOnTouchListener(new View.OnTouchListener() {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                isContinue = false;
                break;
            case MotionEvent.ACTION_UP:
                isContinue = true;
                break;
            default:
                isContinue = true;
                break;
            }
            
            return false;
        }
    });
    // viewHandler applies currentPage after the new adapter is attached, e.g. a user on page 2
    // before a rebuild lands on page 2 again.
    if (isContinue) {
        viewHandler.sendEmptyMessage(currentPage.get());
    } 
}

/**
 * One 20x20 dot with 5 px padding per page; the first starts highlighted to match the pager's
 * initial page 0.
 */
private void initPoints(ViewGroup group) {
	imageViews = new ImageView[pageViews.size()];
	imageViewsSize = pageViews.size();
	for (int i = 0; i < imageViewsSize; i++) {
		imageView = new ImageView(this);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
		imageView.setPadding(5, 5, 5, 5);
		imageViews[i] = imageView;
		if (i == 0) {
			imageViews[i].setImageResource(R.drawable.vote_page_point_now);
		}else{
			imageViews[i].setImageResource(R.drawable.vote_page_point);
		}
		group.addView(imageViews[i]);
	}
}

private void initTopImgs() {
	pageViews = new ArrayList<View>();
	int size = voteRecords.size();
	for (int i = 0; i < size; i++) {
		// isVoted is worked out per record, so a poll already in the vote table gets a disabled
		// list and no vote button.
		if(voteTable.exitVoteId(voteRecords.get(i).id, userName)){
			isVoted = true;
		}else{			
			isVoted = false;
		}
		  voteViewPagerView = new VoteViewPagerView(this);
		voteViewPagerView.tv_vote_page_title.setText(voteRecords.get(i).question);
		voteViewPagerView.tv_vote_page_time.setText(voteRecords.get(i).createDatetime);
		// Each page keeps its own mode and flags for its click listener.
		final String mode = voteRecords.get(i).mode;
		
		// Offline (isConnected true) the options come from the options table by poll id; otherwise
		// from the options parsed with the record.
		if(isConnected){
			String id = voteRecords.get(i).getId();
			voteOptionsSingle = voteOptionsDBDao.findVoteOpinionsSingleList(id);
			optionCount = voteOptionsSingle.size();
			voteOptionsAdapter = new VoteOptionsAdapter(this,voteOptionsSingle,mode,isVoted);
			voteViewPagerView.lv_vote_page.setDividerHeight(0);
			voteViewPagerView.lv_vote_page.setAdapter(voteOptionsAdapter);
			optionsSize = voteOptionsSingle.size();
		}else{
			optionCount = voteRecords.get(i).options.size();
			voteOptionsAdapter = new VoteOptionsAdapter(this,voteRecords.get(i).options,mode,isVoted);
			voteViewPagerView.lv_vote_page.setDividerHeight(0);
			voteViewPagerView.lv_vote_page.setAdapter(voteOptionsAdapter);
			optionsSize = voteRecords.get(i).options.size();
		}
		
		// Each option starts as not selected, and each page keeps its own picks.
		final List<Boolean> isSelectedFlags = new ArrayList<Boolean>();
		final List<String> answers = new ArrayList<String>();
		for (int j = 0; j < optionsSize; j++) {
			// true means not selected, so the first tap on an option in mode "1" selects it.
			isSelectedFlags.add(true);
		}
		
		if(isVoted){
			voteViewPagerView.lv_vote_page.setEnabled(false);
		}
		voteViewPagerView.lv_vote_page.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Mode "0" is single choice: every visible row icon is reset and answers loses one
				// entry per row until empty, so only the tapped position remains.
				if("0".equals(mode)){
					for (int j = 0; j < parent.getChildCount(); j++) {
						View v = parent.getChildAt(j);
						ImageView iv_vote_page_item = (ImageView) v.findViewById(R.id.iv_vote_page_item);
						iv_vote_page_item.setBackgroundResource(R.drawable.vote_page_options);
						if(answers.size() != 0){
							answers.remove(0);
						}
					}
					ImageView iv_vote_page_item = (ImageView) view.findViewById(R.id.iv_vote_page_item);
					iv_vote_page_item.setBackgroundResource(R.drawable.vote_page_options_selected); 
					answers.add(position+"");
				}else if("1".equals(mode)){
					ImageView iv_vote_page_item = (ImageView) view.findViewById(R.id.iv_vote_page_item);
					if(isSelectedFlags.get(position)){
						iv_vote_page_item.setBackgroundResource(R.drawable.vote_page_options_selected);
						isSelectedFlags.set(position, false);
						answers.add(position+"");
					}else{
						iv_vote_page_item.setBackgroundResource(R.drawable.vote_page_options);
						isSelectedFlags.set(position, true);
						answers.remove(position+"");
					}
				}
			}
		});
		
		if(isVoted){
			voteViewPagerView.bt_vote_page_vote.setVisibility(View.GONE);
			}
		// Each button's listener holds its own page's answers list, so picks on one page never
		// reach another page's vote.
		voteViewPagerView.bt_vote_page_vote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vote(answers);
			}
		});
		pageViews.add(voteViewPagerView.view);
	}
	LogUtil.e(pageViews.size()+"");
		
}

protected void vote(List<String> answers) {
		if(answers.size() == 0){
			showToast("请选择投票");
		}else{
			// The poll to vote on is taken from the page the pager currently shows.
			currIndex  = vp.getCurrentItem();
			LogUtil.e("当前位置。。。",currIndex+"_____");
			// The local vote table is checked before any request is sent, so a recorded vote is
			// never sent twice from here.
			if(voteTable.exitVoteId(voteRecords.get(currIndex).id, userName)){
				showToast(getString(R.string.vote_hasVoted));
			}else{
				// An earlier vote request is stopped before a new one starts.
				if(voteThread != null){
					voteThread.stopRun();
				}
				if (Utils.isConnected(this)) {
					ProgressDialogUtil.showProgressDialog(VoteActivity.this);
					// Positions are kept 0-based in answers and sent 1-based.
					array = convertCollection(answers);
					voteThread = new HttpPostJsonThread(HttpInterface.vote(voteRecords.get(currIndex).id, array), callBack1,1);
					voteThread.start();
				}else{
					showToast("网络无法连接，请重试");
				}
			}
		}
}

private void getDatas() {
	if(thread != null){
		thread.stopRun();
	}
	// New DAO instances are opened on every call; onDestroy closes the ones held last.
	voteDBDao = new VoteDBDao(this);
	voteDBDao.open();
	voteTable = new VoteTable(this);
	voteTable.open();
	voteOptionsDBDao = new VoteOptionsDBDao(this);
	voteOptionsDBDao.open();
	if(!Utils.isConnected(this)){//未连接时
		showToast("网络无法连接，请重试");
		isConnected = true;
		voteRecords = voteDBDao.findVoteList();
		voteOptions = voteOptionsDBDao.findVoteList();
		initViewPager();
	}else {
		ProgressDialogUtil.showProgressDialog(VoteActivity.this);
		// The reply arrives in callBack with callBackID 0.
		thread = new HttpPostJsonThread(HttpInterface.getVoteList(1,10,false), callBack,0);
		thread.start();
	}
}

@Override
protected void findViews() {
	fuceng = Preferences.getPrefer(this).getString("vote_fuceng", "");
	axure_base_top_leftbtn = (Button) findViewById(R.id.axure_base_top_leftbtn);
}

@Override
protected void onDestroy() {
	// Requests still in flight are dropped, so no reply reaches the closed tables or this screen.
	if(thread != null){
		thread.stopRun();
	}
	if(voteThread != null){
		voteThread.stopRun();
	}
	voteTable.close();
	voteDBDao.close();
	voteOptionsDBDao.close();
	super.onDestroy();
}

@Override
protected void setListener() {
	// The top-left button opens the left sliding menu through clickListener.
	axure_base_top_leftbtn.setOnClickListener(clickListener);
}

private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
        // Stored so that a later rebuild returns to this page.
        currentPage.getAndSet(position);
		LogUtil.e(imageViews.length+"");
		// Highlights the dot at position and resets every other dot.
		for (int i = 0; i < imageViewsSize; i++) {
			imageViews[position].setImageResource(R.drawable.vote_page_point_now);
			if (position != i) {
				imageViews[i].setImageResource(R.drawable.vote_page_point);
			}
		}

	}

}


/**
 * Created with the activity on the main thread, so its messages run there; success callbacks send
 * 0 or 1 and empty results send -1 or -2.
 */
private Handler handler = new Handler(){
	public void handleMessage(Message msg){
		super.handleMessage(msg);
		// The progress dialog is closed for every message, success or failure.
		ProgressDialogUtil.closeProgressDialog();
		switch(msg.what){
		case 0://获取数据时
			// Each poll is saved and then its options under the poll's id, which lets a later
			// offline start rebuild the same pages.
			voteDBDao.addListNews((ArrayList<VoteRecord>) voteRecords);
			int size = voteRecords.size();
			for (int i = 0; i < size; i++) {
				voteOptions  = voteRecords.get(i).getOptions();
				voteOptionsDBDao.addListNews((ArrayList<VoteOptions>) voteOptions,voteRecords.get(i).getId());
			}
			initViewPager();
			break;
		case 1://投票时
			// Code "1" from the server means the vote was accepted.
			if("1".equals(voteVBean.result.code)){//投票成功
				showToast(voteVBean.result.message);
				voteIdBean = new VoteIdBean();
				voteIdBean.setUserName(userName);
				voteIdBean.setId(voteRecords.get(currIndex).id);
				// The vote is stored locally before the rebuild below, so the rebuilt page shows
				// as already voted.
				voteTable.insert(voteIdBean);
				id = voteRecords.get(currIndex).id;
				if(!isSucceed && !isConnected){
					getDatas();
					isSucceed = true;
				}
				// Rebuilds only on the online path (isConnected false), restoring the page the
				// vote was made on.
				if(voteOptionsAdapter != null && !isConnected && voteTable.exitVoteId(id,userName)){
					votePagerAdapter = null;
					initViewPager();
					vp.setCurrentItem(currIndex);
				}
			}else {//投票未成功
				showToast(voteVBean.result.message);
				if(!isSucceed && !isConnected){
					getDatas();
					isSucceed = true;
				}
				// On rejection id still names the last accepted vote, so pages are rebuilt only if
				// such a vote is in the table.
				if(voteOptionsAdapter != null  && !isConnected&&voteTable.exitVoteId(id,userName)){
					votePagerAdapter = null;
					initViewPager();
					vp.setCurrentItem(currIndex);
				}
			}
			break;
		case -1://获取数据时服务器没响应
			showToast("获取数据失败");
			// Lets onResume or the next vote reply retry the fetch.
			isSucceed = false;
			break;
		case -2://投票时服务器没响应
			showToast("获取数据失败");
			break;
		default:
			break;
		
		}
	}
};

/**
 * Handles the poll list request; the parsed records replace voteRecords before handler saves them
 * and rebuilds the pages.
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
			voteBean  = JSON.parseObject(result.getString(), VoteBean.class);
			voteRecords = voteBean.result.record;
			handler.sendEmptyMessage(0);
			break;
		}
	}
};

/**
 * Handles the vote request; VoteVBean carries the result code and message that handler shows.
 */
HttpCallBack callBack1 = new HttpCallBack() {
	@Override
	public void nullResult(int callBackID) {
		super.nullResult(callBackID);
		handler.sendEmptyMessage(-2);
	}

	@Override
	public void success(HttpResultBean result, int callBackID) {
		super.success(result, callBackID);
		LogUtil.i("result:  ", result.toString());
		switch (callBackID) {
		case 1:
			voteVBean  = JSON.parseObject(result.getString(), VoteVBean.class);
			handler.sendEmptyMessage(1);
			break;
		}
	}
};

private final Handler viewHandler = new Handler() {
    
    @Override
    public void handleMessage(Message msg) {
        // msg.what carries the page index to show.
        vp.setCurrentItem(msg.what);
        super.handleMessage(msg);
    }
};

/**
 * Advances currentPage and subtracts 4 once it passes the last dot: with five dots, 4 becomes 5
 * and then 1. It then blocks the calling thread for three seconds; an interrupt only ends the wait
 * early.
 */
private void nextPage() {
    currentPage.incrementAndGet();
    if (currentPage.get() > imageViews.length - 1) {
        currentPage.getAndAdd(-4);
    }
        
    try {
        Thread.sleep(3000);
    } catch (InterruptedException e) {
    }
}

View.OnClickListener fuCengClickListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		// Writes the value that findViews reads back into fuceng.
		Preferences.getPrefer(VoteActivity.this).putString("vote_fuceng", "fuceng");
	}
};

/**
 * Turns 0-based position strings into a new list of 1-based ones, e.g. ["0","2"] becomes
 * ["1","3"]; the input is left unchanged, and a non-integer entry makes parseInt throw
 * NumberFormatException.
 */
public List<String> convertCollection(List<String> list){
	List<String> list2 =  new ArrayList<String>();
	int size = list.size();
	for (int i = 0; i < size; i++) {
		int index =  Integer.parseInt(list.get(i));
		list2.add((index+1)+"");
	}
	return list2;
}

private View.OnClickListener clickListener = new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		// Opens the left sliding menu when the top-left button is tapped.
		slidingMenu.openLeft();
	}
};
}
