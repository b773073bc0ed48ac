/*
 * A side-menu fragment with seven entries that opens the matching screen and, the first time it is
 * built after the application sets its init flag, pre-fetches content lists and caches them on the
 * device. At creation it highlights the entry named by the shared Constants.PAGE value. Clicking
 * an entry updates that value, starts the target activity and finishes the current one. The
 * download path runs from onCreateView through DownLoadingData and requestData, which starts six
 * POST threads. Their results come back through the one callBack object, which picks its branch by
 * callback ID and writes the records to storage under a fixed key for each ID.
 */
package com.dorvalio.chehua;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.dorvalio.base.XinminApplication;
import com.dorvalio.frame.http.HttpCallBack;
import com.dorvalio.frame.http.bean.HttpResultBean;
import com.dorvalio.frame.http.thread.HttpPostJsonThread;
import com.dorvalio.frame.http.thread.HttpThread;
import com.dorvalio.project.common.Constants;
import com.dorvalio.project.httpinterface.HttpInterface;
import com.dorvalio.project.module.R;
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

public class LeftMenuFragment extends Fragment implements View.OnClickListener{

	public static final int MODE_PRIVATE = 0;
	/**
	 * One row per menu entry; onClick gives the chosen row the highlight drawable and clears the
	 * other six with resource 0.
	 */
	RelativeLayout act_menu_rl_news, act_menu_rl_photo,act_menu_rl_video,act_menu_rl_vote,act_menu_rl_opinion,act_menu_rl_district,act_menu_rl_setting;
	public SharedPreferences share;
	Context mContext;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The base context is kept for preference reads, the network check and cache reads and
		// writes inside the callback.
		mContext = getActivity().getBaseContext();
		 View view = inflater.inflate(R.layout.left_menu, null); 

		act_menu_rl_news = (RelativeLayout) view.findViewById(R.id.act_menu_rl_news);
		act_menu_rl_photo = (RelativeLayout) view.findViewById(R.id.act_menu_rl_photo);
		act_menu_rl_video = (RelativeLayout) view.findViewById(R.id.act_menu_rl_video);
		act_menu_rl_vote = (RelativeLayout) view.findViewById(R.id.act_menu_rl_vote);
		act_menu_rl_opinion = (RelativeLayout) view.findViewById(R.id.act_menu_rl_opinion);
		act_menu_rl_setting = (RelativeLayout) view.findViewById(R.id.act_menu_rl_setting);
		act_menu_rl_district = (RelativeLayout) view.findViewById(R.id.act_menu_rl_district);

		act_menu_rl_news.setOnClickListener(this);
		act_menu_rl_photo.setOnClickListener(this);
		act_menu_rl_video.setOnClickListener(this);
		act_menu_rl_vote.setOnClickListener(this);
		act_menu_rl_opinion.setOnClickListener(this);
		act_menu_rl_setting.setOnClickListener(this);
		act_menu_rl_district.setOnClickListener(this);

		// Constants.PAGE is set by gotoPage before the next screen starts, so the menu that screen
		// builds highlights the entry that opened it.
		if (Constants.PAGE.equals("news")) {
			act_menu_rl_news.setBackgroundResource(R.drawable.left_bg_menu_btn);
		} else if (Constants.PAGE.equals("photo")) {
			act_menu_rl_photo.setBackgroundResource(R.drawable.left_bg_menu_btn);
		} else if (Constants.PAGE.equals("video")) {
			act_menu_rl_video.setBackgroundResource(R.drawable.left_bg_menu_btn);
		} else if (Constants.PAGE.equals("vote")) {
			act_menu_rl_vote.setBackgroundResource(R.drawable.left_bg_menu_btn);
		} else if (Constants.PAGE.equals("opinion")) {
			act_menu_rl_opinion.setBackgroundResource(R.drawable.left_bg_menu_btn);
		} else if (Constants.PAGE.equals("set")) {
			act_menu_rl_setting.setBackgroundResource(R.drawable.left_bg_menu_btn);
		} else if (Constants.PAGE.equals("district")) {
			act_menu_rl_district.setBackgroundResource(R.drawable.left_bg_menu_btn);
		} 
		
		// Runs once per setting of the application flag: the flag is cleared after the download
		// starts, so later menu instances skip the network check and all requests.
		if (XinminApplication.init) {
			state = GloableData.CheckNetworkState(mContext);
			 // isOpen only matters on a "2G/3G" connection, where it decides whether
			 // DownLoadingData downloads at all.
			 isOpen = Preferences.getPrefer(mContext).getBoolean("isOpen", false);
			 String location = Preferences.getPrefer(mContext).getString("location", "");
			 // Rebuilds county from the stored comma-separated location list; an empty stored
			 // value leaves county as "", and that value is still sent with the requests.
			 if(!location.equals("")){
					county="";
					String[] items = location.split(",");
					for (int i = 0; i < items.length; i++) {
						// Each item must parse as an integer; values below 10 keep only their
						// second character, so "03,12" becomes "3," then "3,12," before the
						// trailing comma is cut to give "3,12".
						if (Integer.valueOf(items[i])<10) {
							county += items[i].substring(1, 2)+",";
						} else {
							county += items[i]+",";
						}
					}
					county = county.substring(0, county.length()-1);
				}
			 
			 DownLoadingData();
			 XinminApplication.init=false;
		}
		return view;
	}
	
	/**
	 * One handler serves all six request threads; callBackID matches the last constructor argument
	 * of each thread in requestData, and no request uses ID 2.
	 */
	HttpCallBack callBack = new HttpCallBack() {
		
		@Override
		public  void nullResult(int callBackID){
			super.nullResult(callBackID);
		}
		
		@Override
		public void success(HttpResultBean result, int callBackID) {
			super.success(result, callBackID);
			switch (callBackID) {
			case 0:
				// ID 0 is the first "shanghai" request; its records are stored under the
				// "shanghaitop" key.
				newsResponseResult = JSON.parseObject(result.getString(),NewsResponseResult.class);
				listViewPage = newsResponseResult.getResult().getRecord();
				// A null or empty record list leaves the stored copy as it was.
				if (listViewPage!=null && listViewPage.size()>0) {
					tempList = (ArrayList<NewsBean>) Utils.read(mContext, "shanghaitop");
					// Whichever branch runs, the key ends up holding the new records: a new list
					// copied from them when nothing was stored, or the fresh list itself after the
					// stored one is cleared.
					if (tempList==null) {
						tempList = new ArrayList<NewsBean>();
						tempList.addAll(listViewPage);
						Utils.write(mContext, "shanghaitop", tempList);
					}else{
						tempList.clear();
						Utils.write(mContext, "shanghaitop", listViewPage);
					}
					
				}
				break;
			case 1:
				// IDs 1, 3, 4 and 5 follow the same read, replace and write steps, with keys
				// "shanghai", "shipin", "jiefang" and "pinglun".
				newsResponseResult = JSON.parseObject(result.getString(),NewsResponseResult.class);
				listNews = newsResponseResult.getResult().getRecord();
				if (listNews!=null && listNews.size()>0) {
					tempList = (ArrayList<NewsBean>) Utils.read(mContext, "shanghai");
					if (tempList==null) {
						tempList = new ArrayList<NewsBean>();
						tempList.addAll(listNews);
						Utils.write(mContext, "shanghai", tempList);
					}else{
						tempList.clear();
						Utils.write(mContext, "shanghai", listNews);
					}
					
				}
				break;
			case 3:
				newsResponseResult = JSON.parseObject(result.getString(),NewsResponseResult.class);
				listNews = newsResponseResult.getResult().getRecord();
				if (listNews!=null && listNews.size()>0) {
					tempList = (ArrayList<NewsBean>) Utils.read(mContext, "shipin");
					if (tempList==null) {
						tempList = new ArrayList<NewsBean>();
						tempList.addAll(listNews);
						Utils.write(mContext, "shipin", tempList);
					}else{
						tempList.clear();
						Utils.write(mContext, "shipin", listNews);
					}
					
				}
				break;
			case 4:
				newsResponseResult = JSON.parseObject(result.getString(),NewsResponseResult.class);
				listNews = newsResponseResult.getResult().getRecord();
				if (listNews!=null && listNews.size()>0) {
					tempList = (ArrayList<NewsBean>) Utils.read(mContext, "jiefang");
					if (tempList==null) {
						tempList = new ArrayList<NewsBean>();
						tempList.addAll(listNews);
						Utils.write(mContext, "jiefang", tempList);
					}else{
						tempList.clear();
						Utils.write(mContext, "jiefang", listNews);
					}
					
				}
				break;
			case 5:
				newsResponseResult = JSON.parseObject(result.getString(),NewsResponseResult.class);
				listNews = newsResponseResult.getResult().getRecord();
				if (listNews!=null && listNews.size()>0) {
					tempList = (ArrayList<NewsBean>) Utils.read(mContext, "pinglun");
					if (tempList==null) {
						tempList = new ArrayList<NewsBean>();
						tempList.addAll(listNews);
						Utils.write(mContext, "pinglun", tempList);
					}else{
						tempList.clear();
						Utils.write(mContext, "pinglun", listNews);
					}
					
				}
				break;
			case 6:
				
				// ID 6 parses a different bean type, so its records go into the separate
				// CommentRecord fields and are stored under "gentie".
				lastCommentBean = JSON.parseObject(result.getString(),LastCommentBean.class);
				listCommentBean = lastCommentBean.result.record;
				if (listCommentBean!=null && listCommentBean.size()>0) {
					tempGenTieList = (ArrayList<CommentRecord>) Utils.read(mContext, "gentie");
					if (tempGenTieList==null) {
						tempGenTieList = new ArrayList<CommentRecord>();
						tempGenTieList.addAll(listCommentBean);
						Utils.write(mContext, "gentie", tempGenTieList);
					}else{
						tempGenTieList.clear();
						Utils.write(mContext, "gentie", listCommentBean);
					}
					
				}
				break;
			}
		}
	};
	
	NewsResponseResult newsResponseResult;
	ArrayList<NewsBean> listViewPage,listNews,listNewsHot,tempList;
	LastCommentBean lastCommentBean;
	List<CommentRecord> listCommentBean;
	ArrayList<CommentRecord> tempGenTieList;
	/**
	 * Holds whatever GloableData.CheckNetworkState returned; DownLoadingData compares it with
	 * exact strings.
	 */
	String state = "";
	boolean isOpen = false;
	
	public void DownLoadingData(){
		// Downloads over "wifi" always, over "2G/3G" only when the isOpen preference is true, and
		// not at all for any other state, including the initial empty string.
		if (state.equals("wifi")) {
			requestData();
		} else {
			if (state.equals("2G/3G") && isOpen) {
				requestData();
			}
		}
	}
	
	String county = "";
	
	/**
	 * The six threads start one after another without waiting, so their callbacks can arrive in
	 * any order; each writes its own storage key.
	 */
	public void requestData(){
		// Only the two "shanghai" requests pass county; the calls differ in that the first also
		// passes the string "1".
		HttpThread threadTopNews = new HttpPostJsonThread(
				HttpInterface.getContentList("getContentList", "shanghai", county,
						"1", 1, 10, false), callBack, 0);
		threadTopNews.start();
		
		HttpThread threadNews = new HttpPostJsonThread(
				HttpInterface.getContentList("getContentList", "shanghai", county,
						1, 10, false), callBack, 1);
		threadNews.start();
		
		HttpThread threadVideo = new HttpPostJsonThread(
				HttpInterface.getContentList("getContentList", "shipin", 1,
						10, false), callBack, 3);
		threadVideo.start();
		
		HttpThread threadJieFang = new HttpPostJsonThread(
				HttpInterface.getContentList("getContentList", "jiefang", 1,
						10, false), callBack, 4);
		threadJieFang.start();
		
		// Unlike the three list requests before it, this one passes true as its last argument, as
		// does the comment request after it.
		HttpThread threadOpinion = new HttpPostJsonThread(
				HttpInterface.getContentList("getContentList", "pinglun", 1,
						10, true), callBack, 5);
		threadOpinion.start();
		
		HttpThread threadGenTie = new HttpPostJsonThread(
				HttpInterface.getLastComment(1, 10,true), callBack, 6);
		threadGenTie.start();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// Every case follows the same pattern: clear the other six rows, highlight the clicked
		// one, then switch to its screen under the page name that onCreateView checks.
		switch (v.getId()) {
		case R.id.act_menu_rl_news:
			act_menu_rl_vote.setBackgroundResource(0);
			act_menu_rl_opinion.setBackgroundResource(0);
			act_menu_rl_video.setBackgroundResource(0);
			act_menu_rl_photo.setBackgroundResource(0);
			act_menu_rl_setting.setBackgroundResource(0);
			act_menu_rl_district.setBackgroundResource(0);
			act_menu_rl_news.setBackgroundResource(R.drawable.left_bg_menu_btn);
			gotoPage(NewsActivity.class, "news", false);
			break;
		case R.id.act_menu_rl_photo:
			act_menu_rl_vote.setBackgroundResource(0);
			act_menu_rl_news.setBackgroundResource(0);
			act_menu_rl_opinion.setBackgroundResource(0);
			act_menu_rl_video.setBackgroundResource(0);
			act_menu_rl_setting.setBackgroundResource(0);
			act_menu_rl_district.setBackgroundResource(0);
			act_menu_rl_photo.setBackgroundResource(R.drawable.left_bg_menu_btn);
			gotoPage(PhotoActivity.class, "photo", false);
			break;
		case R.id.act_menu_rl_video:
			act_menu_rl_vote.setBackgroundResource(0);
			act_menu_rl_photo.setBackgroundResource(0);
			act_menu_rl_news.setBackgroundResource(0);
			act_menu_rl_opinion.setBackgroundResource(0);
			act_menu_rl_setting.setBackgroundResource(0);
			act_menu_rl_district.setBackgroundResource(0);
			act_menu_rl_video.setBackgroundResource(R.drawable.left_bg_menu_btn);
			gotoPage(VideoActivity.class, "video", false);	
			break;
		case R.id.act_menu_rl_vote:
			act_menu_rl_vote.setBackgroundResource(R.drawable.left_bg_menu_btn);
			act_menu_rl_opinion.setBackgroundResource(0);
			act_menu_rl_video.setBackgroundResource(0);
			act_menu_rl_photo.setBackgroundResource(0);
			act_menu_rl_news.setBackgroundResource(0);
			act_menu_rl_setting.setBackgroundResource(0);
			act_menu_rl_district.setBackgroundResource(0);
			gotoPage(VoteActivity.class, "vote", false);
			break;
		case R.id.act_menu_rl_opinion:
			act_menu_rl_vote.setBackgroundResource(0);
			act_menu_rl_video.setBackgroundResource(0);
			act_menu_rl_photo.setBackgroundResource(0);
			act_menu_rl_news.setBackgroundResource(0);
			act_menu_rl_setting.setBackgroundResource(0);
			act_menu_rl_opinion.setBackgroundResource(R.drawable.left_bg_menu_btn);
			act_menu_rl_district.setBackgroundResource(0);
			gotoPage(OpinionsActivity.class, "opinion", false);	
			break;
		case R.id.act_menu_rl_district:
			act_menu_rl_vote.setBackgroundResource(0);
			act_menu_rl_video.setBackgroundResource(0);
			act_menu_rl_photo.setBackgroundResource(0);
			act_menu_rl_news.setBackgroundResource(0);
			act_menu_rl_opinion.setBackgroundResource(0);
			act_menu_rl_setting.setBackgroundResource(0);
			act_menu_rl_district.setBackgroundResource(R.drawable.left_bg_menu_btn);
			gotoPage(SetLocationActivity.class, "district", false);	
			break;
		case R.id.act_menu_rl_setting:
			act_menu_rl_vote.setBackgroundResource(0);
			act_menu_rl_video.setBackgroundResource(0);
			act_menu_rl_photo.setBackgroundResource(0);
			act_menu_rl_news.setBackgroundResource(0);
			act_menu_rl_opinion.setBackgroundResource(0);
			act_menu_rl_setting.setBackgroundResource(R.drawable.left_bg_menu_btn);
			act_menu_rl_district.setBackgroundResource(0);
			gotoPage(SetActivity.class, "set", false);	
			break;
		}
	}
	
	/**
	 * Highlights the news row without clearing the others, so it assumes no other row is
	 * highlighted yet.
	 */
	void showDefaultTab() {
		act_menu_rl_news.setBackgroundResource(R.drawable.left_bg_menu_btn);
	}
	
	/**
	 * The page name is stored before the activity starts so the next menu highlights the right
	 * entry; every call here passes false for isScan, so the current activity always finishes.
	 */
	private void gotoPage(Class cl, String pageName, boolean isScan) {
		Constants.PAGE = pageName;
		Intent intent = new Intent(getActivity(), cl);
		startActivity(intent);
		if (!isScan)
			getActivity().finish();
	}

}
