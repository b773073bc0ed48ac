/*
 * Shows one news article passed in through Intent extras and lets the reader bookmark it, comment
 * on it and share it to several services. onCreate copies the extras into fields and a
 * CollectionBean; findViews fills the views, loads the header image from an SD-card file cache, a
 * static soft-reference cache or the network, marks the bookmark button, builds the comment and
 * share popups and requests the comment count. Network replies arrive through the shared callBack,
 * keyed by callback ID (1 comment sent, 2 comment count, 1001 blog post); IDs 1 and 2 and empty
 * results are forwarded to handler as message codes that update the views. The comment draft is
 * kept in preferences under "message" and in the static tempContent, so it survives onRestart.
 */
package com.dorvalio.project.module.news.activity;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dorvalio.base.BaseTopBottomActivity;
import com.dorvalio.frame.http.HttpCallBack;
import com.dorvalio.frame.http.bean.HttpResultBean;
import com.dorvalio.frame.http.thread.HttpPostJsonThread;
import com.dorvalio.frame.http.thread.HttpThread;
import com.dorvalio.project.common.Constants;
import com.dorvalio.project.httpinterface.HttpInterface;
import com.dorvalio.project.module.R;
import com.dorvalio.project.module.opinions.activity.OpinionsListActivity;
import com.dorvalio.project.module.opinions.bean.CommentCommitBean;
import com.dorvalio.project.module.opinions.bean.CommentCountBean;
import com.dorvalio.project.module.set.LogInActivity;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 新闻内容页
 * 
 */
public class NewsDetailActivity extends BaseTopBottomActivity {
	/** 文章ID */
	String contentIndexId;
	/** 文章内容text */
	String contentText;
	/** 我要评论的来源地址 */
	private String sourceUrl;
	/** 文章标题 */
	String title;
	/** 文章标题 content中的 */
	String titleText;
	/** 文章日期 */
	String date;
	/**
	 * Article summary; shown under the date, stored in the bookmark snapshot and used as the
	 * WeChat share description.
	 */
	String description;
	/**
	 * Article link; every share appends it after the title with "---", and the WeChat share also
	 * uses it as the webpage URL.
	 */
	String link;
	/** 上海信息港发表log所用图片路径 */
	public String path;
	/** 图片地址 */
	String imageUrl;
	/** list里面传来的实体 */
	CollectionBean collectionItem;
	TextView act_detail_tv_collection;
	/** 转发 */
	private TextView act_detail_tv_relay;
	TextView act_detail_tv_share;
	/** 评论 */
	private TextView act_detail_et_comment;
	TextView act_detail_tv_content, act_detail_tv_title, act_detail_tv_date,
			act_detail_tv_description;
	ImageView act_detail_iv_image;
	/**
	 * Request that sends a comment; sendOpinion stops the previous one before starting a new one.
	 */
	private HttpThread thread;
	/**
	 * Request for the comment count, replaced the same way by getCommentCount.
	 */
	private HttpThread threadCount;
	Context context;
	public Bundle b;
	// 三个评论相关
	private Button bt_close;
	private Button bt_send;
	/**
	 * Comment input popup; initPopup replaces it with a new instance on each onRestart, and the
	 * click handler reads whichever instance the field holds.
	 */
	private PopupWindow pop;
	/** 输入框 */
	private EditText et_opinions_pop;
	/** 评论内容 */
	private String myOpinions;
	/**
	 * Renren progress dialog; non-null while a share is in flight, and set back to null by both
	 * share callbacks.
	 */
	private ProgressDialog mProgressDialog;
	// 新浪api
	public Oauth2AccessToken mytoken;
	public StatusesAPI siApi;// 微博的API
	public WeiboException wex;// 微博的异常
	// 当前登录用户信息
	private String usernameString;
	private String nicknameString;
	private PopupWindow popWeiBo;
	TextView layout_weibo_tv_shanghai, layout_weibo_tv_xinlang,
			layout_weibo_tv_weixin, layout_weibo_tv_renren;
	/**
	 * Parsed reply of the comment request; read in callBack case 1.
	 */
	private CommentCommitBean commentCommitBean;
	/**
	 * Parsed reply of the count request; filled in callBack case 2 and read by handler case 2.
	 */
	private CommentCountBean commentCountBean;
	/** 评论数 */
	private String count;
	/** insert 数量 最多140 */
	private int num = 140;
	Button layout_weibo_btn_cancle;
	private TextView tv_number;
	/** 标题 */
	private TextView tv_title;
	RelativeLayout rl_middle;
	/** tv_content值内容 */
	private String contentString;
	Button axure_base_top_leftbtn;
	/** 坐标 */
	private long Lat, Lon;
	/**
	 * True until the first non-null location fix arrives; MyLocationListenner clears it, so later
	 * fixes never overwrite Lat and Lon.
	 */
	private boolean isZhiXin = true;
	/**
	 * Memory image cache keyed by image URL, used only when no SD card is present; static, so
	 * entries are shared by every instance and outlive a single page. Soft references let the
	 * system reclaim the bitmaps under memory pressure.
	 */
	private static HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Built with the no-argument constructor, so it delivers on the thread that created the
	 * activity. Codes: -1 request returned nothing, -2 comment rejected, 1 comment accepted, 2
	 * comment count parsed, 101/202/303 Sina results from MyRequestListener.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every code closes the shared progress dialog first, whichever request opened it.
			ProgressDialogUtil.closeProgressDialog();
			switch (msg.what) {

			case -1:
				// 请求失败
				showToast("获取数据失败");
				break;
			case -2:
				// 发送评论失败
				et_opinions_pop.setText("");
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				}
				showToast("发送评论失败！");
				break;
			case 1:
				// 发送评论成功
				et_opinions_pop.setText("");
				Preferences.getPrefer(context).putString("message", "");
				// Bumps the shown comment count by one locally, e.g. "12" becomes "13", instead of
				// asking the server again.
				act_detail_tv_relay.setText((Integer.parseInt(act_detail_tv_relay
						.getText().toString()) + 1) + "");
				showToast("发送评论成功！");
				break;
			case 2:
				// 获取评论数量成功
				count = commentCountBean.result;
				act_detail_tv_relay.setText(count);

				break;
			case 101:
				// Codes 101, 202 and 303 come only from MyRequestListener after a Sina post.
				Toast.makeText(NewsDetailActivity.this, "发布成功",
						Toast.LENGTH_SHORT).show();
				break;
			case 202:
				Toast.makeText(NewsDetailActivity.this, "请勿在短时间内发布重复内容",
						Toast.LENGTH_SHORT).show();
				break;
			case 303:
				Toast.makeText(NewsDetailActivity.this, "未知错误",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_news_detail);
		// Turns off automatic activity duration tracking so the explicit onPageStart and onPageEnd
		// calls in onResume and onPause do the page counting.
		MobclickAgent.openActivityDurationTrack(false);
		// Every field below comes from the starting Intent; a missing extra leaves its field null.
		contentIndexId = getIntent().getStringExtra("contentIndexId");
		contentText = getIntent().getStringExtra("contentText");
		sourceUrl = getIntent().getStringExtra("sourceUrl");
		title = getIntent().getStringExtra("title");
		titleText = getIntent().getStringExtra("titleText");
		date = getIntent().getStringExtra("date");
		imageUrl = getIntent().getStringExtra("images");
		description = getIntent().getStringExtra("description");
		link = getIntent().getStringExtra("link");
		// Snapshot of this article that is appended to the stored bookmark list when the user
		// bookmarks it.
		collectionItem = new CollectionBean();
		collectionItem.setContentIndexId(contentIndexId);
		collectionItem.setContentText(contentText);
		collectionItem.setTitle(title);
		collectionItem.setDate(date);
		collectionItem.setImage(imageUrl);
		collectionItem.setDescription(description);
		collectionItem.setLink(link);
		// A successful Renren login triggers the share at once, so a tap on the Renren item while
		// logged out logs in and then posts.
		rennClient.setLoginListener(new RennClient.LoginListener() {

			@Override
			public void onLoginSuccess() {
				Toast.makeText(NewsDetailActivity.this, "登录成功",
						Toast.LENGTH_SHORT).show();
				renrenShare();
			}

			@Override
			public void onLoginCanceled() {
				Toast.makeText(NewsDetailActivity.this, "失败", Toast.LENGTH_SHORT)
						.show();
			}
		});

	}

	@Override
	protected void findViews() {
		context = this;
		act_detail_tv_content = (TextView) findViewById(R.id.act_detail_tv_content);
		act_detail_tv_title = (TextView) findViewById(R.id.act_detail_tv_title);
		act_detail_tv_date = (TextView) findViewById(R.id.act_detail_tv_date);
		act_detail_tv_description = (TextView) findViewById(R.id.act_detail_tv_description);
		act_detail_iv_image = (ImageView) findViewById(R.id.act_detail_iv_image);
		act_detail_tv_content.setText(contentText);
		act_detail_tv_title.setText(title);
		rl_middle = (RelativeLayout) findViewById(R.id.rl_middle);
		act_detail_tv_date.setText(getString(R.string.news_text_date) + date);
		act_detail_tv_description.setText(description);
		// A null or empty image URL hides the image view. Otherwise the file name is the text
		// after the last "/", e.g. "a/b/c.jpg" gives "c.jpg"; with no slash, lastIndexOf returns
		// -1 and the whole URL is used.
		if (imageUrl != null && !imageUrl.equals("")) {
			String name = imageUrl.substring(imageUrl.lastIndexOf("/") + 1,
					imageUrl.length());
			// With an SD card the file cache under Utils.IMGCACHE is tried first; without one the
			// static memory cache is checked. loadimage then stores a downloaded image in
			// whichever of the two applies.
			if (Utils.isExistSDCard()) {
				File file = new File(Utils.IMGCACHE);
				if (!file.exists()) {
					file.mkdirs();
				}
				// 如果SD卡上已經存在那图片么?
				File photo = new File(file, name);
				if (photo.exists()) {
					System.out.println("使用缓存");
					act_detail_iv_image.setImageURI(Uri.fromFile(photo));

				} else { // 网络下载
					loadimage(act_detail_iv_image, imageUrl, name);
				}
			} else {
				// 如果已经在内存中存在了，直接设置
				if (bitmapCache.containsKey(imageUrl)) {
					// If the soft reference has been cleared, the image is downloaded again.
					SoftReference<Bitmap> sof = bitmapCache.get(imageUrl);
					Bitmap bit = sof.get();
					if (bit != null) {
						act_detail_iv_image.setImageBitmap(bit);
					} else {
						loadimage(act_detail_iv_image, imageUrl, name);
					}
				} else {
					// 没有在内存中，记载加载数据
					loadimage(act_detail_iv_image, imageUrl, name);
				}
			}
			// Same file name as above; shangHai rebuilds the cached file path from it.
			this.path = imageUrl.substring(imageUrl.lastIndexOf("/") + 1,
					imageUrl.length());
			// Utils.PATH is static and read later by shangHai to encode the image; shangHai sets it
			// again from this page's path, since another page may have changed it.
			Utils.PATH = Utils.IMGCACHE + "/" + this.path;
			act_detail_iv_image.setVisibility(View.VISIBLE);
		} else {
			act_detail_iv_image.setVisibility(View.GONE);
		}
		axure_base_top_leftbtn = (Button) findViewById(R.id.axure_base_top_leftbtn);
		axure_base_top_leftbtn.setBackgroundResource(R.drawable.button_back_news);
		act_detail_tv_collection = (TextView) findViewById(R.id.act_detail_tv_collection);
		act_detail_tv_share = (TextView) findViewById(R.id.act_detail_tv_share);
		act_detail_et_comment = (TextView) findViewById(R.id.act_detail_et_comment);
		act_detail_tv_relay = (TextView) findViewById(R.id.act_detail_tv_relay);
		// Reads the stored bookmark list and looks for this article by contentIndexId; the first
		// match decides whether the button shows as bookmarked.
		ArrayList<CollectionBean> list = (ArrayList<CollectionBean>) Utils
				.read(context, "collection");
		CollectionBean c = null;
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getContentIndexId().equals(contentIndexId)) {
					c = list.get(i);
					break;
				}
			}
		} else {
			list = new ArrayList<CollectionBean>();
		}
		if (c != null) {
			// 说明已经收藏
			act_detail_tv_collection
					.setBackgroundResource(R.drawable.btn_shoucang_press);
		}

		// Builds both popups before the count request; the reply fills the comment counter through
		// handler case 2.
		initPopup();
		initPopWeiBo();
		/** 获取评论数量 */
		getCommentCount(contentIndexId);
	}

	/**
	 * Inflates the comment popup, attaches the length watcher to its input and sends close and
	 * send clicks to the shared listener. Each call creates a new PopupWindow and EditText and
	 * replaces the ones in the fields.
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
		// ADJUST_RESIZE lets the window resize for the soft keyboard so the input stays visible
		// while typing.
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		bt_close.setOnClickListener(click);
		bt_send.setOnClickListener(click);
	}

	@SuppressWarnings("deprecation")
	private void initPopWeiBo() {
		// 微博的布局
		View view1 = LayoutInflater.from(this).inflate(R.layout.layout_weibo,
				null);
		layout_weibo_tv_shanghai = (TextView) view1
				.findViewById(R.id.layout_weibo_tv_shanghai);
		layout_weibo_tv_xinlang = (TextView) view1
				.findViewById(R.id.layout_weibo_tv_xinlang);
		layout_weibo_tv_weixin = (TextView) view1
				.findViewById(R.id.layout_weibo_tv_weixin);
		layout_weibo_tv_renren = (TextView) view1
				.findViewById(R.id.layout_weibo_tv_renren);

		layout_weibo_btn_cancle = (Button) view1
				.findViewById(R.id.layout_weibo_btn_cancle);
		popWeiBo = new PopupWindow(view1, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		popWeiBo.setOutsideTouchable(false);
		popWeiBo.setFocusable(true);
		popWeiBo.setBackgroundDrawable(new BitmapDrawable());
		popWeiBo.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// onRestart 重建弹窗后也要有监听
		layout_weibo_btn_cancle.setOnClickListener(click);
		layout_weibo_tv_shanghai.setOnClickListener(click);
		layout_weibo_tv_weixin.setOnClickListener(click);
		layout_weibo_tv_renren.setOnClickListener(click);
		layout_weibo_tv_xinlang.setOnClickListener(click);
	}

	protected void onResume() {
		super.onResume();
		// Resets the shared Constants.PAGE value each time this page comes to the front.
		Constants.PAGE = "";
		MobclickAgent.onPageStart("NewsDetailActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewsDetailActivity"); // 保证 onPageEnd
		MobclickAgent.onPause(this); // 统计时长
	}

	@Override
	protected void setListener() {
		act_detail_tv_collection.setOnClickListener(click);
		act_detail_et_comment.setOnClickListener(click);
		act_detail_tv_relay.setOnClickListener(click);
		act_detail_tv_share.setOnClickListener(click);
		layout_weibo_btn_cancle.setOnClickListener(click);
		layout_weibo_tv_shanghai.setOnClickListener(click);
		layout_weibo_tv_weixin.setOnClickListener(click);
		layout_weibo_tv_renren.setOnClickListener(click);
		layout_weibo_tv_xinlang.setOnClickListener(click);
		axure_base_top_leftbtn.setOnClickListener(click);
		act_detail_iv_image.setOnClickListener(click);
		rl_middle.setOnClickListener(click);
	}

	/** 点击监听 */
	View.OnClickListener click = new View.OnClickListener() {
		// One listener handles every click on the page and in both popups, choosing the action by
		// view id.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.act_detail_iv_image:
				// 查看大图
				startActivity(new Intent(context, MaxPhotoActivity.class)
						.putExtra("url", imageUrl));
				break;
			case R.id.act_detail_et_comment:
				// 弹出评论分享popup
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				}
				break;
			case R.id.act_detail_tv_relay:
				// 跳转到评论列表
				if (!Utils.isConnected(curContext)) {
					showToast("网络无法连接，请重试");
					break;
				}
				Intent intent = new Intent(NewsDetailActivity.this,
						OpinionsListActivity.class);
				intent.putExtra("contentIndexId", contentIndexId);
				curContext.startActivity(intent);
				break;
			case R.id.act_detail_tv_share:
				// 分享popup
				if (popWeiBo.isShowing()) {
					popWeiBo.dismiss();
				} else {
					popWeiBo.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				}
				break;
			case R.id.act_detail_tv_collection:
				// 收藏
				ArrayList<CollectionBean> list = (ArrayList<CollectionBean>) Utils
						.read(context, "collection");
				// Re-reads the stored list on every tap and matches by contentIndexId, so the tap
				// toggles based on what is stored, not on the button's look.
				CollectionBean c = null;
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getContentIndexId()
								.equals(contentIndexId)) {
							c = list.get(i);
							break;
						}
					}
				} else {
					list = new ArrayList<CollectionBean>();
				}
				if (c != null) {
					// 说明已经收藏，所以取消收藏操作
					act_detail_tv_collection.setEnabled(false);
					list.remove(c);
					Utils.write(context, "collection", list);
					act_detail_tv_collection
							.setBackgroundResource(R.drawable.btn_shoucang);
					showToast("取消收藏");
					act_detail_tv_collection.setEnabled(true);
				} else {
					// 没有收藏过
					act_detail_tv_collection.setEnabled(false);
					// Appends the snapshot built in onCreate, then writes the whole list back
					// under "collection".
					list.add(collectionItem);
					Utils.write(context, "collection", list);
					act_detail_tv_collection
							.setBackgroundResource(R.drawable.btn_shoucang_press);
					showToast("收藏成功");
					act_detail_tv_collection.setEnabled(true);

				}
				break;
			case R.id.axure_base_top_leftbtn:
				finish();
				break;

			case R.id.rl_middle:
				// 返回
				finish();
				break;
			case R.id.layout_weibo_tv_shanghai:
				// 判断是否登陆
				if (share.getString("username", "").equals("")) {
					Toast.makeText(NewsDetailActivity.this, "请先登录",
							Toast.LENGTH_SHORT).show();
					Intent intentLogin = new Intent(NewsDetailActivity.this,
							LogInActivity.class);
					startActivity(intentLogin);
				} else {
					MobclickAgent.onEvent(context, "shanghai_Id", contentIndexId); // 事件统计

					shangHai();
				}

				break;
			case R.id.layout_weibo_tv_xinlang:
				// A token whose string is empty means no Sina authorization yet, so authorize runs
				// instead of a post.
				mytoken = AccessTokenKeeper.readAccessToken(NewsDetailActivity.this);
				siApi = new StatusesAPI(mytoken);
				if (mytoken.getToken().equals("")) {
					mWeibo.authorize(NewsDetailActivity.this,
							NewsDetailActivity.this.new AuthDialogListener());
				} else {
					MobclickAgent.onEvent(context, "xinlang_Id", contentIndexId); // 事件统计

					// Posts title---link with the image URL and the recorded location; Lat and Lon
					// are 0 when no fix has arrived. The outcome reaches handler through
					// MyRequestListener.
					siApi.uploadUrlText(title + "---" + link, imageUrl,
							String.valueOf(Lat), String.valueOf(Lon),
							new MyRequestListener());
				}
				break;
			case R.id.layout_weibo_tv_weixin:
				// Sharing runs only when the reported API level is at least the constant below;
				// otherwise a long toast says WeChat Moments sharing is unavailable.
				int wxSdkVersion = api.getWXAppSupportAPI();
				if (wxSdkVersion >= 0x21020001) {
					// Runs on a new thread because it downloads the image; any failure, including
					// a null image URL, is only printed and nothing is sent.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								WXWebpageObject webpage = new WXWebpageObject();
								webpage.webpageUrl = link;
								WXMediaMessage msg = new WXMediaMessage(webpage);
								msg.title = title + "---" + link;
								msg.description = description;

								Bitmap thumb = BitmapFactory.decodeStream(new URL(
										imageUrl).openStream());
								// Shrinks the image to an 80 by 80 thumbnail and frees the
								// full-size bitmap straight away.
								Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb,
										80, 80, true);
								thumb.recycle();
								msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
								SendMessageToWX.Req req = new SendMessageToWX.Req();
								req.transaction = buildTransaction("webpage");
								req.message = msg;
								// WXSceneTimeline posts to Moments rather than to a single chat.
								req.scene = SendMessageToWX.Req.WXSceneTimeline;
								api.sendReq(req);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				} else {
					Toast.makeText(NewsDetailActivity.this,
							"您未安装或不支持分享到微信朋友圈", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.layout_weibo_tv_renren:
				if (rennClient.isLogin()) {
					MobclickAgent.onEvent(context, "renrenwang_Id", contentIndexId); // 事件统计

					renrenShare();
				} else {
					rennClient.login(NewsDetailActivity.this);
				}

				break;
			// 关闭微博分享
			case R.id.layout_weibo_btn_cancle:
				popWeiBo.dismiss();
				break;
			// 评论
			case R.id.bt_opinions_pop_close:
				// 取消发送
				pop.dismiss();
				break;

			// 发送评论
			case R.id.bt_opinions_pop_send:
				// 判断输入是否为空
				myOpinions = Preferences.getPrefer(context).getString(
						"message", "");
				if (isNull(myOpinions)) {
					showToast("评论内容不能为空");
				} else {
					usernameString = share.getString("username", "");
					nicknameString = share.getString("nickname", "");
					// If either name is missing, both are replaced by one fixed guest name.
					if (usernameString.equals("")
							|| nicknameString.equals("")) {
						usernameString = "示例资讯网友";
						nicknameString = "示例资讯网友";
					}
					sendOpinion(contentIndexId, sourceUrl, usernameString,
							nicknameString, myOpinions, "Android");
					// The popup closes right away; callBack case 1 dismisses it again when the
					// reply arrives.
					pop.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
	/** 只记录第一次定位结果 */
	public class MyLocationListenner implements BDLocationListener {
		/**
		 * Null fixes are ignored. The casts to long drop the fraction, e.g. a latitude of 31.9 is
		 * kept as 31.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			if (isZhiXin) {
				Lat = (long) location.getLatitude();
				Lon = (long) location.getLongitude();
				isZhiXin = false;
			}

		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 人人网分享
	 * */
	private void renrenShare() {
		// Builds a Renren feed post for this article and sends it asynchronously; the callbacks
		// toast the outcome and close the dialog. A RennException thrown while sending is only
		// printed.
		PutFeedParam param = new PutFeedParam();
		param.setTitle(title);
		param.setMessage("示例资讯");
		param.setDescription(title + "---" + link);
		param.setActionName("示例资讯");
		param.setActionTargetUrl("http://www.portal.example/mobileapp/");
		param.setSubtitle("");
		param.setImageUrl(imageUrl);
		param.setTargetUrl("http://www.portal.example/mobileapp/");
		// The dialog is created and shown only when none is open, so repeated taps while a share
		// is pending do not stack dialogs.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setTitle("请等待");
			mProgressDialog.setIcon(android.R.drawable.ic_dialog_info);
			mProgressDialog.setMessage("正在发布新鲜事");
			mProgressDialog.show();
		}
		try {
			rennClient.getRennService().sendAsynRequest(param,
					new RennExecutor.CallBack() {

						@Override
						public void onSuccess(RennResponse response) {
							Toast.makeText(NewsDetailActivity.this, "发布成功",
									Toast.LENGTH_SHORT).show();
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
								mProgressDialog = null;
							}
						}

						@Override
						public void onFailed(String errorCode,
								String errorMessage) {
							System.out.println(errorCode + ":" + errorMessage);
							Toast.makeText(NewsDetailActivity.this, "发布失败",
									Toast.LENGTH_SHORT).show();
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
								mProgressDialog = null;
							}
						}

					});
		} catch (RennException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives each WeChat request a distinct transaction string: the type followed by the current
	 * milliseconds, e.g. "webpage123456", or only the milliseconds when type is null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * 上海信息港发微博
	 */
	private void shangHai() {
		Utils.PATH = path == null ? "" : Utils.IMGCACHE + "/" + path; // 本页的图片，没有图片时不带图
		System.out.println("Utils.PATH:" + Utils.PATH);
		ProgressDialogUtil.showProgressDialog(context);
		// The image is decoded and base64-encoded before the request object exists, so that work
		// runs on the calling thread. The reply uses callback ID 1001 and is shown as a toast.
		HttpThread thread = new HttpPostJsonThread(HttpInterface.postBlog(
				"postBlog", title + "---" + link,
				share.getString("uid", ""),
				share.getString("nickname", ""), ReadImgToBinary2.imgToBase64(
						Utils.PATH,
						BitmapFactory.decodeFile(Utils.PATH), null), 16),
				callBack, 1001);
		thread.start();
	}

	/**
	 * Shared by all three requests; callBackID picks the branch, and nullResult posts -1 for any
	 * of them.
	 */
	HttpCallBack callBack = new HttpCallBack() {
		public void nullResult(int callBackID) {
			super.nullResult(callBackID);
			handler.sendEmptyMessage(-1);
		}

		public void success(HttpResultBean result, int callBackID) {
			super.success(result, callBackID);
			LogUtil.i("result:  ", result.toString());
			switch (callBackID) {
			// Comment reply: only the string "false" counts as rejected; any other result,
			// including a missing one, counts as success.
			case 1:
				commentCommitBean = JSON.parseObject(result.getString(),
						CommentCommitBean.class);
				pop.dismiss();
				if ("false".equals(commentCommitBean.result)) {
					handler.sendEmptyMessage(-2);
				} else {
					handler.sendEmptyMessage(1);
				}

				break;

			case 2:
				// 获取评论数量
				LogUtil.i("result:  ", result.toString());

				// Parses the count and lets handler case 2 put it on screen.
				commentCountBean = JSON.parseObject(result.getString(),
						CommentCountBean.class);
				handler.sendEmptyMessage(2);
				break;
			// Blog post reply: shows the server's result text and closes the dialog here, because
			// this ID sends no handler message.
			case 1001:
				try {
					Toast.makeText(NewsDetailActivity.this,
							result.getJSONObject().getString("result"),
							Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ProgressDialogUtil.closeProgressDialog();
				break;
			}
		};
	};

	/**
	 * 发送评论
	 * 
	 * @param contentIndexId
	 * @param sourceUrl
	 * @param username
	 * @param nickname
	 * @param content
	 * @param from
	 */
	protected void sendOpinion(String contentIndexId, String sourceUrl,
			String username, String nickname, String content, String from) {
		// Stops any earlier comment request before deciding whether to start a new one.
		if (thread != null) {
			thread.stopRun();
		}
		if (!Utils.isConnected(NewsDetailActivity.this)) {
			showToast("网络无法连接，请重试");
		} else {
			// The dialog opened here is closed by handler once code 1, -2 or -1 arrives.
			ProgressDialogUtil.showProgressDialog(context);
			thread = new HttpPostJsonThread(HttpInterface.comment(
					contentIndexId, sourceUrl, username, nickname, content,
					from), callBack, 1);
			thread.start();
		}
	}

	/**
	 * 获取评论数量
	 * 
	 * @param contentIndexId
	 */
	protected void getCommentCount(String contentIndexId) {
		// Same pattern as sendOpinion, with callback ID 2 for the count reply.
		if (threadCount != null) {
			threadCount.stopRun();
		}
		if (!Utils.isConnected(NewsDetailActivity.this)) {
			showToast("网络无法连接，请重试");
		} else {
			ProgressDialogUtil.showProgressDialog(context);
			threadCount = new HttpPostJsonThread(HttpInterface
					.getCommentCount(contentIndexId), callBack, 2);
			threadCount.start();
		}
	}

	/**
	 * 输入监听
	 */
	private TextWatcher watcher = new TextWatcher() {
		// Last text seen by onTextChanged; afterTextChanged checks its length against num.
		private CharSequence temp;
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Stores every change as the draft under "message" and in the static tempContent, so
			// onRestart can restore it.
			temp = s;
			tempContent = temp.toString();
			Preferences.getPrefer(context).putString("message", tempContent);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			/** 得到剩下的字数 */
			int number = num - s.length();
			tv_number.setText("" + number);
			selectionStart = et_opinions_pop.getSelectionStart();
			selectionEnd = et_opinions_pop.getSelectionEnd();
			// Over 140 characters, the characters from just before the cursor to the selection end
			// are deleted; typing a 141st character at the end removes that character. setText
			// fires the watcher again, which redraws the counter from the shortened text.
			if (temp.length() > num) {
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionEnd;
				et_opinions_pop.setText(s);
				// Puts the cursor back at its position before the text was reset.
				et_opinions_pop.setSelection(tempSelection);
			}
		}
	};

	/**
	 * Maps Sina results to handler codes: onComplete 101, onError 202 with the exception kept in
	 * wex, onIOException 303.
	 */
	public class MyRequestListener implements RequestListener {

		@Override
		public void onIOException(IOException arg0) {
			System.out.println("onIOException:" + arg0.getMessage());
			Message msg = new Message();
			msg.what = 303;
			handler.sendMessage(msg);
		}

		@Override
		public void onError(WeiboException arg0) {
			System.out.println("onError:" + arg0.getMessage());
			wex = arg0;
			Message msg = new Message();
			msg.what = 202;
			handler.sendMessage(msg);
		}

		@Override
		public void onComplete(String arg0) {
			System.out.println("onComplete:" + arg0);
			Message msg = new Message();
			msg.what = 101;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 异步加载图片
	 * 
	 * @param imageIcon
	 * @param url
	 * @param iconname
	 */
	private void loadimage(final ImageView imageIcon, final String url,
			final String iconname) {
		// Downloads the image in an AsyncTask and shows it when done; a null bitmap leaves the
		// view unchanged and caches nothing.
		LoadImageAsynTask task = new LoadImageAsynTask(
				new LoadImageAsynTask.LoadImageAsynTaskCallback() {

					public void beforeLoadImage() {
					}

					public void afterLoadImage(Bitmap bitmap) {
						if (bitmap != null) {
							System.out.println("下载服务器图片");
							imageIcon.setImageBitmap(bitmap);
							try {
								if (Utils.isExistSDCard()) {
									File cacheFile = new File(Utils.IMGCACHE);
									cacheFile.mkdirs();
									File file = new File(cacheFile, iconname);
									FileOutputStream stream = new FileOutputStream(
											file);
									// Saved as PNG at quality 100 under the name taken from the
									// URL, which findViews looks up on the next visit.
									bitmap.compress(Bitmap.CompressFormat.PNG,
											100, stream);
								} else {
									// 以图片地址为键，与读取缓存时一致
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
	 * Static draft shared by every instance; onSaveInstanceState copies it into preferences.
	 */
	public static String tempContent;// 静态 评论内容

	/**
	 * 屏幕旋转或按home键保存评论内容
	 * */

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Saves the latest draft so a later onRestart can restore it.
		Preferences.getPrefer(context).putString("message", tempContent);
	}

	@Override
	protected void onRestart() {
		// Recreates both popups, replacing any open before, then loads the saved draft into the
		// new input.
		super.onRestart();
		context = this;
		initPopup();
		initPopWeiBo();
		tempContent = Preferences.getPrefer(context).getString("message", "");
		// Setting the text fires the watcher, which stores the same draft again and updates the
		// counter.
		et_opinions_pop.setText(tempContent);
		CharSequence text = et_opinions_pop.getText();
		// 保证光标在最后
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}
}
