/*
 * Shows one opinion article with its comment count, and lets the user write a comment of up to 140
 * characters in a popup, collect or uncollect the article, and share it to several services.
 * Launch extras fill the fields in init(), which starts the comment-count request; its reply,
 * passing through callBack and handler, either shows the count or, for flag 2, chains a request
 * for the article body. Network replies are turned into handler what codes so that most view work
 * happens in handleMessage, and each request kind owns one HttpThread field that is stopped before
 * it is replaced. The comment draft is kept in the "message" preference by the text watcher and
 * read back when sending and on restart. Collected items live in the list stored under
 * "collection" and are matched by contentIndexId.
 */
package com.dorvalio.project.module.opinions.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dorvalio.base.BaseTopBottomActivity;
import com.dorvalio.frame.http.HttpCallBack;
import com.dorvalio.frame.http.bean.HttpResultBean;
import com.dorvalio.frame.http.thread.HttpPostJsonThread;
import com.dorvalio.frame.http.thread.HttpThread;
import com.dorvalio.project.common.Constants;
import com.dorvalio.project.httpinterface.HttpInterface;
import com.dorvalio.project.imagecache.AsyncImageTask;
import com.dorvalio.project.imagecache.TaskQueue;
import com.dorvalio.project.module.R;
import com.dorvalio.project.module.news.activity.MaxPhotoActivity;
import com.dorvalio.project.module.opinions.bean.CommentCommitBean;
import com.dorvalio.project.module.opinions.bean.CommentCountBean;
import com.dorvalio.project.module.opinions.bean.NewsCommentResponseResult;
import com.dorvalio.project.module.set.bean.CollectionBean;
import com.dorvalio.project.module.set.sina.AccessTokenKeeper;
import com.dorvalio.project.utils.LoadImageAsynTask;
import com.dorvalio.project.utils.LogUtil;
import com.dorvalio.project.utils.Preferences;
import com.dorvalio.project.utils.ProgressDialogUtil;
import com.dorvalio.project.utils.ReadImgToBinary2;
import com.dorvalio.project.utils.Utils;
import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.RennExecutor;
import com.renn.rennsdk.RennResponse;
import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.PutFeedParam;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class OpinionsDetailActivity extends BaseTopBottomActivity {

	/** 图片区类型 0无图 1图片 2视频 */
	private static int flagType  = 0;

	private TextView act_detail_tv_title, act_detail_tv_content, act_detail_tv_date;
	private TextView act_detail_tv_description;
	private ImageView act_detail_iv_image,// 新闻正文图
			        act_video_iv_play;// 播放按钮
	/**
	 * Static, so the video address set by one article's content reply is seen by every instance of
	 * this activity; the image and play clicks open it.
	 */
	private static String videoUrl = "";
	private String title;
	public String contentText;
	/**
	 * Comment count text from the count reply; it is kept so that, for flag 2, the content reply
	 * can show it after the second request finishes.
	 */
	private String count;

	/**
	 * One thread per request kind: thread posts comments (ID 1), thread2 loads content (ID 0) and
	 * thread3 loads the count (ID 2); each is stopped before its replacement starts.
	 */
	private HttpThread thread, thread2,thread3;
	private NewsCommentResponseResult newsCommentResponseResult;
	private CommentCountBean commentCountBean;

	private String date;
	/**
	 * id is read from the extras, but contentIndexId is what the requests and the collection
	 * matching use.
	 */
	private String contentIndexId,id;// 新闻Id
	private String sourceUrl;
	/**
	 * Starts from the "image" extra; the flag 2 content reply replaces it when the article has an
	 * image.
	 */
	private String imageUrl;
	private TextView act_detail_tv_relay, act_detail_et_comment,act_detail_tv_share,act_detail_tv_collection;
	/**
	 * Launch mode from the "flag" extra. Only 2 requests the article body after the count arrives,
	 * and collecting acts only for 1 or 2.
	 */
	private int flag=0;//本地标记
	private Button axure_base_top_leftbtn;

	private long Lat;
	private long Lon;

	/** 评论最大字数 */
	private int num = 140;
	/**
	 * Comment text taken from the "message" preference when Send is pressed, not straight from the
	 * edit box.
	 */
	private String myOpinions;

	Context context;

	/**
	 * Memory cache used only when there is no SD card, keyed by the full image URL. Soft
	 * references let the bitmaps be reclaimed, so a hit can still yield null and start a new
	 * download. Static, so it outlives each activity instance.
	 */
	private static HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
	CollectionBean collection ;


	/**评论提交结果*/
	private CommentCommitBean commentCommitBean;


	private EditText et_opinions_pop;
	/**
	 * Comment popup; initPopup rebuilds it on each find() and each restart, so its views are new
	 * each time.
	 */
	private PopupWindow pop;
	private TextView tv_number;
	private Button bt_close, bt_send;
	private TextView tv_title;

	/**
	 * Renren waiting dialog; null means none is open, which lets renrenShare create one only when
	 * none is already showing.
	 */
	private ProgressDialog mProgressDialog;
	public StatusesAPI siApi;
	public Oauth2AccessToken mytoken;
	/**
	 * Last Weibo error, stored by MyRequestListener.onError.
	 */
	public WeiboException wex;
	private String description;
	String link;
	 CollectionBean collectionBean;
	 
	 
	 
	/**
	 * Sets the layout and top bar and turns off automatic activity duration tracking, so onResume
	 * and onPause report page start and end by name. It also registers the Renren login listener,
	 * so a login started from the share popup continues into renrenShare.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_news_detail);
		MobclickAgent.openActivityDurationTrack(false);
		
		
		doSetTop();
		if (flag == 1) {
			topView.setValue(R.drawable.options_btn_back, 0,
					"观点");
		} else {
			topView.setValue(R.drawable.options_btn_back, 0,
					"观点");
		}
		
		rennClient.setLoginListener(new rennLoginListener());
		
	}
	//获取评论人数
	protected void getCommentCount(String contentIndexId) {
		// Stops any count request still running, so only one reply can update count.
		if (thread3 != null) {
			thread3.stopRun();
		}
		// Offline, only a toast appears and count stays unset; for flag 2 the article is then
		// never requested, because that request is chained from the count reply.
		if (!Utils.isConnected(OpinionsDetailActivity.this)) {
			showToast("网络无法连接，请重试");
		}
		else {
			// handleMessage closes this dialog; it closes it for every what code.
			ProgressDialogUtil.showProgressDialog(OpinionsDetailActivity.this);
			// Callback ID 2 routes the reply to the CommentCountBean parse in callBack.
			thread3 = new HttpPostJsonThread(HttpInterface.getCommentCount(contentIndexId), callBack,2);
			thread3.start();
		}
	}


	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("OpinionsDetailActivity"); 
		 MobclickAgent.onResume(this);  
		// find() runs on every resume, not only from findViews, so the collection marker is reread
		// from storage and the texts and image are rebound from the current fields.
		find();
		super.onResume();
		   Constants.PAGE = "";
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("OpinionsDetailActivity");
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * Builds the comment popup: an edit box watched by watcher, a remaining-character counter, and
	 * Close and Send buttons handled by click.
	 */
	private void initPopup() {
		View view = LayoutInflater.from(this).inflate(R.layout.ll_opinions_pop,
				null);
		et_opinions_pop = (EditText) view.findViewById(R.id.et_opinions_pop);
		bt_close = (Button) view.findViewById(R.id.bt_opinions_pop_close);
		bt_send = (Button) view.findViewById(R.id.bt_opinions_pop_send);
		tv_title = (TextView) view.findViewById(R.id.tv_opinions_pop_title);
		tv_number = (TextView) view.findViewById(R.id.tv_opinions_pop_number);

		et_opinions_pop.addTextChangedListener(watcher);

		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		pop.setOutsideTouchable(false);
		pop.setFocusable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		// ADJUST_RESIZE makes the window resize so the popup stays above the soft keyboard.
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		bt_close.setOnClickListener(click);
		bt_send.setOnClickListener(click);
	}

	/**
	 * Reads the launch extras. collection is a snapshot of them (for flag 2 the content reply
	 * refills it with the article), and it is what gets stored when the user collects this item.
	 */
	private void init() {
		flag = getIntent().getIntExtra("flag", 0);
		id = getIntent().getStringExtra("id");
		contentIndexId=getIntent().getStringExtra("contentIndexId");
		sourceUrl = getIntent().getStringExtra("sourceUrl");
		title = getIntent().getStringExtra("title");
		date = getIntent().getStringExtra("date");
		contentText = getIntent().getStringExtra("contentText");
		imageUrl = getIntent().getStringExtra("image");
		description = getIntent().getStringExtra("description");
		link=getIntent().getStringExtra("link");
		
		collection = new CollectionBean();
		collection.setTitle(title);
		collection.setContentIndexId(contentIndexId);
		collection.setDate(date);
		collection.setContentText(contentText);
		collection.setImage(imageUrl);
		collection.setDescription(description);
		collection.setLink(link);
		// Starts the request chain; the count reply decides whether the article request follows.
		getCommentCount(contentIndexId);
	}

	/**
	 * 访问网络请求新闻详情
	 */
	private void getContentById(String contentIndexId) {
		// Same stop-then-start pattern as the count request, but with callback ID 0 so the reply
		// is parsed as NewsCommentResponseResult.
		if (thread2 != null) {
			thread2.stopRun();
		}
		if (!Utils.isConnected(OpinionsDetailActivity.this)) {
			showToast("网络无法连接，请重试");
		} else {
			ProgressDialogUtil.showProgressDialog(OpinionsDetailActivity.this);
			thread2 = new HttpPostJsonThread(HttpInterface
					.getContentById(contentIndexId), callBack,0);
			thread2.start();
		}
	}
 

	@Override
	protected void findViews() {
		// init() must run before find(), because find() reads contentIndexId, title, imageUrl and
		// the other fields that init() fills.
		init();
		find();
	}

	private void find() {
		context = this;
		act_detail_et_comment = (TextView) findViewById(R.id.act_detail_et_comment);
		act_detail_tv_relay = (TextView) findViewById(R.id.act_detail_tv_relay);
		act_detail_tv_share = (TextView) findViewById(R.id.act_detail_tv_share);
		act_detail_tv_collection=(TextView) findViewById(R.id.act_detail_tv_collection);
		act_detail_tv_title = (TextView) findViewById(R.id.act_detail_tv_title);
		act_detail_tv_content = (TextView) findViewById(R.id.act_detail_tv_content);
		act_detail_tv_date = (TextView) findViewById(R.id.act_detail_tv_date);
		act_detail_iv_image = (ImageView) findViewById(R.id.act_detail_iv_image);
		
		act_video_iv_play = (ImageView) findViewById(R.id.act_video_iv_play);

		act_detail_tv_description=(TextView) findViewById(R.id.act_detail_tv_description);
		
		axure_base_top_leftbtn = (Button) findViewById(R.id.axure_base_top_leftbtn);
		
		//收藏标记
		ArrayList<CollectionBean> list = (ArrayList<CollectionBean>) Utils.read(context, "collection");
		CollectionBean c = null;
		// Linear search of the stored list for the first item with this contentIndexId; a match
		// marks the collection button as pressed. The else branch only makes list non-null, and
		// nothing is saved here.
		if (list != null && list.size() > 0) {
			int size = list.size();		
			for (int i = 0; i < size; i++) {
				if (list.get(i).getContentIndexId().equals(contentIndexId)) {
					c = list.get(i);
					break;
				}
			}
		}else{
			list = new ArrayList<CollectionBean>();
		}			
			if (c != null){
				act_detail_tv_collection.setBackgroundResource(R.drawable.btn_shoucang_press);
			}
		
		act_detail_tv_title.setText(title);
		act_detail_tv_content.setText(contentText);
		act_detail_tv_date.setText(getString(R.string.news_text_date) + date);
		act_detail_tv_description.setText(description);
		String name;
		// Without an image URL the image view is hidden and no cache is touched.
		if (isNull(imageUrl)) {
			act_detail_iv_image.setVisibility(View.GONE);
			
		} else {
			// The file name is the text after the last slash; for example "img/2/pic.jpg" gives
			// "pic.jpg".
			name = imageUrl.substring(imageUrl.lastIndexOf("/") + 1,imageUrl.length());
			// With an SD card, the disk cache under Utils.IMGCACHE is tried first. loadimage
			// writes a download under the same name, so later visits read the file instead of the
			// network.
			if (Utils.isExistSDCard()) {// 有SD卡的情况下，使用缓存
				File file = new File(Utils.IMGCACHE);
				if (!file.exists()) {
					file.mkdirs();
				}
				File photo = new File(file, name);
				if (photo.exists()) {
					System.out.println("使用缓存");
					act_detail_iv_image.setImageURI(Uri.fromFile(photo));
				} else {
					loadimage(act_detail_iv_image, imageUrl, name);
				}
			} else {// 如果没SD卡，使用内存缓存
				// Without an SD card, the static soft-reference map is checked by full URL, the
				// same key loadimage uses when storing.
				if (bitmapCache.containsKey(imageUrl)) {
					SoftReference<Bitmap> sof = bitmapCache.get(imageUrl);
					Bitmap bit = sof.get();
					if (bit != null) {
						act_detail_iv_image.setImageBitmap(bit);
					} else {// 已被回收，重新下载
						loadimage(act_detail_iv_image, imageUrl, name);
					}
				} else {
					loadimage(act_detail_iv_image, imageUrl, name);
				}
			}

			// Shown whichever cache path was taken; when a download is needed, it fills the view
			// later, once it finishes.
			act_detail_iv_image.setVisibility(View.VISIBLE);
		}

		act_detail_et_comment.setOnClickListener(click);
		act_detail_tv_relay.setOnClickListener(click);
		act_detail_tv_share.setOnClickListener(click);
		act_detail_tv_collection.setOnClickListener(click);
		
		 
		
		
		// Both popups are rebuilt on every find() call, which replaces the previous ones.
		initPopup();
		initPopWeiBo();
	}
	private String nicknameString;	
	private String usernameString;
	/**分享图标*/
	TextView layout_weibo_tv_shanghai,layout_weibo_tv_xinlang,layout_weibo_tv_weixin,layout_weibo_tv_renren;
	TextView layout_weibo_btn_cancle;
	private PopupWindow popWeiBo;
	/**
	 * Builds the share popup with four targets and a cancel button, all routed to click.
	 */
	private void initPopWeiBo(){
		View view = LayoutInflater.from(this).inflate(R.layout.layout_weibo,null);
		layout_weibo_tv_shanghai = (TextView) view.findViewById(R.id.layout_weibo_tv_shanghai);
		layout_weibo_tv_xinlang = (TextView) view.findViewById(R.id.layout_weibo_tv_xinlang);
		layout_weibo_tv_weixin = (TextView) view.findViewById(R.id.layout_weibo_tv_weixin);
		layout_weibo_tv_renren = (TextView) view.findViewById(R.id.layout_weibo_tv_renren);
		layout_weibo_btn_cancle = (Button)view.findViewById(R.id.layout_weibo_btn_cancle);

		popWeiBo = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		popWeiBo.setOutsideTouchable(false);
		popWeiBo.setFocusable(true);
		popWeiBo.setBackgroundDrawable(new BitmapDrawable());
		popWeiBo.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 每次重建弹窗都要重新设置监听（onResume、onRestart 都会重建）
		layout_weibo_btn_cancle.setOnClickListener(click);
		layout_weibo_tv_shanghai.setOnClickListener(click);
		layout_weibo_tv_weixin.setOnClickListener(click);
		layout_weibo_tv_renren.setOnClickListener(click);
		layout_weibo_tv_xinlang.setOnClickListener(click);
	}
	
	
	
	/**
	 * Needs find() to have run first, since it uses views that find() looks up. Listeners set here
	 * attach to the share-popup views present at that moment; views from later rebuilds get theirs
	 * in initPopWeiBo. The back button closes the activity through clickListener.
	 */
	@Override
	protected void setListener() {
		layout_weibo_btn_cancle.setOnClickListener(click);
		act_detail_iv_image.setOnClickListener(click);
		act_video_iv_play.setOnClickListener(click);
		layout_weibo_tv_shanghai.setOnClickListener(click);
		layout_weibo_tv_weixin.setOnClickListener(click);
		layout_weibo_tv_renren.setOnClickListener(click);
		layout_weibo_tv_xinlang.setOnClickListener(click);
		axure_base_top_leftbtn.setOnClickListener(clickListener);
	}

	/**
	 * Posts a comment with callback ID 1; the reply's result decides between what code 1 (success,
	 * count plus one) and -2 (failure).
	 */
	protected void sendOpinion(String contentIndexId, String sourceUrl,
			String username, String nickname, String content, String from) {
		if (thread != null) {
			thread.stopRun();
		}
		if (!Utils.isConnected(OpinionsDetailActivity.this)) {
			showToast("网络无法连接，请重试");
		} else {
			ProgressDialogUtil.showProgressDialog(OpinionsDetailActivity.this);
			thread = new HttpPostJsonThread(HttpInterface.comment(
					contentIndexId, sourceUrl, username, nickname, content,
					from), callBack,1);
			thread.start();
		}
	}

	
	
	
	
	/**
	 * Created during construction on the main thread, so its messages run there and may change
	 * views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closed before every case, including the Weibo results, whether or not a dialog was
			// shown.
			ProgressDialogUtil.closeProgressDialog();
			switch (msg.what) {
			/**************************新浪发布回调**********************/
			case 101:
				// 101, 202 and 303 come from MyRequestListener: completion, Weibo error and I/O
				// error.
				Toast.makeText(OpinionsDetailActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
				break;
			case 202:	
				Toast.makeText(OpinionsDetailActivity.this, "请勿在短时间内发布重复内容", Toast.LENGTH_SHORT).show();
				break;
			case 303:
				Toast.makeText(OpinionsDetailActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
				break;
				
			/**************************其他回调**********************/
			case -2:
				// Clearing the box also empties the saved draft, because watcher writes each
				// change to the "message" preference.
				et_opinions_pop.setText("");
				if (pop != null && pop.isShowing()){
					pop.dismiss();					
				}
				showToast("发送评论失败！");
				break;

			case -1:				
				// -1 comes from nullResult for any request kind.
				showToast("获取数据失败");
				break;

			case 0:
				// The fields take the article, so find() on resume and the collected item show it.
				title = newsCommentResponseResult.getResult().getTitle();
				contentText = newsCommentResponseResult.getResult().getContentText();
				description = newsCommentResponseResult.getResult().getDescriptionText();
				act_detail_tv_title.setText(title);
				// count was set in case 2 before this request was started, so that value is shown
				// here.
				act_detail_tv_relay.setText(count);
				act_detail_tv_content.setText(contentText);
				// The date arrives as numeric text; it is trimmed, parsed as an Integer and
				// formatted by Utils.paserTime, so a non-numeric value throws
				// NumberFormatException here.
				date = Utils.paserTime(Integer.valueOf(newsCommentResponseResult.getResult().getDate().toString().trim()));
				act_detail_tv_date.setText(getString(R.string.news_text_date)
						+ date);

				act_detail_tv_description.setText(description);
				// flag 1 hides the image; only flag 2 copies the article into collection and
				// updates the media area.
				if(flag == 1){
					act_detail_iv_image.setVisibility(View.GONE);
				}else if(flag == 2){
					
				collection.setTitle(title);
				collection.setContentIndexId(newsCommentResponseResult.getResult().getContentIndexId());
				collection.setDate(date);
				collection.setContentText(contentText);
				collection.setImage(newsCommentResponseResult.getResult().getImage());
				collection.setDescription(description);
				
				// A non-empty video URL is stored in the static videoUrl, and the play button is
				// shown.
				if(!isNull(newsCommentResponseResult.getResult().getVideo())) {		
					flagType = 2;
					videoUrl = newsCommentResponseResult.getResult().getVideo();
					act_video_iv_play.setVisibility(View.VISIBLE);
				}
				
				if(isNull(newsCommentResponseResult.getResult().getImage())) {
					flagType = 0;
					act_detail_iv_image.setVisibility(View.GONE);
				}
				else {
					flagType = 1;
					imageUrl = newsCommentResponseResult.getResult().getImage();
					act_detail_iv_image.setVisibility(View.VISIBLE);
					// Unlike find(), this image goes through AsyncImageTask and TaskQueue, not
					// through this class's disk or memory cache code.
					AsyncImageTask task = new AsyncImageTask(act_detail_iv_image,newsCommentResponseResult.getResult().getImage());
					TaskQueue.getInstance().addTask(task);
				}
				}
				break;

			case 1:
				// Clearing the box fires watcher, which empties the draft; the preference is then
				// cleared again explicitly.
				et_opinions_pop.setText("");
				// Adds one to the shown count, so "12" becomes "13"; the text must be a whole
				// number or parseInt throws.
				act_detail_tv_relay.setText(String.valueOf(Integer.parseInt(act_detail_tv_relay
										.getText().toString()) + 1));
				Preferences.getPrefer(context).putString("message", "");
				if (pop != null && pop.isShowing()){
					pop.dismiss();
					
				}
				showToast("发送评论成功！");

				break;
			case 2://获取评论人数
				// Keeps the count. For flag 2, case 0 shows it after the article request;
				// otherwise it is shown now.
				count=commentCountBean.result;
				if(flag == 2){
					getContentById(contentIndexId);
				}else{
				act_detail_tv_relay.setText(count);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 监听评论输入
	 */
	private TextWatcher watcher = new TextWatcher() {

		// Latest text from onTextChanged; afterTextChanged checks its length against num.
		private CharSequence temp;

		private int selectionStart;

		private int selectionEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every change writes the whole text to the "message" preference, which Send and
			// onRestart later read.
			temp = s;
			tempContent=temp.toString();
			 Preferences.getPrefer(context).putString("message", tempContent);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			/** 得到左右位置 */
			int number = num - s.length();
			// Remaining characters: 130 typed gives 10. It can briefly show -1 before the trim
			// below.
			tv_number.setText("" + number);
			selectionStart = et_opinions_pop.getSelectionStart();
			selectionEnd = et_opinions_pop.getSelectionEnd();
			// Over the limit, the character before the cursor is deleted: 141 characters with the
			// cursor at the end gives delete(140, 141), leaving 140. setText re-enters the
			// watcher, which then sees 140 and shows 0.
			if (temp.length() > num) {
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionEnd;
				et_opinions_pop.setText(s);
				et_opinions_pop.setSelection(tempSelection);
			}

		}
	};

	/**
	 * Parses each reply on the request thread and hands it to handler by a what code, so views are
	 * touched only in handler. Callback IDs are 0 for content, 1 for a comment post, 2 for the
	 * comment count and 1001 for the Shanghai post, whose "result" is shown here.
	 */
	HttpCallBack callBack = new HttpCallBack() {

		@Override
		public void nullResult(int callBackID) {
			super.nullResult(callBackID);
			// Any request kind with no result maps to -1, so the user sees one generic failure
			// toast.
			handler.sendEmptyMessage(-1);
		}

		@Override
		public void success(HttpResultBean result, int callBackID) {
			super.success(result, callBackID);
			switch (callBackID) {
			case 0:
		         //解析newsCommentResponseResult

				newsCommentResponseResult = JSON.parseObject(result.getString(),
						NewsCommentResponseResult.class);
				// The parsed result is stored in a field before the message is sent, because
				// handler reads it from there.
				handler.sendEmptyMessage(0);
				break;
				
			case 1:
				commentCommitBean = JSON.parseObject(result.getString(),CommentCommitBean.class);
				// Only the exact string "false" counts as failure; any other value, including
				// null, is treated as success.
				if ("false".equals(commentCommitBean.result)) {
					handler.sendEmptyMessage(-2);
				} else
					handler.sendEmptyMessage(1);
				break;
				
			case 2:
				//解析评论count
				LogUtil.i("result:  " , result.toString());
				commentCountBean = JSON.parseObject(result.getString(),CommentCountBean.class);
				handler.sendEmptyMessage(2);
				break;
			case 1001:
				try {
					// getJSONObject can throw JSONException, which is only printed; the dialog is
					// closed either way.
					Toast.makeText(OpinionsDetailActivity.this, result.getJSONObject().getString("result"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ProgressDialogUtil.closeProgressDialog();
				break;
				default:
				break;
			}
		}
	};

	// 返回
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	OpinionsDetailActivity.this.finish();
        }
    };
    
	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener for every clickable view, including the buttons of both popups,
			// dispatched by view id.
			switch (v.getId()) {
	
			case R.id.act_detail_iv_image://点击新闻图片

				// When flagType is 2, the stored videoUrl opens in any app that can view
				// video/mp4; otherwise the full-size photo screen receives imageUrl.
				if (flagType == 2) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.setDataAndType(Uri.parse(videoUrl), "video/mp4");
					startActivity(intent);
				}
				else {
					startActivity(new Intent(context, MaxPhotoActivity.class).putExtra("url",imageUrl));
				}
								 
				break;
				
			case R.id.act_video_iv_play://点击播放视频

				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setDataAndType(Uri.parse(videoUrl), "video/mp4");
				startActivity(intent);

				break;
				
				/*发表评论*/

			case R.id.act_detail_et_comment://往说几句的点击

				// Toggles the comment popup at the bottom of the screen.
				if (pop.isShowing()){
					pop.dismiss();		
				}
				else{
					pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
					
				}

				break;
				
				/*查看评论*/

			case R.id.act_detail_tv_relay:
				
				if(!Utils.isConnected(curContext))
				{
					showToast("网络无法连接，请重试");
				}
				else{
					// Opens the comment list for this contentIndexId, but only when connected.
					Intent toComment = new Intent(OpinionsDetailActivity.this,
							OpinionsListActivity.class);
					toComment.putExtra("contentIndexId", contentIndexId);
					curContext.startActivity(toComment);
				}
				break;
			case R.id.act_detail_tv_share:
										
				if (popWeiBo.isShowing()){
					popWeiBo.dismiss();			
				}
				else{
					popWeiBo.showAtLocation(v, Gravity.BOTTOM, 0, 0);			
				}
				
				break;
			case R.id.act_detail_tv_collection://收藏

				// Only flags 1 and 2 can collect; with any other flag this click has no effect.
				// The stored list is reread on each click: a match is removed, while no match
				// appends the collection snapshot, and the whole list is then written back.
				if (flag == 1) {
					
					ArrayList<CollectionBean> list = (ArrayList<CollectionBean>) Utils.read(OpinionsDetailActivity.this.context, "collection");
					CollectionBean c = null;
					if (list != null && list.size() > 0) {
						int size = list.size();		
						for (int i = 0; i < size; i++) {
							if (list.get(i).getContentIndexId().equals(contentIndexId)) {
								c = list.get(i);
								break;
							}
						}
					}else{
						list = new ArrayList<CollectionBean>();
					}
					//取消收藏
					if (c != null){
						act_detail_tv_collection.setEnabled(false);
						list.remove(c);
						Utils.write(OpinionsDetailActivity.this.context, "collection",list);
						act_detail_tv_collection.setBackgroundResource(R.drawable.btn_shoucang);
						showToast("取消收藏");
						act_detail_tv_collection.setEnabled(true);
					//收藏
					}else {
						act_detail_tv_collection.setEnabled(false);
						// New items go to the end, so the stored list keeps insertion order.
						list.add(collection);
						Utils.write(OpinionsDetailActivity.this.context,"collection", list);						
						act_detail_tv_collection.setBackgroundResource(R.drawable.btn_shoucang_press);
						showToast("收藏成功");
						act_detail_tv_collection.setEnabled(true);
					}
					
				} else if (flag == 2) {
					
					// Same toggle as flag 1, except that the button is not disabled around the
					// write.
					ArrayList<CollectionBean> list = (ArrayList<CollectionBean>) Utils.read(OpinionsDetailActivity.this.context, "collection");
					CollectionBean c = null;
					if (list != null && list.size() > 0) {
						int size = list.size();		
						for (int i = 0; i < size; i++) {
							if (list.get(i).getContentIndexId().equals(contentIndexId)) {
								c = list.get(i);
								break;
							}
						}
					}else{
						list = new ArrayList<CollectionBean>();
					}
					//取消收藏
					if (c != null){
						list.remove(c);
						Utils.write(OpinionsDetailActivity.this.context, "collection",list);
						act_detail_tv_collection.setBackgroundResource(R.drawable.btn_shoucang);
						showToast("取消收藏");
					//收藏
					}else {
						list.add(collection);
						Utils.write(OpinionsDetailActivity.this.context,"collection", list);						
						act_detail_tv_collection.setBackgroundResource(R.drawable.btn_shoucang_press);
						showToast("收藏成功");
					}
					
				}
				break;
				
			/*分享*/
			case R.id.layout_weibo_tv_shanghai:
				//登录判断
				if (share.getString("username", "").equals(""))
				{
		        	Toast.makeText(OpinionsDetailActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
				}
				else{
					MobclickAgent.onEvent(context,"shanghai_Id", contentIndexId);
					shangHai();
				}
				break;
			case R.id.layout_weibo_tv_xinlang:
				
				// The saved token decides the path: a non-empty token posts title and link as a
				// status at once, and an empty one starts authorization instead.
				mytoken = AccessTokenKeeper.readAccessToken(OpinionsDetailActivity.this);
				siApi = new StatusesAPI(mytoken);
				if(!mytoken.getToken().equals("")){
					MobclickAgent.onEvent(context,"xinlang_Id", contentIndexId);
					System.out.println("mytoken:"+mytoken.getToken());
					siApi.update(title+"---"+link, String.valueOf(Lat),String.valueOf(Lon),new MyRequestListener());
					break;
				}
				mWeibo.authorize(OpinionsDetailActivity.this, new AuthDialogListener());
				
				
				break;
				
			// 分享到微信朋友圈
			case R.id.layout_weibo_tv_weixin:
				// Shares only when the installed WeChat reports an API version of at least this
				// value, compared as an integer.
				if(api.getWXAppSupportAPI() >= 0x21020001) {					 
					// The thumbnail is fetched from imageUrl over the network, so the work runs on
					// a new thread. Any failure, including a null imageUrl, is only printed, and
					// nothing is sent.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								WXWebpageObject webpage = new WXWebpageObject();
								webpage.webpageUrl = link;
								WXMediaMessage msg = new WXMediaMessage(webpage);				
								msg.title = title+"---"+link;
								msg.description =description;
								Bitmap thumb = BitmapFactory.decodeStream(new URL(imageUrl).openStream());
								// Scaled to 80 by 80 for the thumbnail; the original is recycled
								// right after.
								Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 80, 80, true);
								thumb.recycle();
								msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
		
								SendMessageToWX.Req req = new SendMessageToWX.Req();
								req.transaction = buildTransaction("webpage");
								req.message = msg;
								// The timeline scene posts to the friends' feed rather than to a
								// chat.
								req.scene = SendMessageToWX.Req.WXSceneTimeline;
								api.sendReq(req);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();					
				}
				else {
					Toast.makeText(OpinionsDetailActivity.this, "您未安装或不支持分享到微信朋友圈", Toast.LENGTH_LONG).show();
				}
				break;
				
			// 分享到人人网
			case R.id.layout_weibo_tv_renren:
				
				// When logged in, the share goes out now. Otherwise login starts, and
				// rennLoginListener shares once it succeeds.
				if(rennClient.isLogin()){
					MobclickAgent.onEvent(context,"renrenwang_Id", contentIndexId);
					renrenShare();
					break;
				}
				rennClient.login(OpinionsDetailActivity.this);
				break;
			// 取消
			case R.id.layout_weibo_btn_cancle:
				popWeiBo.dismiss();
				break;
				
			case R.id.bt_opinions_pop_close:
				pop.dismiss();
				break;

			case R.id.bt_opinions_pop_send:
				// Sends the saved draft, not the edit box text; the two match as long as watcher
				// has written the last change.
				myOpinions = Preferences.getPrefer(context).getString("message","");
			   if (isNull(myOpinions)){				
					showToast("评论内容不能为空");
					break;
				}
				else {
					
					usernameString = share.getString("username", "");
					nicknameString = share.getString("nickname", "");
					// If either name is missing, both fall back to the same default name.
					if(usernameString.equals("") || nicknameString.equals(""))
					{
						usernameString = "资讯平台网友";
						nicknameString = "资讯平台网友";
					}
					sendOpinion(contentIndexId, sourceUrl, usernameString,nicknameString, myOpinions, "Android");
					// The popup closes as soon as the request starts; the outcome arrives through
					// handler codes 1 or -2.
					pop.dismiss();					
				}				
				break;
			}				
		}
	};
	
	
	/**
	 * Builds a feed post with the title, "title---link" as description and imageUrl, then sends it
	 * asynchronously. The waiting dialog is created only if none exists, and both callbacks
	 * dismiss it and reset it to null.
	 */
	private void renrenShare() {
		PutFeedParam param = new PutFeedParam();
		param.setTitle(title);
		param.setMessage("资讯平台");
		param.setDescription(title+"---"+link);
		param.setActionName("资讯平台");
		param.setActionTargetUrl("http://www.news-portal.example/mobileapp/");
		param.setSubtitle("");
		param.setImageUrl(imageUrl);
		param.setTargetUrl("http://www.news-portal.example/mobileapp/");
		
		//如果第一次进入等待
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setTitle("请等待");
			mProgressDialog.setIcon(android.R.drawable.ic_dialog_info);
			mProgressDialog.setMessage("正在发布新鲜事");
			mProgressDialog.show();
		}
		
		try {
			// A RennException from the send call is only printed.
			rennClient.getRennService().sendAsynRequest(param, new RennExecutor.CallBack() {
				@Override
				public void onSuccess(RennResponse response) {
					Toast.makeText(OpinionsDetailActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
					//关闭等待框
					if (mProgressDialog != null){
						mProgressDialog.dismiss();
						mProgressDialog = null;			
					}
				}
				@Override
				public void onFailed(String errorCode, String errorMessage) {
					System.out.println(errorCode+":"+errorMessage);
					Toast.makeText(OpinionsDetailActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
					//关闭等待框
					if (mProgressDialog != null){
						mProgressDialog.dismiss();
						mProgressDialog = null;			
					}
				}
			});
		} catch (RennException e1) {
			e1.printStackTrace();
		}
	}
	
	
	/**
	 * Registered in onCreate. A successful login goes straight on to renrenShare, and a canceled
	 * one shows a failure toast.
	 */
	private class rennLoginListener implements RennClient.LoginListener {
		@Override
		public void onLoginSuccess() {
			Toast.makeText(OpinionsDetailActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
			renrenShare();
		}
		@Override
		public void onLoginCanceled() {
			Toast.makeText(OpinionsDetailActivity.this, "失败", Toast.LENGTH_SHORT).show();
		}
	}

	
	private String buildTransaction(final String type) {
		// Makes a transaction tag from the type followed by the current milliseconds, such as
		// "webpage" plus the clock value; a null type gives the milliseconds alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()): type + System.currentTimeMillis();
	}
	
	
	/**
	 * 上海
	 */
	public String path;
	public String tempContent;
	/**
	 * Posts "title---link" as a blog entry with callback ID 1001, using the stored uid and
	 * nickname. With an image URL, it also attaches the cached image file as Base64.
	 */
	private void shangHai() {
	if(imageUrl == null){
			
			ProgressDialogUtil.showProgressDialog(OpinionsDetailActivity.this);
			HttpThread thread = new HttpPostJsonThread(HttpInterface.postBlog("postBlog",title+"---"+link, share.getString("uid", ""), share
				.getString("nickname", ""), null,16), callBack,1001);
			thread.start();
		}
		else{

			// Looks for the file under the same name that find() and loadimage use for the disk
			// cache; for example "img/pic.jpg" maps to IMGCACHE/pic.jpg. Utils.PATH is a shared
			// static that this overwrites.
			path = imageUrl.substring(imageUrl.lastIndexOf("/") + 1,imageUrl.length());
			Utils.PATH = Utils.IMGCACHE + "/" + path;// PATH文件
			
	
			ProgressDialogUtil.showProgressDialog(OpinionsDetailActivity.this);
			HttpThread thread = new HttpPostJsonThread(HttpInterface.postBlog("postBlog",title+"---"+link, share.getString("uid", ""), share
				.getString("nickname", ""), ReadImgToBinary2.imgToBase64(Utils.PATH,BitmapFactory.decodeFile(Utils.PATH), null),16), callBack,1001);
			thread.start();
		
		}

	}
	
	/**
	 * Downloads url with LoadImageAsynTask and shows the bitmap. With an SD card it then saves the
	 * bitmap as PNG under iconname in IMGCACHE; otherwise it stores a soft reference keyed by url.
	 * A null bitmap leaves the view unchanged.
	 */
	private void loadimage(final ImageView imageIcon,
			final String url, final String iconname) {// 下载图片

		LoadImageAsynTask task = new LoadImageAsynTask(
				new LoadImageAsynTask.LoadImageAsynTaskCallback() {
					public void beforeLoadImage() {
					}

					public void afterLoadImage(Bitmap bitmap) {
						if (bitmap != null) {
							System.out.println("下载服务器图片");
							imageIcon.setImageBitmap(bitmap);
							FileOutputStream stream;
							try {
								if (Utils.isExistSDCard()) {
									File cacheFile = new File(Utils.IMGCACHE);
									cacheFile.mkdirs();
									File file = new File(cacheFile, iconname);
									stream = new FileOutputStream(file);
									// The quality value of 100 has no effect for PNG, which is
									// lossless.
									bitmap.compress(Bitmap.CompressFormat.PNG,
											100, stream);
								} else {
									// 内存缓存以图片地址为键，与读取时一致
									bitmapCache.put(url,
											new SoftReference<Bitmap>(bitmap));
								}

							} catch (Exception e) {
								e.printStackTrace();

							}
						}
					}
				});
		task.execute(url);
	}

	/**
	 * Copies the latest text seen by watcher into the draft preference, the same place onRestart
	 * reads from.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		Preferences.getPrefer(context).putString("message",tempContent);

	}
	
	@Override
	protected void onRestart() {
		
		super.onRestart();
		// Both popups are rebuilt here; the draft is then put into the new edit box and the cursor
		// moved to its end.
		initPopup();
		initPopWeiBo();
		et_opinions_pop.setText(Preferences.getPrefer(context).getString("message",""));
		CharSequence text = et_opinions_pop.getText();
		// Moves the cursor only when the text is Spannable, which EditText text normally is.
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}

	}
	
	 /**
	  * Each callback only posts a what code to handler, which shows the matching toast: 101 on
	  * completion, 202 on a Weibo error and 303 on an I/O error.
	  */
	 public class MyRequestListener implements RequestListener {
		@Override
	    public void onIOException(IOException arg0) {
	        System.out.println("onIOException:"+arg0.getLocalizedMessage());
	        Message msg = new Message();
	        msg.what = 303;
	        handler.sendMessage(msg);
	        }
		@Override
	    public void onError(WeiboException arg0) {
	        System.out.println("onError:"+arg0.getLocalizedMessage());
	        // Keeps the exception in wex; handler shows a fixed message for it.
	        wex = arg0;
	        Message msg = new Message();
	        msg.what = 202;
	        handler.sendMessage(msg);
	        }
		  
		@Override
	    public void onComplete(String arg0) {
	        System.out.println("onComplete:"+arg0);
	        Message msg = new Message();
	        msg.what = 101;
	        handler.sendMessage(msg);
	        }
	}
	
}
