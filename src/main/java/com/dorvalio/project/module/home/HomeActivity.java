/*
 * Builds the main screen as an ActivityGroup: seven RelativeLayout menu entries, a container named
 * tabcontent, and the changeTab1 to changeTab7 methods, each of which highlights one entry, clears
 * the others, and places a child activity's decor view in the container. onCreate reads the
 * network state, the 2G/3G switch and the saved "location" preference, turns the location into the
 * county list, and then calls DownLoadingData before showDefaultTab. When the network allows it,
 * requestData starts six HTTP threads that share one callback. That callback uses its callBackID
 * to choose which JSON bean to parse and which cache key receives the downloaded records through
 * Utils.write. The field county must be set before the requests start, because the two local news
 * requests send it.
 */
package com.dorvalio.project.module.home;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.dorvalio.base.AppManager;
import com.dorvalio.base.XinminApplication;
import com.dorvalio.frame.http.HttpCallBack;
import com.dorvalio.frame.http.bean.HttpResultBean;
import com.dorvalio.frame.http.thread.HttpPostJsonThread;
import com.dorvalio.frame.http.thread.HttpThread;
import com.dorvalio.project.httpinterface.HttpInterface;
import com.dorvalio.project.module.R;
import com.dorvalio.project.module.db.GeitieDBDao;
import com.dorvalio.project.module.db.NewsDBDao;
import com.dorvalio.project.module.db.OpinionsDBDao;
import com.dorvalio.project.module.news.activity.NewsActivity;
import com.dorvalio.project.module.news.bean.NewsBean;
import com.dorvalio.project.module.news.bean.NewsResponseResult;
import com.dorvalio.project.module.opinions.activity.OpinionsActivity;
import com.dorvalio.project.module.opinions.bean.CommentRecord;
import com.dorvalio.project.module.opinions.bean.LastCommentBean;
import com.dorvalio.project.module.photo.activity.PhotoActivity;
import com.dorvalio.project.module.set.SetActivity;
import com.dorvalio.project.module.set.SetLocationActivity;
import com.dorvalio.project.module.video.activity.VideoActivity;
import com.dorvalio.project.module.vote.activity.VoteActivity;
import com.dorvalio.project.utils.GloableData;
import com.dorvalio.project.utils.Preferences;
import com.dorvalio.project.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 * 
 */
public class HomeActivity extends ActivityGroup {
	/**
	 * Holds only the current child activity's decor view, because each tab switch empties it
	 * before adding the new one.
	 */
	ViewGroup tabcontent;
	RelativeLayout act_menu_rl_news, act_menu_rl_photo, act_menu_rl_video,
			act_menu_rl_vote, act_menu_rl_opinion, act_menu_rl_setting,
			act_menu_rl_district;
	/**
	 * Refers to this activity; it serves as the Context for preferences, the network check, the
	 * cache reads and writes, and the exit call.
	 */
	Context mContext;
	NewsDBDao newsDao;
	GeitieDBDao genTieDao;
	OpinionsDBDao opinionsDao;
	/**
	 * Reused by the news callback cases 0, 1, 3, 4 and 5; each case overwrites it with the
	 * response it has just parsed.
	 */
	NewsResponseResult newsResponseResult;
	LastCommentBean lastCommentBean;
    List<CommentRecord> listCommentBean;
	// 网络状态
	String state = "";
	/**
	 * Read once in onCreate. DownLoadingData only requests data over 2G/3G when this is true.
	 */
	boolean isOpen = false;
	/**
	 * Comma-separated area codes built from the saved "location" value with leading zeros removed.
	 * It stays empty when no location is saved and is sent as-is with the local news requests.
	 */
	String county = "";
	public SharedPreferences share;
	/**
	 * listNews receives the records for callback cases 1, 3, 4 and 5, listViewPage for case 0;
	 * listNewsHot is not assigned anywhere in this class.
	 */
	ArrayList<NewsBean> listNews, listViewPage,listNewsHot;
	/**
	 * Scratch lists that hold whatever Utils.read returned for a cache key before that key is
	 * rewritten.
	 */
	ArrayList<CommentRecord> tempGenTieList;
	ArrayList<NewsBean> tempList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		tabcontent = (ViewGroup) findViewById(R.id.tabcontent);
		mContext = this;
		act_menu_rl_news = (RelativeLayout) this
				.findViewById(R.id.act_menu_rl_news);
		act_menu_rl_photo = (RelativeLayout) this
				.findViewById(R.id.act_menu_rl_photo);
		act_menu_rl_video = (RelativeLayout) this
				.findViewById(R.id.act_menu_rl_video);
		act_menu_rl_vote = (RelativeLayout) this
				.findViewById(R.id.act_menu_rl_vote);
		act_menu_rl_opinion = (RelativeLayout) this
				.findViewById(R.id.act_menu_rl_opinion);
		act_menu_rl_setting = (RelativeLayout) this
				.findViewById(R.id.act_menu_rl_setting);
		act_menu_rl_district = (RelativeLayout) this
				.findViewById(R.id.act_menu_rl_district);

		// 获取网络状态
		state = GloableData.CheckNetworkState(mContext);
		// 获取2G/3G开关状态值
		isOpen = Preferences.getPrefer(mContext).getBoolean("isOpen",false);
		// Mode 0 is Context.MODE_PRIVATE. The key "location" must match the spelling used wherever
		// the location is saved.
		share = HomeActivity.this.getSharedPreferences("config", 0);
		// An empty string means no location has been saved, so county stays empty and the requests
		// send it empty.
		String location = share.getString("location", "");
		if (!location.equals("")) {
			county = "";
			String[] items = location.split(",");
			for (int i = 0; i < items.length; i++) {
				// Each item must parse as an integer. An item below 10 must also be at least two
				// characters, because substring(1, 2) takes the second character. For example,
				// "05,12" gives "05" → 5 < 10 → "5", and "12" stays "12", so county is built as
				// "5,12,".
				if (Integer.valueOf(items[i]) < 10) {
					county += items[i].substring(1, 2) + ",";
				} else {
					county += items[i] + ",";
				}
			}
			// Removes the trailing comma added by the loop, so "5,12," becomes "5,12". A non-empty
			// location always adds at least one comma, so this never cuts into a code.
			county = county.substring(0, county.length() - 1);
		}
		// Every tab switch writes the same value 1 under "menu"; here the value is set for the
		// default news tab that opens next.
		Preferences.getPrefer(mContext).putInt("menu", 1);
		// 请求数据
		DownLoadingData();
		showDefaultTab();
	}
	
	/**
	 * A single callback serves all six request threads. The ID given to each HttpPostJsonThread in
	 * requestData selects the case below, so the IDs there and the case labels here must stay in
	 * step.
	 */
	HttpCallBack callBack = new HttpCallBack(){
		@Override
		public void nullResult(int callBackID) {
			super.nullResult(callBackID);
		}
		
		@Override
		public void success(HttpResultBean result, int callBackID) {
			super.success(result, callBackID);
			// The cases are 0, 1, 3, 4, 5 and 6; no request uses ID 2, and any unknown ID falls
			// through to default and is ignored.
			switch (callBackID) {
			case 0://频道Hot
				newsResponseResult = JSON.parseObject(result.getString(),NewsResponseResult.class);
				listViewPage = newsResponseResult.getResult().getRecord();
                // A null or empty record list leaves the cached "shanghaitop" list as it was, so
                // old data is kept rather than replaced with nothing.
                if(listViewPage!=null && listViewPage.size()>0){
                    // Both branches end by writing exactly the newly downloaded records, so the
                    // cache is replaced rather than merged. The read only decides whether a fresh
                    // list is built for the write.
                    tempList = (ArrayList<NewsBean>)Utils.read(mContext,"shanghaitop");
                    if(tempList == null){
                        tempList = new ArrayList<NewsBean>();
                        tempList.addAll(listViewPage);
                        Utils.write(mContext,"shanghaitop",tempList);
                    }else{
                        tempList.clear();
                        Utils.write(mContext,"shanghaitop",listViewPage);
                    }
                }
				break;
			case 1://新闻本地

                // Same pattern as case 0, for the local news request, cached under "shanghai".
                newsResponseResult = JSON.parseObject(result.getString(),NewsResponseResult.class);
                listNews = newsResponseResult.getResult().getRecord();
                if(listNews!=null && listNews.size()>0){

                    tempList = (ArrayList<NewsBean>)Utils.read(mContext,"shanghai");
                    if(tempList == null){
                        tempList = new ArrayList<NewsBean>();
                        tempList.addAll(listNews);
                        Utils.write(mContext,"shanghai",tempList);
                    }else{
                        tempList.clear();
                        Utils.write(mContext,"shanghai",listNews);
                    }
                }

				break;

			case 3:

                // Same replace-on-success pattern, cached under "shipin".
                newsResponseResult = JSON.parseObject(result.getString(),NewsResponseResult.class);
                listNews = newsResponseResult.getResult().getRecord();
                if(listNews!=null && listNews.size()>0){
                    tempList = (ArrayList<NewsBean>)Utils.read(mContext,"shipin");
                    if(tempList == null){
                        tempList = new ArrayList<NewsBean>();
                        tempList.addAll(listNews);
                        Utils.write(mContext,"shipin",tempList);
                    }else{
                        tempList.clear();
                        Utils.write(mContext,"shipin",listNews);
                    }
                }
				break;
			case 4:

                // Same replace-on-success pattern, cached under "jiefang".
                newsResponseResult = JSON.parseObject(result.getString(),NewsResponseResult.class);
                listNews = newsResponseResult.getResult().getRecord();
                if(listNews!=null && listNews.size()>0){
                    tempList = (ArrayList<NewsBean>)Utils.read(mContext,"jiefang");
                    if(tempList == null){
                        tempList = new ArrayList<NewsBean>();
                        tempList.addAll(listNews);
                        Utils.write(mContext,"jiefang",tempList);
                    }else{
                        tempList.clear();
                        Utils.write(mContext,"jiefang",listNews);
                    }
                }
				
				break;
			case 5:

                // Same replace-on-success pattern, cached under "pinglun".
                newsResponseResult = JSON.parseObject(result.getString(),NewsResponseResult.class);
                listNews = newsResponseResult.getResult().getRecord();
                if(listNews!=null && listNews.size()>0){
                    tempList = (ArrayList<NewsBean>)Utils.read(mContext,"pinglun");
                    if(tempList == null){
                        tempList = new ArrayList<NewsBean>();
                        tempList.addAll(listNews);
                        Utils.write(mContext,"pinglun",tempList);
                    }else{
                        tempList.clear();
                        Utils.write(mContext,"pinglun",listNews);
                    }
                }
				break;
			case 6:
				// Comments use their own bean: records are reached through the public fields
				// result.record rather than getters, and they are cached under "gentie" as
				// CommentRecord items.
				lastCommentBean = JSON.parseObject(result.getString(),LastCommentBean.class);
                listCommentBean = lastCommentBean.result.record;
                // As with the news cases, only a non-empty comment list overwrites the "gentie"
                // cache.
                if(listCommentBean!=null && listCommentBean.size()>0){
                    tempGenTieList = (ArrayList<CommentRecord>)Utils.read(mContext,"gentie");
                    if(tempGenTieList == null){
                        tempGenTieList = new ArrayList<CommentRecord>();
                        tempGenTieList.addAll(listCommentBean);
                        Utils.write(mContext,"gentie",tempGenTieList);
                    }else{
                        tempGenTieList.clear();
                        Utils.write(mContext,"gentie",listCommentBean);
                    }
                }
				break;
			default:
				break;
			}

		}
	};
	
	
	public void hideMenu(View v) {

	}

	public void showLeftMenu(View v) {

	}

	public void showRightMenu(View v) {

	}

	/**
	 * 新闻
	 * 
	 * @param v
	 */
	public void changeTab1(View v) {
		// Clears the background of every other menu entry before highlighting the news entry, so
		// only one entry looks selected. Each changeTabN follows this same pattern for its own
		// entry.
		act_menu_rl_vote.setBackgroundResource(0);
		act_menu_rl_opinion.setBackgroundResource(0);
		act_menu_rl_video.setBackgroundResource(0);
		act_menu_rl_photo.setBackgroundResource(0);
		act_menu_rl_setting.setBackgroundResource(0);
		act_menu_rl_district.setBackgroundResource(0);
		act_menu_rl_news.setBackgroundResource(R.drawable.left_bg_menu_btn);
		Intent i = new Intent(this, NewsActivity.class);
		// The LocalActivityManager id is the class name, so tapping the same tab again targets the
		// same embedded activity id instead of creating a new id each time.
		View newTab = getLocalActivityManager()
				.startActivity(NewsActivity.class.getName(), i).getDecorView();
		// Empties the container first; without this, each switch would stack another decor view on
		// top of the previous ones.
		tabcontent.removeAllViews();
		tabcontent.addView(newTab);
		// Writes "menu" = 1 just as every other changeTab method does, so the stored value does
		// not record which tab was chosen.
		Preferences.getPrefer(mContext).putInt("menu", 1);
		hideMenu(v);
	}

	/**
	 * 图集
	 * 
	 * @param v
	 */
	public void changeTab2(View v) {
		act_menu_rl_vote.setBackgroundResource(0);
		act_menu_rl_news.setBackgroundResource(0);
		act_menu_rl_opinion.setBackgroundResource(0);
		act_menu_rl_video.setBackgroundResource(0);
		act_menu_rl_setting.setBackgroundResource(0);
		act_menu_rl_district.setBackgroundResource(0);
		// Highlights the photo entry after clearing the other six, then embeds PhotoActivity the
		// same way as the news tab.
		act_menu_rl_photo.setBackgroundResource(R.drawable.left_bg_menu_btn);
		Intent i = new Intent(this, PhotoActivity.class);
		View newTab = getLocalActivityManager()
				.startActivity(PhotoActivity.class.getName(), i)
				.getDecorView();
		tabcontent.removeAllViews();
		tabcontent.addView(newTab);
		Preferences.getPrefer(mContext).putInt("menu", 1);
		hideMenu(v);
	}

	/**
	 * 视频
	 * 
	 * @param v
	 */
	public void changeTab3(View v) {
		act_menu_rl_vote.setBackgroundResource(0);
		act_menu_rl_photo.setBackgroundResource(0);
		act_menu_rl_news.setBackgroundResource(0);
		act_menu_rl_opinion.setBackgroundResource(0);
		act_menu_rl_setting.setBackgroundResource(0);
		act_menu_rl_district.setBackgroundResource(0);
		// Video tab: clears the other six entries, highlights this one, and embeds VideoActivity.
		act_menu_rl_video.setBackgroundResource(R.drawable.left_bg_menu_btn);
		Intent i = new Intent(this, VideoActivity.class);
		View newTab = getLocalActivityManager()
				.startActivity(VideoActivity.class.getName(), i).getDecorView();
		tabcontent.removeAllViews();
		tabcontent.addView(newTab);
		Preferences.getPrefer(mContext).putInt("menu", 1);
		hideMenu(v);
	}

	/**
	 * 投票
	 * 
	 * @param v
	 */
	public void changeTab4(View v) {
		// Here the highlight is set before the others are cleared. The order does not matter,
		// because each call touches a different view.
		act_menu_rl_vote.setBackgroundResource(R.drawable.left_bg_menu_btn);
		act_menu_rl_opinion.setBackgroundResource(0);
		act_menu_rl_video.setBackgroundResource(0);
		act_menu_rl_photo.setBackgroundResource(0);
		act_menu_rl_news.setBackgroundResource(0);
		act_menu_rl_setting.setBackgroundResource(0);
		act_menu_rl_district.setBackgroundResource(0);
		Intent i = new Intent(this, VoteActivity.class);
		View newTab = getLocalActivityManager()
				.startActivity(VoteActivity.class.getName(), i).getDecorView();
		tabcontent.removeAllViews();
		tabcontent.addView(newTab);
		Preferences.getPrefer(mContext).putInt("menu", 1);
		hideMenu(v);
	}

	/**
	 * 观点
	 * 
	 * @param v
	 */
	public void changeTab5(View v) {
		act_menu_rl_vote.setBackgroundResource(0);
		act_menu_rl_video.setBackgroundResource(0);
		act_menu_rl_photo.setBackgroundResource(0);
		act_menu_rl_news.setBackgroundResource(0);
		act_menu_rl_setting.setBackgroundResource(0);
		// Opinions tab: the highlight sits between the resets, and OpinionsActivity is embedded
		// the same way.
		act_menu_rl_opinion.setBackgroundResource(R.drawable.left_bg_menu_btn);
		act_menu_rl_district.setBackgroundResource(0);
		Intent i = new Intent(this, OpinionsActivity.class);
		View newTab = getLocalActivityManager()
				.startActivity(OpinionsActivity.class.getName(), i)
				.getDecorView();
		tabcontent.removeAllViews();
		tabcontent.addView(newTab);
		Preferences.getPrefer(mContext).putInt("menu", 1);
		hideMenu(v);
	}

	/**
	 * 设置
	 * 
	 * @param v
	 */
	public void changeTab6(View v) {
		act_menu_rl_vote.setBackgroundResource(0);
		act_menu_rl_video.setBackgroundResource(0);
		act_menu_rl_photo.setBackgroundResource(0);
		act_menu_rl_news.setBackgroundResource(0);
		act_menu_rl_opinion.setBackgroundResource(0);
		// Settings tab: highlights its entry and embeds SetActivity.
		act_menu_rl_setting.setBackgroundResource(R.drawable.left_bg_menu_btn);
		act_menu_rl_district.setBackgroundResource(0);
		Intent i = new Intent(this, SetActivity.class);
		View newTab = getLocalActivityManager()
				.startActivity(SetActivity.class.getName(), i).getDecorView();
		tabcontent.removeAllViews();
		tabcontent.addView(newTab);
		Preferences.getPrefer(mContext).putInt("menu", 1);
		hideMenu(v);
	}

	/**
	 * 区域
	 * 
	 * @param v
	 */
	public void changeTab7(View v) {
		act_menu_rl_vote.setBackgroundResource(0);
		act_menu_rl_video.setBackgroundResource(0);
		act_menu_rl_photo.setBackgroundResource(0);
		act_menu_rl_news.setBackgroundResource(0);
		act_menu_rl_opinion.setBackgroundResource(0);
		act_menu_rl_setting.setBackgroundResource(0);
		// District tab: highlights its entry and embeds SetLocationActivity, the location picker
		// for this menu entry.
		act_menu_rl_district.setBackgroundResource(R.drawable.left_bg_menu_btn);
		Intent i = new Intent(this, SetLocationActivity.class);
		View newTab = getLocalActivityManager()
				.startActivity(SetLocationActivity.class.getName(), i)
				.getDecorView();
		tabcontent.removeAllViews();
		tabcontent.addView(newTab);
		Preferences.getPrefer(mContext).putInt("menu", 1);
		hideMenu(v);
	}

	/**
	 * 显示默认tab
	 */
	void showDefaultTab() {
		// Runs only from onCreate, when no entry has been highlighted yet, so it sets the news
		// background without clearing the others. It leaves "menu" alone because onCreate has
		// already written it.
		act_menu_rl_news.setBackgroundResource(R.drawable.left_bg_menu_btn);
		Intent i = new Intent(this, NewsActivity.class);
		View newTab = getLocalActivityManager()
				.startActivity(NewsActivity.class.getName(), i).getDecorView();
		tabcontent.removeAllViews();
		tabcontent.addView(newTab);
	}

	/**
	 * 以下是HTTP请求
	 */

	public void DownLoadingData() {
		// Requests go out on "wifi" every time, and on "2G/3G" only when the switch is on. Any
		// other state, including the initial empty string, sends nothing, so screens can only rely
		// on what is already cached.
		if (state.equals("wifi")) {
			requestData();
		} else if (state.equals("2G/3G") && isOpen) {
			requestData();
		}
	}

	/**
	 * 开启多线程发送请求
	 */
	public void requestData() {

		// ID 0 is the same "shanghai" channel as ID 1 but with an extra "1" argument; its records
		// go to the "shanghaitop" cache.
		HttpThread threadTopNews = new HttpPostJsonThread(
				HttpInterface.getContentList("getContentList", "shanghai", county, "1", 1, 10, false),callBack,0);
		// Each thread starts at once and does not wait for the others, so callbacks can arrive in
		// any order. Each case writes only its own cache key.
		threadTopNews.start();

		HttpThread threadNews = new HttpPostJsonThread(
				HttpInterface.getContentList("getContentList", "shanghai",county, 1, 10, false),callBack,1);
		threadNews.start();


		HttpThread threadVideo = new HttpPostJsonThread(
                HttpInterface.getContentList("getContentList", "shipin", 1, 10, false),callBack,3);
		threadVideo.start();
		
		HttpThread threadJieFang = new HttpPostJsonThread(
                HttpInterface.getContentList("getContentList", "jiefang", 1, 10, false),callBack,4);
		threadJieFang.start();

		HttpThread threadOpinion = new HttpPostJsonThread(
                HttpInterface.getContentList("getContentList", "pinglun", 1, 10, true),callBack,5);
		threadOpinion.start();

		HttpThread threadGenTie = new HttpPostJsonThread(
                HttpInterface.getLastComment(1, 10, true),callBack,6);
		threadGenTie.start();

	}

	private void dialog() {
		// Builds an exit confirmation whose title, message and buttons come from string resources.
		// Cancel has a null listener, so it only dismisses the dialog.
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string._prompt))
				.setMessage(getResources().getString(R.string._exit_prompt))
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Sets all six static channel flags on XinminApplication to true
								// before any activity is finished.
								XinminApplication.channelLocalType = true;
								XinminApplication.channelHotType = true;
								XinminApplication.channelNewsType = true;
								XinminApplication.channelJieFangType = true;
								XinminApplication.channelWangPing = true;
								XinminApplication.channelGenTie = true;
								// Finishes every activity tracked by AppManager and calls its exit
								// routine, then kills the process by pid and calls System.exit, so
								// nothing after this point in the app runs.
								AppManager.getAppManager().finishAllActivity();
								AppManager.getAppManager().AppExit(mContext);
								android.os.Process
										.killProcess(android.os.Process
												.myPid());
								System.exit(0);
							}
						})
				.setNegativeButton(getResources().getString(R.string.cancel),
						null).create();
		dialog.show();
	}

}
