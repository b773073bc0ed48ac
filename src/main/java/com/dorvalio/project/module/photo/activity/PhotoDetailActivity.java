/*
 * Shows a swipeable gallery of a news item's photos with a row of page dots, and lets the user
 * save the current photo to the device gallery or share it to several services. setView reads the
 * intent: when isConnected is false the photos come from one NewsBean, otherwise from a list of
 * NewImagesBean, both under the extra "newsBean". initTopImgs builds one page per photo, filling
 * each image from an on-disk cache, a static soft-reference cache or a background download of a
 * resized copy, and initPoints then adds one dot per page. Page changes keep url,
 * descriptionString and the what counter on the selected photo, and the download and share actions
 * read those fields. Background work reports back through handler, whose message codes close the
 * progress dialog and show a toast.
 */
package com.dorvalio.project.module.photo.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dorvalio.base.BaseTopBottomActivity;
import com.dorvalio.frame.http.HttpCallBack;
import com.dorvalio.frame.http.bean.HttpResultBean;
import com.dorvalio.frame.http.thread.HttpPostJsonThread;
import com.dorvalio.frame.http.thread.HttpThread;
import com.dorvalio.project.common.Constants;
import com.dorvalio.project.common.CustomProgressDialog;
import com.dorvalio.project.httpinterface.HttpInterface;
import com.dorvalio.project.module.R;
import com.dorvalio.project.module.news.bean.NewImagesBean;
import com.dorvalio.project.module.news.bean.NewsBean;
import com.dorvalio.project.module.photo.adapter.PhotoPagerAdapter;
import com.dorvalio.project.module.photo.view.PhotoDetailView;
import com.dorvalio.project.module.photo.view.PhotoViewPagerView;
import com.dorvalio.project.module.set.LogInActivity;
import com.dorvalio.project.module.set.sina.AccessTokenKeeper;
import com.dorvalio.project.utils.ImagerManager;
import com.dorvalio.project.utils.LoadImageAsynTask;
import com.dorvalio.project.utils.LogUtil;
import com.dorvalio.project.utils.ProgressDialogUtil;
import com.dorvalio.project.utils.ReadImgToBinary2;
import com.dorvalio.project.utils.Utils;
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
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;

/**
 * 图片详情界面
 */
@SuppressLint("HandlerLeak")
public class PhotoDetailActivity extends BaseTopBottomActivity {

	private PhotoDetailView photoDetailView = null;
	// 在layout文件下定义的实现图片滚动效果的view
	public ViewPager vp = null;
	private PhotoViewPagerView photoViewPagerView = null;
	private PhotoPagerAdapter photoPagerAdapter;
	// 显示图片索引的容器
	private ImageView[] imageViews = null;
	// 单个显示图片的imageview
	private ImageView imageView = null;

	private Button axure_base_top_leftbtn;
	private String titleString;
	private String link;
	// isConnected 为 true 时使用 newImagesBeans，否则使用 newsBean
	private ArrayList<NewImagesBean> newImagesBeans;
	private NewsBean newsBean;
	private boolean isConnected = false;
	private int extraIndex = 0;
	private List<View> pageViews;
	private int size = 0;
	private boolean isContinue = true;
	/**
	 * Static, so it is shared by every instance of this screen and outlives it; keys are the
	 * resize-service URLs built in initTopImgs. Soft references let the GC clear bitmaps, so a hit
	 * can still yield null. It is only read or filled when no SD card is present.
	 */
	private static HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
	boolean extraFlag = false;
	/**
	 * 分享按钮
	 */
	private TextView tv_act_photo_detail_share;
	PopupWindow popWeiBo;
	Context context;
	TextView layout_weibo_tv_shanghai;
	TextView layout_weibo_tv_xinlang;
	TextView layout_weibo_tv_weixin;
	TextView layout_weibo_tv_renren;
	Button layout_weibo_btn_cancle;
	/**
	 * Index of the selected page, written by onPageSelected; initViewPager sends its value to
	 * viewHandler, and at first creation it is 0.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * Lets MyLocationListenner keep only the first non-null location it receives.
	 */
	private boolean isZhiXin = true;
	private String contentIndexId;
	public static CustomProgressDialog mDialog;
	private HttpThread thread;
	private String url;
	private String descriptionString;
	/**
	 * Whole degrees only, because the listener casts the double to long (31.9 becomes 31); both
	 * stay 0 until a fix arrives and are sent as text with Weibo posts.
	 */
	private long Lat;
	private long Lon;
	public Oauth2AccessToken mytoken;
	public WeiboException wex;
	File filePath;
	public String path;

	/**
	 * Moves the pager to the page number carried in msg.what; posting through a Handler defers the
	 * move until after initViewPager has returned.
	 */
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			vp.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	/**
	 * Main-thread sink for results from worker threads and SDK callbacks: 0 and 1 only close the
	 * dialog, -1 is a failed fetch, 2 and -2 are the outcome of storeImage, and 101, 202 and 303
	 * come from MyRequestListener. Every branch dismisses mDialog through DialogCancle1.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				DialogCancle1();
				break;
			case 1:
				DialogCancle1();
				break;
			case -1:
				DialogCancle1();
				showToast("获取数据失败");
				break;
			case 2:
				DialogCancle1();
				showToast("已保存至相册");
				break;
			case -2:
				DialogCancle1();
				showToast("保存失败");
				break;

			// 新浪分享时使用
			case 101:
				Toast.makeText(PhotoDetailActivity.this, "发布成功", Toast.LENGTH_SHORT)
						.show();
				DialogCancle1();
				break;
			case 202:
				Toast.makeText(PhotoDetailActivity.this, "请勿在短时间内发布重复内容",
						Toast.LENGTH_SHORT).show();
				// 关闭对话框
				DialogCancle1();
				break;
			case 303:
				Toast.makeText(PhotoDetailActivity.this, "未知错误",
						Toast.LENGTH_SHORT).show();
				// 关闭对话框
				DialogCancle1();
				break;
			}
		}
	};

	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mDialog is static, so this replaces whatever dialog an earlier instance of the screen
		// left there.
		mDialog = CustomProgressDialog.createDialog(this);
		photoDetailView = new PhotoDetailView(this);
		this.setContentView(photoDetailView.view);
		MobclickAgent.openActivityDurationTrack(false);
		doSetTop();
		// context must be set before setView, because initPopWeiBo inflates the share popup with
		// it.
		context = this;
		topView.setValue(R.drawable.button_back_photo, 0, "");
		// The popup views created in setView are given listeners in setListener, so setListener
		// must not run before this call.
		setView();
	};

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("PhotoDetailActivity"); // 统计页面
		MobclickAgent.onResume(this);
		super.onResume();
		Constants.PAGE = "";
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("PhotoDetailActivity");
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * 设置界面
	 */
	@SuppressWarnings("unchecked")
	private void setView() {
		Intent intent = getIntent();
		// Both branches read the same extra key and cast it according to isConnected; a flag that
		// does not match the stored object fails with a ClassCastException.
		isConnected = intent.getBooleanExtra("isConnected", false);
		titleString = intent.getStringExtra("title");
		link = intent.getStringExtra("link");
		System.out.println("link:" + link);

		if (!isConnected) {
			newsBean = (NewsBean) intent.getSerializableExtra("newsBean");
		} else {
			newImagesBeans = (ArrayList<NewImagesBean>) intent
					.getSerializableExtra("newsBean");
		}
		initViewPager();
		initPopWeiBo();

		int position = vp.getCurrentItem();// 得到的是当前点
		// Runs right after initViewPager, so url and descriptionString hold the current page's
		// photo before the user swipes or taps share or download.
		setCurrent(position);
	}

	/**
	 * url and descriptionString follow the page shown, so each share sends that page.
	 */
	private void setCurrent(int position) {
		if (!isConnected) {
			url = newsBean.getImages().get(position).getUrl();
			descriptionString = newsBean.getImages().get(position).getTitle();
		} else {
			url = newImagesBeans.get(position).getUrl();
			descriptionString = newImagesBeans.get(position).getTitle();
		}

	}

	/**
	 * 初始化ViewPager页面
	 */
	protected void initViewPager() {
		vp = photoDetailView.vp_act_photo_detail;
		ViewGroup group = photoDetailView.ll_viewGroup;// 引导索引容器
		group.removeAllViews();// 初始化之前清空之前加载的空间以及数据
		// initTopImgs must run first: initPoints sizes the dot array from pageViews, and the
		// adapter is built on the same list.
		initTopImgs();
		initPoints(group);
		photoPagerAdapter = new PhotoPagerAdapter(pageViews);
		vp.setAdapter(photoPagerAdapter);

		vp.setOnPageChangeListener(new GuidePageChangeListener());

		// Clears isContinue while a finger is down or moving and sets it again on release;
		// returning false leaves the touch to the pager, so swiping still works.
		vp.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isContinue = false;
					break;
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

		// No touch can have happened yet at this point, so isContinue is still true and the pager
		// is sent to page what.get(), which is 0 on first creation.
		if (isContinue) {
			viewHandler.sendEmptyMessage(what.get());
		}
	}

	/**
	 * 初始化点
	 */
	private void initPoints(ViewGroup group) {
		// One 20x20 dot per page with 5px padding; dot 0 starts as the current one, and
		// onPageSelected moves the highlight afterward.
		imageViews = new ImageView[pageViews.size()];
		int size = pageViews.size();
		for (int i = 0; i < size; i++) {
			imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			imageView.setPadding(5, 5, 5, 5);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setImageResource(R.drawable.vote_page_point_now);
			} else {
				imageViews[i].setImageResource(R.drawable.vote_page_point);
			}

			group.addView(imageViews[i]);
		}
	}

	/**
	 * Builds one PhotoViewPagerView per photo in the same way for both data sources: title, "i /
	 * size" counter, caption and image. The image is taken from IMGCACHE/name when an SD card
	 * exists and the file is there; without an SD card it is taken from bitmapCache under the
	 * resize URL. In every other case loadimage downloads it asynchronously, so the page is added
	 * before its picture arrives.
	 */
	private void initTopImgs() {

		pageViews = new ArrayList<View>();
		if (!isConnected) {
			size = newsBean.getImages().size();
			for (int i = 0; i < size; i++) {

				photoViewPagerView = new PhotoViewPagerView(this);

				String title = newsBean.getTitle();
				// When the title contains that marker, its first five characters are dropped: a
				// 12-character title keeps characters 5 to 11. A title shorter than five
				// characters would throw.
				if (title.contains("今日图片")) {
					title = title.substring(5, title.length());
				}
				photoViewPagerView.tv_ll_photo_detail_title.setText(title);
				photoViewPagerView.tv_vp_photo_detail_currentpage
						.setText((i + 1) + "");
				photoViewPagerView.tv_vp_photo_detail_totalpage.setText(size
						+ "");
				// Every iteration writes the same NewsBean value, which later tags the analytics
				// share events.
				contentIndexId = newsBean.getContentIndexId();
				photoViewPagerView.tv_ll_photo_detail_description
						.setText(newsBean.getImages().get(i).getTitle());
				System.out.println("图片地址："
						+ newsBean.getImages().get(i).getUrl());
				String iconPath = newsBean.getImages().get(i).getUrl();
				// The original URL is Base64-encoded with commons-codec (unchunked, standard
				// alphabet) and appended to the fixed resize path; for example, an original URL of
				// "ab" gives the suffix "YWI=". This string is both the download address and the
				// bitmapCache key.
				iconPath = "http://api.news-portal.example/news/service/photo/resize/375x266/"
						+ new String(Base64.encodeBase64(iconPath.getBytes()));
				// The cache file name is the text after the last "/": ".../img/p1.jpg" gives
				// "p1.jpg". A URL with no slash gives lastIndexOf -1, so the whole URL becomes the
				// name.
				String name = newsBean.getImages().get(i)
						.getUrl()
						.substring(
								newsBean.getImages().get(i).getUrl()
										.lastIndexOf("/") + 1,
								newsBean.getImages().get(i).getUrl().length());
				// On-disk cache lookups are by file name only, so two photos whose URLs end in the
				// same name share one cache file.
				if (Utils.isExistSDCard()) {
					File file = new File(Utils.IMGCACHE);
					if (!file.exists()) {
						file.mkdirs();
					}
					File photo = new File(file, name);
					if (photo.exists()) {
						System.out.println("使用缓存");
						photoViewPagerView.iv_ll_photo_detail.setImageURI(Uri
								.fromFile(photo));
					} else {
						// 加载图片
						loadimage(photoViewPagerView.iv_ll_photo_detail,
								iconPath, name);
					}
				} else {
					// 使用内存缓存
					if (bitmapCache.containsKey(iconPath)) {
						SoftReference<Bitmap> sof = bitmapCache.get(iconPath);
						Bitmap bit = sof.get();
						if (bit != null) {
							photoViewPagerView.iv_ll_photo_detail
									.setImageBitmap(bit);
						} else {// 已被回收，重新下载
							loadimage(photoViewPagerView.iv_ll_photo_detail,
									iconPath, name);
						}
					} else {
						// 无SDCard，无缓存，加载图片
						loadimage(photoViewPagerView.iv_ll_photo_detail,
								iconPath, name);
					}
				}
				pageViews.add(photoViewPagerView.view);
			}
		} else {
			// In this branch the page title comes from the intent's "title" extra, not from the
			// beans.
			size = newImagesBeans.size();
			for (int i = 0; i < size; i++) {
				photoViewPagerView = new PhotoViewPagerView(this);
				photoViewPagerView.tv_ll_photo_detail_title.setText(titleString);
				photoViewPagerView.tv_vp_photo_detail_currentpage
						.setText((i + 1) + "");
				photoViewPagerView.tv_vp_photo_detail_totalpage.setText(size
						+ "");
				photoViewPagerView.tv_ll_photo_detail_description
						.setText(newImagesBeans.get(i).getTitle());
				// Overwritten on every pass, so after the loop it holds the id of the last photo,
				// not of the page on screen.
				contentIndexId = newImagesBeans.get(i).getId();
				System.out.println("图片地址："
						+ newImagesBeans.get(i).getUrl());
				String iconPath = newImagesBeans.get(i).getUrl();
				iconPath = "http://api.news-portal.example/news/service/photo/resize/375x266/"
						+ new String(Base64.encodeBase64(iconPath.getBytes()));
				String name = newImagesBeans.get(i)
						.getUrl()
						.substring(
								newImagesBeans.get(i).getUrl()
										.lastIndexOf("/") + 1,
								newImagesBeans.get(i).getUrl().length());
				if (Utils.isExistSDCard()) {
					File file = new File(Utils.IMGCACHE);
					if (!file.exists()) {
						file.mkdirs();
					}
					File photo = new File(file, name);
					if (photo.exists()) {
						System.out.println("使用缓存");
						photoViewPagerView.iv_ll_photo_detail.setImageURI(Uri
								.fromFile(photo));
					} else {
						// 加载图片
						loadimage(photoViewPagerView.iv_ll_photo_detail,
								iconPath, name);
					}
				} else {
					// 使用内存缓存
					if (bitmapCache.containsKey(iconPath)) {
						SoftReference<Bitmap> sof = bitmapCache.get(iconPath);
						Bitmap bit = sof.get();
						if (bit != null) {
							photoViewPagerView.iv_ll_photo_detail
									.setImageBitmap(bit);
						} else {// 已被回收，重新下载
							loadimage(photoViewPagerView.iv_ll_photo_detail,
									iconPath, name);
						}
					} else {
						// 无SDCard，无缓存，加载图片
						loadimage(photoViewPagerView.iv_ll_photo_detail,
								iconPath, name);
					}
				}
				pageViews.add(photoViewPagerView.view);
			}
		}

		HttpCallBack imgCallBack = new HttpCallBack() {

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
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void findViews() {
		axure_base_top_leftbtn = (Button) findViewById(R.id.axure_base_top_leftbtn);
		tv_act_photo_detail_share = (TextView) findViewById(R.id.tv_act_photo_detail_share);
	}

	/**
	 * 初始化微博窗口
	 */
	private void initPopWeiBo() {
		@SuppressWarnings("static-access")
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_weibo, null);
		layout_weibo_tv_shanghai = (TextView) view
				.findViewById(R.id.layout_weibo_tv_shanghai);
		layout_weibo_tv_xinlang = (TextView) view
				.findViewById(R.id.layout_weibo_tv_xinlang);
		layout_weibo_tv_weixin = (TextView) view
				.findViewById(R.id.layout_weibo_tv_weixin);
		layout_weibo_tv_renren = (TextView) view
				.findViewById(R.id.layout_weibo_tv_renren);
		layout_weibo_btn_cancle = (Button) view
				.findViewById(R.id.layout_weibo_btn_cancle);

		popWeiBo = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);

		popWeiBo.setOutsideTouchable(false);
		// 设置此参数获得焦点，否则无法点击
		popWeiBo.setFocusable(true);
		// 设置弹出窗体的背景
		popWeiBo.setBackgroundDrawable(new BitmapDrawable());
		// 防止虚拟软键盘被弹出菜单遮住
		popWeiBo.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	protected void setListener() {
		photoDetailView.tv_act_photo_detail_download
				.setOnClickListener(click);

		axure_base_top_leftbtn.setOnClickListener(clickListener);
		layout_weibo_btn_cancle.setOnClickListener(click);
		layout_weibo_tv_shanghai.setOnClickListener(click);
		layout_weibo_tv_weixin.setOnClickListener(click);
		layout_weibo_tv_renren.setOnClickListener(click);
		layout_weibo_tv_xinlang.setOnClickListener(click);
		tv_act_photo_detail_share.setOnClickListener(click);
	}

	/**
	 * 左上角返回按钮：关闭界面
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	/**
	 * 图片下方设置界面的触发功能
	 */
	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_act_photo_detail_download:// 下载按钮
		        // url is recomputed from the page on screen at click time, so it matches the dots
		        // even if setCurrent was skipped.
		        final int position = vp.getCurrentItem();
				if (!isConnected) {
					url = newsBean.getImages().get(position).getUrl();
				} else {
					url = newImagesBeans.get(position)
							.getUrl();
			
				}
				// The target name is the last "/" segment of url; if DCIM/Camera already holds a
				// file with that name, the photo counts as saved and nothing is downloaded.
				String[] in = url.split("/");
				String nname = in[in.length - 1];
				java.io.File f = new java.io.File(
						Environment.getExternalStorageDirectory()
								+ "/DCIM/Camera/" + nname);

				if (f.exists()) {
					showToast("已保存至相册");
					return;
				}
				DialogShow1();
				// storeImage does network I/O, so it runs off the main thread; its 2 or -2 message
				// closes the dialog opened just above.
				new Thread() {
					@Override
					public void run() {
						storeImage(url);
					}
				}.start();
	
				break;
			case R.id.tv_act_photo_detail_share:
				// Tapping share a second time closes the popup; otherwise it is shown at the
				// bottom of the window.
				if (popWeiBo.isShowing()) {
					popWeiBo.dismiss();
				} else {
					popWeiBo.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				}
				break;
			/**
			 * 分享图片到上海发现，如果没有登陆，先请登录
			 */
			case R.id.layout_weibo_tv_shanghai:
				// An empty stored username counts as logged out: the user is sent to LogInActivity
				// and has to tap this item again afterward.
				if (share.getString("username", "").equals("")) {
					Toast.makeText(PhotoDetailActivity.this, "请先登录",
							Toast.LENGTH_SHORT).show();
					// 跳转到登录界面
					Intent loginIntent = new Intent(PhotoDetailActivity.this,
							LogInActivity.class);
					startActivity(loginIntent);
				} else {
					// 友盟进行自定义事件统计
					MobclickAgent.onEvent(context, "shanghai_Id",
							contentIndexId);
					shangHai();
				}
				break;

			/**
			 * 点击新浪微博图标，执行的方法
			 */
			case R.id.layout_weibo_tv_xinlang:
				// An empty stored token starts authorization and posts nothing. Otherwise the text
				// "title---link" is posted with the current url and the truncated Lat/Lon, and
				// MyRequestListener turns the outcome into handler codes 101, 202 or 303.
				mytoken = AccessTokenKeeper.readAccessToken(PhotoDetailActivity.this);
				siApi = new StatusesAPI(mytoken);
				if (!mytoken.getToken().equals("")) {
					MobclickAgent.onEvent(context, "xinlang_Id",
							contentIndexId);
					siApi.uploadUrlText(titleString + "---" + link, url, String.valueOf(Lat), String.valueOf(Lon), new MyRequestListener());
				} else {
					mWeibo.authorize(PhotoDetailActivity.this,new AuthDialogListener());
				}
				break;
			case R.id.layout_weibo_tv_weixin:
				// Sharing goes ahead only when the reported API level is at least this fixed
				// constant; otherwise a toast is shown.
				if (api.getWXAppSupportAPI() >= 0x21020001) {
					
					// This runs on a worker thread because it downloads the photo from url to
					// build an 80x80 thumbnail. Any failure, including an undecodable image, is
					// caught and only printed, so the user gets no feedback.
					new Thread(new Runnable() {
						public void run() {
							try {
								WXWebpageObject webpage = new WXWebpageObject();

								webpage.webpageUrl = url;

								WXMediaMessage msg = new WXMediaMessage(webpage);
								msg.title = titleString + link;

								msg.description = descriptionString;
								Bitmap thumb = BitmapFactory.decodeStream(new URL(url)
										.openStream());
								Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 80,
										80, true);
								thumb.recycle();
								msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

								SendMessageToWX.Req req = new SendMessageToWX.Req();
								req.transaction = buildTransaction("webpage");
								req.message = msg;
								// Targets the timeline scene rather than a single chat.
								req.scene = SendMessageToWX.Req.WXSceneTimeline;
								api.sendReq(req);

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				} else {
					Toast.makeText(PhotoDetailActivity.this, "您未安装或不支持分享到微信朋友圈",
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.layout_weibo_tv_renren:

				// When not logged in, only the login flow starts; the share itself needs another
				// tap.
				if (rennClient.isLogin()) {

					MobclickAgent.onEvent(context, "renrenwang_Id",
							contentIndexId);
					renrenShare();

				} else {
					rennClient.login(PhotoDetailActivity.this);
				}

				break;
			case R.id.layout_weibo_btn_cancle:
				// 关闭分享菜单
				popWeiBo.dismiss();

				break;
			default:
				break;
			}
		}
	};

	/**
	 * 分享到上海发现
	 */
	private void shangHai() {
	
		// Recomputes url from the page on screen. The image sent is read from the on-disk cache
		// file of the same name, not downloaded, and is encoded to Base64 on this thread before
		// the request thread starts. The reply arrives in callBack under ID 1001.
		final int position = vp.getCurrentItem();
		if (!isConnected) {
			url = newsBean.getImages().get(position).getUrl();
		} else {
			url = newImagesBeans.get(position)
					.getUrl();

		}
		System.out.println("url:" + url);
		path = url.substring(
				url.lastIndexOf("/") + 1,
				url.length());
		// Utils.PATH is a shared static that this method overwrites.
		Utils.PATH = Utils.IMGCACHE + "/" + path;
		System.out.println("Utils.PATH:" + Utils.PATH);

		HttpThread thread = new HttpPostJsonThread(HttpInterface
				.postBlog(
						"postBlog",
						titleString + "---"
								+ link,
						share.getString("uid", ""),
						share.getString("nickname", ""),
						ReadImgToBinary2
								.imgToBase64(
										Utils.PATH,
										BitmapFactory
												.decodeFile(Utils.PATH),
										null), 16), callBack,
				1001);

		thread.start();
		
	}

	/**
	 * Gives each WeChat request a unique-enough id: "webpage" followed by the current millis, so
	 * millis 1234 gives "webpage1234"; a null type yields the millis alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Publishes a feed item with the title, "title---link", the current photo caption and url as
	 * thumbnail.
	 */
	private void renrenShare() {
		PutFeedParam param = new PutFeedParam();

		/**
		 * 设置feed基本的数据，包括分享给人人的标题，内容，访问链接，以及缩略图url。
		 */
		param.setTitle(titleString);
		param.setMessage(titleString + "---"
				+ link);
		/**
		 * feed的描述，一个简单地文字描述即可。
		 */
		param.setDescription(descriptionString);

		/**
		 * 位于feed右上角的自定义操作，以及对应操作的url。
		 */
		param.setActionName("资讯门户");
		param.setActionTargetUrl("http://www.news-portal.example/mobileapp/");

		/**
		 * feed的小标题。
		 */
		param.setSubtitle("");

		/**
		 * feed中显示的缩略图。
		 */
		param.setImageUrl(url);

		/**
		 * 显示该条内容的链接。
		 */
		param.setTargetUrl("http://www.news-portal.example/mobileapp/");

		// 写 Feed 是网络操作，不能在主线程中进行

		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(PhotoDetailActivity.this);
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
							Toast.makeText(PhotoDetailActivity.this, "发布成功",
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
							Toast.makeText(PhotoDetailActivity.this, "发布失败",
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
	 * Fetches path over HTTP and decodes the whole stream; BitmapFactory returns null if the data
	 * is not an image, and I/O errors propagate to the caller.
	 */
	public Bitmap getImageStream(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		InputStream is = conn.getInputStream();
		return BitmapFactory.decodeStream(is);
	}

	/**
	 * Runs on a worker thread. It downloads url, then hands the bitmap to ImagerManager.addImage
	 * under the last path segment as its name. A null Uri or any exception sends -2; on success it
	 * broadcasts NEW_PICTURE with the new Uri so gallery apps can pick it up, then sends 2.
	 */
	private void storeImage(String url) {
		try {
			
			Bitmap bitmap = getImageStream(url);
			String[] in = url.split("/");
			String nname = in[in.length - 1];
			java.io.File f = new java.io.File(
					Environment.getExternalStorageDirectory() + "/DCIM/"
							+ nname);
			Uri uri = ImagerManager.addImage(getContentResolver(), "Camera",
					System.currentTimeMillis(), "Camera", nname, bitmap, f);
			if (uri == null) {
				handler.sendEmptyMessage(-2);
			} else {
				sendBroadcast(
						new Intent("com.android.camera.NEW_PICTURE", uri));
				handler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-2);
		}

	}

	/**
	 * Dismisses a dialog that is already showing before showing it again; mDialog must have been
	 * created in onCreate.
	 */
	protected void DialogShow1() {
		if (mDialog.isShowing()) {
			DialogCancle1();
		}
		mDialog.show();
	}

	/**
	 * Null-checked, so every handler branch can call it even when no dialog was ever shown.
	 */
	protected void DialogCancle1() {
		if (mDialog != null)
			mDialog.dismiss();
	}

	/**
	 * Stores only the first non-null location (isZhiXin then becomes false), truncated to whole
	 * degrees; POI callbacks are ignored.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null && isZhiXin == true) {
				Lat = (long) location.getLatitude();
				Lon = (long) location.getLongitude();
				isZhiXin = false;
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			what.getAndSet(position);
			setCurrent(position);
			int j = imageViews.length;
			for (int i = 0; i < j; i++) {
				imageViews[position]
						.setImageResource(R.drawable.vote_page_point_now);
				if (position != i) {
					imageViews[i].setImageResource(R.drawable.vote_page_point);
				}
			}

		}
	}

	/**
	 * Callback for the shangHai post: a null result shows the failure toast through handler code
	 * -1, and ID 1001 toasts the server's "result" string. Only ID 1001 closes the
	 * ProgressDialogUtil dialog, and a JSON error skips just the toast.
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
			case 1001:
				try {
					Toast.makeText(PhotoDetailActivity.this,
							result.getJSONObject().getString("result"),
							Toast.LENGTH_SHORT).show();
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

	/**
	 * On success the bitmap is shown and then cached. It is written as PNG to IMGCACHE/iconname
	 * when an SD card is present, otherwise it goes into the soft cache under url, the key the
	 * pages look it up by. A null bitmap leaves the view unchanged.
	 */
	private void loadimage(final ImageView imageIcon, final String url,
			final String iconname) {
		LoadImageAsynTask task = new LoadImageAsynTask(
				new LoadImageAsynTask.LoadImageAsynTaskCallback() {
					// 加载图片之前
					@Override
					public void beforeLoadImage() {

					}

					// 图片加载完成后
					@Override
					public void afterLoadImage(Bitmap bitmap) {
						if (bitmap != null) {
							// 保存图片
							System.out.println("下载服务器图片");
							imageIcon.setImageBitmap(bitmap);
							try {
								if (Utils.isExistSDCard()) {
									File cacheFile = new File(
											Utils.IMGCACHE);
									cacheFile.mkdirs();
									File file = new File(cacheFile, iconname);
									FileOutputStream stream = new FileOutputStream(
											file);
									bitmap.compress(Bitmap.CompressFormat.PNG, 100,
											stream);
								} else {
									bitmapCache.put(url,
											new SoftReference<Bitmap>(bitmap));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
		// The download uses the resize URL, which is also the soft-cache key that afterLoadImage
		// writes under.
		task.execute(url);
	}

	/**
	 * Converts the three Weibo outcomes into handler messages (101 success, 202 duplicate-content
	 * error, 303 I/O error), so the toasts and the dialog dismissal run on the main thread
	 * whatever thread the SDK calls back on.
	 */
	public class MyRequestListener implements RequestListener {

		@Override
		public void onComplete(String arg0) {
			System.out.println("onComplete:" + arg0);
			Message msg = new Message();
			msg.what = 101; // 成功
			PhotoDetailActivity.this.handler.sendMessage(msg);
		}

		@Override
		public void onError(WeiboException arg0) {
			System.out.println("onError:" + arg0.getLocalizedMessage());
			// Keeps the last Weibo error in the public wex field; nothing else happens to it in
			// this class.
			wex = arg0;

			Message msg = new Message();
			msg.what = 202; // 失败
			PhotoDetailActivity.this.handler.sendMessage(msg);
		}

		@Override
		public void onIOException(IOException arg0) {
			System.out.println("onIOException:" + arg0.getLocalizedMessage());

			Message msg = new Message();
			msg.what = 303; // 失败
			PhotoDetailActivity.this.handler.sendMessage(msg);
		}

	}

}
