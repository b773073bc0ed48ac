/*
 * Shows one picture story per day: a gallery holds one entry per day of currentYear, and a day
 * that stays selected for half a second is loaded from a local cache or over HTTP. setDD rebuilds
 * the entries from the month lengths in mothDays, and getMonth maps a 1-based day count to a
 * 0-based month plus dayOfMonth for both the gallery and the date picker. callBack parses replies
 * on the worker thread into responseResult and posts to the main-thread handler, which caches and
 * persists the first record under the current dateline and then shows it. getNum moves the shared
 * calendar field to each date it parses.
 */
package com.dorvalio.project.module.photo.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dorvalio.base.AppManager;
import com.dorvalio.base.BaseTopBottomActivity;
import com.dorvalio.frame.http.HttpCallBack;
import com.dorvalio.frame.http.bean.HttpResultBean;
import com.dorvalio.frame.http.thread.HttpPostJsonThread;
import com.dorvalio.frame.http.thread.HttpThread;
import com.dorvalio.project.clander.JudgeDate;
import com.dorvalio.project.clander.MyGallery;
import com.dorvalio.project.clander.ScreenInfo;
import com.dorvalio.project.clander.WheelMain;
import com.dorvalio.project.common.Constants;
import com.dorvalio.project.common.CustomProgressDialog;
import com.dorvalio.project.httpinterface.HttpInterface;
import com.dorvalio.project.module.R;
import com.dorvalio.project.module.news.bean.NewImagesBean;
import com.dorvalio.project.module.news.bean.NewsBean;
import com.dorvalio.project.module.news.bean.NewsResponseResult;
import com.dorvalio.project.module.photo.adapter.TestAdapter;
import com.dorvalio.project.module.photo.bean.Bean;
import com.dorvalio.project.utils.GloableData;
import com.dorvalio.project.utils.LogUtil;
import com.dorvalio.project.utils.Utils;
import com.dorvalio.project.view.NetworkedCacheableImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

public class PhotoActivity extends BaseTopBottomActivity implements View.OnTouchListener{
	private MyGallery act_photo_ge;
	/**
	 * Parses the yyyy-MM-dd strings built in setDD, and getNum reads weekdays through it. Being
	 * static, it is shared by every instance of the activity.
	 */
	static SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
	private Button axure_base_top_leftbtn;
	private NetworkedCacheableImageView iv_act_photo_photo,iv_act_phone_today;
	//当前的年月，和跳转到当前日期
	public int currentMonth;//当前的月份
	public int currentYear;//当前的年份
	/**
	 * One Bean per day of currentYear, in calendar order. A gallery position is the 0-based day of
	 * the year and indexes this list directly.
	 */
	private ArrayList<Bean> beans;
	public int currentDay=-1;
	public int currentDay1=-1;
	public int currentPosition;
	public int currentDayIndex=-1;
	public int monthCount;
	public int monthDays;
	/**
	 * Day counts of the twelve months of currentYear, with index 0 for January. getMonth depends
	 * on it, and it holds only zeros until setDD first fills it.
	 */
	public int[] mothDays;
	/**
	 * Shared by the whole screen. getNum moves it to each date it parses, so after setDD it holds
	 * the last day that was built rather than the current time.
	 */
	Calendar calendar=Calendar.getInstance();
	DateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
	ArrayList<NewsBean> listPhone;
	NewsBean newsBean;
	ArrayList<NewsBean> listPic=new ArrayList<NewsBean>();
	/**
	 * Maps a date string to that day's story. It is loaded from the stored "tupian" object and
	 * written back to it, and a hit here skips the network request.
	 */
	Map<String, NewsBean> hashMap=new HashMap<String, NewsBean>();
	private TextView tv_act_phone_title,tv_act_phone_description,tv_act_phone_size,act_photo_tv_week,act_photo_tv_days;
	private LinearLayout act_photo_ll;
	private int pageSize=7;
	private int currentPage=1;
	private int loadCount=0;
	private HttpThread thread;
	Context mContext;
	private TextView textView;
	private TextView month;
	private NewsResponseResult responseResult;
	public static CustomProgressDialog mDialog;
	String state="";
	boolean isOpen=false;
	String county="1";
	int inde=0;
	private HashMap<String, SoftReference<Bitmap>> imageCache;
	private TestAdapter adapter;
	WheelMain wheelMain;
	/**
	 * getMonth 计算出的当月日期
	 */
	private int dayOfMonth;
	/**
	 * Labels indexed by Calendar.DAY_OF_WEEK minus 1, so Sunday (1) maps to SUN.
	 */
	static String[] days={"SUN","MON","TUE","WED","THR","FRI","SAT"};
	private long lastTime=0;
	/**
	 * Milliseconds the gallery selection must stay unchanged before the day is loaded.
	 */
	private static final int TIME_OUT_DISPLAY = 500;
	
	/**
	 * Date key of the day being shown. The reply handler and the detail click both read it at the
	 * time they run.
	 */
	String dateline = "";
	private List<NewImagesBean> newImagesSingleBean;
	private ArrayList<Map<String, ArrayList<NewImagesBean>>> listImages;//多张组图的集合
	private ArrayList<NewImagesBean> newImagesBeans;
	@SuppressLint("SimpleDateFormat") SimpleDateFormat sdf;
	int currentIndex = 1;
	int todayDays = 0;
	int todayYear = 0;
	int todayMonth = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_photo);
		imageCache=new HashMap<String, SoftReference<Bitmap>>();
		MobclickAgent.openActivityDurationTrack(false);
		mContext=this;
		beans=new ArrayList<Bean>();
		hashMap=(Map<String, NewsBean>) Utils.read(mContext,"tupian");
		if(hashMap==null){
			hashMap=new HashMap<String,NewsBean>();
		}
		act_photo_ll=(LinearLayout) findViewById(R.id.act_photo_ll);
		mDialog=CustomProgressDialog.createDialog(this);
		doSetTop();
		findViews();
		topView.setValue(R.drawable.button_back_photo, 0, "图片");
		state = GloableData.CheckNetworkState(this);
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		// 0-based day of the year, e.g. 0 for 1 January; todayDays copies it.
		currentIndex = calendar.get(Calendar.DAY_OF_YEAR) - 1;
		todayDays = (currentIndex);
		todayYear = calendar.get(Calendar.YEAR);
		
		mothDays = new int[12];
		
		// init runs setDate, whose setDD fills mothDays and beans. Only after it can getMonth and
		// beans.get(todayDays) below work on real month lengths.
		init();
		
		// getMonth counts its argument as 1-based. E.g. on 10 March of a 365-day year, todayDays
		// is 68; getMonth(68) passes 31 and 59, stops at 90 and returns 2.
		todayMonth = getMonth(todayDays);
		dateline = todayYear + "-" + todayMonth + "-" + beans.get(todayDays).getNum();
		
	}
	
	
	@Override
	protected void onRestart() {
		AppManager.isOnStop();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		int position=act_photo_ge.getSelectedItemPosition();
		act_photo_tv_days.setText(beans.get(position).getNum()+"");
		act_photo_tv_week.setText(beans.get(position).getXinqi());
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Refreshes the header from the gallery's selected position, which indexes beans directly,
		// so beans must already be built.
		int position=act_photo_ge.getSelectedItemPosition();
		act_photo_tv_days.setText(beans.get(position).getNum()+"");
		act_photo_tv_week.setText(beans.get(position).getXinqi());
		MobclickAgent.onPageStart("PhotoActivity");
		MobclickAgent.onResume(this);
		super.onResume();
		Constants.PAGE = "photo";
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("PhotoActivity");
		MobclickAgent.onPause(this);
		super.onPause();
	}
	/**
	 * 设置图片信息
	 */
	protected void setView(NewsBean newsBean) {
		// A null bean hides the photo, title, badge, count and description together. Otherwise all
		// of them are shown and filled.
		if (newsBean != null) {
			iv_act_photo_photo.setVisibility(View.VISIBLE);
			tv_act_phone_title.setVisibility(View.VISIBLE);
			iv_act_phone_today.setVisibility(View.VISIBLE);
			tv_act_phone_size.setVisibility(View.VISIBLE);
			tv_act_phone_description.setVisibility(View.VISIBLE);
			
			String string = newsBean.getTitle();
			// Titles containing the marker phrase lose their first five characters, wherever in
			// the title the phrase appears.
			if (string.contains("今日图片")) {
				string = string.substring(5, string.length());
			}
			if (newsBean.getImages() !=null && newsBean.getImages().size() > 0) {
				// The counter always starts at the first image, e.g. 1/6 for six images. With no
				// image list, the label keeps its previous text.
				tv_act_phone_size.setText("1" + "/" + newsBean.getImages().size());
			}
			tv_act_phone_title.setText(string);
			tv_act_phone_description.setText(newsBean.getDescriptionText());
			iv_act_phone_today.setBackgroundResource(R.drawable.iv_act_photo_today);
			iv_act_phone_today.setVisibility(View.VISIBLE);
			// The image address is Base64-encoded with the platform default charset and appended
			// to a fixed resize endpoint that asks for 375x266.
			String path="http://api.photo-service.example/news/service/photo/resize/"+"375x266"+"/";
			String urlPath = path+new String(Base64.encodeBase64(newsBean.getImage().getBytes()));
			iv_act_photo_photo.loadImage(urlPath, false, null);
		} else {
			iv_act_photo_photo.setVisibility(View.GONE);
			tv_act_phone_title.setVisibility(View.GONE);
			iv_act_phone_today.setVisibility(View.GONE);
			tv_act_phone_size.setVisibility(View.GONE);
			tv_act_phone_description.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 *
	 *请求所有数据  
	 */
	private void getDatas(String dateline) {

		// Stops the request still running, so only the newest date's reply is handled.
		if (thread != null) {
			thread.stopRun();
		}
		//先将图片设置为空加载中。
		iv_act_photo_photo.setVisibility(View.GONE);
		tv_act_phone_title.setVisibility(View.GONE);
		iv_act_phone_today.setVisibility(View.GONE);
		tv_act_phone_size.setVisibility(View.GONE);
		tv_act_phone_description.setVisibility(View.GONE);
		
		// Offline, no request is made: the views stay hidden and isConnected is raised for the
		// detail click.
		if (!Utils.isConnected(this)) {
			
			showToast("网络无法连接，请重试");
			isConnected=true;
			
		} else {
			isConnected=false;
			DialogShow1();
			// Callback ID 0 selects the parse-and-post branch of callBack.success.
			thread = new HttpPostJsonThread(HttpInterface.getPhoneList("getContentList", "tupian", dateline), callBack,
					0);
			thread.start();
			
		}
	}
	@Override
	protected void findViews() {
		find();
	}
	private boolean isConnected;//网络无法连接时为true，详情改用缓存的组图
	private int dayOffset=0;
	private void init() {
		act_photo_ge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
	
		act_photo_ge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// Runs on each gallery step, even while flinging. The labels update at once, but
				// loading waits for the delay check below.
				currentPosition=position;
				toShowIndex = position;
				act_photo_tv_days.setText(beans.get(currentPosition).getNum()+"");
				act_photo_tv_week.setText(beans.get(currentPosition).getXinqi());
				
				// position + 1 turns the 0-based position into the day count getMonth expects, and
				// the later + 1 makes the month 1-based for display. E.g. position 44 gives
				// getMonth(45) = 1, shown as 2月.
				month.setText(getMonth(currentPosition + 1) + 1 + "月");
				// A new handler is made per selection and bound to the main looper, since
				// onItemSelected runs there. This handler performs the actual load.
				Handler handler = new Handler() {
					
					@Override
					public void handleMessage(Message msg) {
						
						// showingIndex keeps a day that is already displayed from being loaded
						// again.
						if (showingIndex != toShowIndex) {
							showingIndex=toShowIndex;
							// Builds a zero-padded yyyy-MM-dd key. E.g. position 44 with a bean
							// number of 14 yields year-02-14. The year is read from the shared
							// calendar, which getNum may have moved.
							if (getMonth(currentPosition + 1) + 1 < 10) {
								dateline = calendar.get(Calendar.YEAR) + "-" + "0" + (getMonth(currentPosition + 1) + 1);
							} else{
								dateline = calendar.get(Calendar.YEAR) + "-" + (getMonth(currentPosition + 1) + 1);
							}
							if (beans.get(currentPosition).getNum()<10) {
								dateline += "-" + "0" + beans.get(currentPosition).getNum();
							}else{
								dateline += "-" + beans.get(currentPosition).getNum();
							}
							System.out.println("------------>>:"+calendar.get(Calendar.YEAR)
									+(getMonth(currentPosition + 1) + 1)+ beans.get(currentPosition).getNum() );
								// A reply still pending for the day selected before is dropped with
								// its dialog, so it is neither shown nor kept under this date.
								if (thread != null) {
									thread.stopRun();
								}
								DialogCancle1();
								// dayOffset is the index set by setDate, setToday or setTime,
								// minus the selected position, minus one. Both branches look the
								// key up in hashMap first and request only on a miss.
								dayOffset = currentDayIndex - currentPosition - 1;
								if (dayOffset > 0 && dayOffset >= hashMap.size()) {
									NewsBean newsBean = hashMap.get(dateline);
									if (newsBean != null) {
										setView(newsBean);
									}else{
										getDatas(dateline);
									}
								}else{
									NewsBean newsBean = hashMap.get(dateline);
									if (newsBean != null) {
										setView(newsBean);
									}else{
										getDatas(dateline);
									}
									
								}
							
						}
						}
					};
					// 停留一段时间后选中项未变化才加载
					Thread checkChange = new Thread() {

						public void run() {
							
							int myIndex = toShowIndex;
							try {
								sleep(TIME_OUT_DISPLAY);
								if (myIndex == toShowIndex) {
									handler.sendEmptyMessage(0);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					};
					checkChange.start();
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		// Builds the day list and moves the gallery to today.
		setDate();
		//点击今天进行滑动
		Button todayButton = (Button) findViewById(R.id.today);
		todayButton.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				LogUtil.e("今天。。。", (currentIndex - 1) + "");
				// Passes today's 1-based day of the year; setToday subtracts one when selecting,
				// so the gallery lands on todayDays.
				setToday(todayYear, todayMonth, todayDays + 1);
				// Today is shown only from the cache, keyed by the current date in yyyy-MM-dd. No
				// request is made here.
				NewsBean newsBean = hashMap.get(sdf.format(new Date()));
				if (newsBean != null) {
					setView(newsBean);
				}else{
					showToast("没有数据");
				}
			}
		});
		
		
	}
	private void setDate() {
		// On the first call, mothDays still holds only zeros, so getMonth returns 0 here. setDD
		// then fills the month table.
		currentYear=calendar.get(Calendar.YEAR);
		currentMonth=getMonth(todayDays);
		currentDayIndex=todayDays;	
		setDD();
		// todayDays is already today's 0-based position.
		act_photo_ge.setSelection(currentDayIndex);
	}
	
	
	/**
	 * 设置日期
	 */
	private void setDD(){
		// monthDays and monthCount record the chosen month, while beans always spans all twelve
		// months of currentYear.
		monthDays=getMonthDays(currentYear,currentMonth);
		monthCount=currentMonth;
		currentYear=currentYear;
		mothDays=new int[12];
		int count=0;
		// Totals the year: 365 days, or 366 when February has 29.
		for (int i = 0; i < mothDays.length; i++) {
			mothDays[i]=getMonthDays(currentYear, i);
			count+=getMonthDays(currentYear, i);
		}
		currentPosition=currentDayIndex;					
		beans.clear();
		// For each 0-based index i, getMonth(i + 1) sets dayOfMonth and getNum turns the rebuilt
		// date into a weekday label. E.g. i = 59 in a 365-day year is 1 March.
		for (int i=0;i<count;i++) {
			getMonth(i+1);
			Bean bean=new Bean((i+1), dayOfMonth, days[getNum(currentYear+"-"+(getMonth(i+1)+1)+"-"+dayOfMonth)-1]);
			beans.add(bean);
			
			System.out.println("aaa "+ dayOfMonth);
		}
		// The adapter is built once with the first day count. Later rebuilds refill the same list
		// and only notify it.
		if (adapter==null) {
			adapter=new TestAdapter(this, beans, count);
			act_photo_ge.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();		
		}
	}
	/**
	 * 时间改变
	 * 年月
	 */
	private void setTime(int year,int month){
		currentYear=year;
		currentMonth=month;
		int count=0;
		// Sums the months before the chosen one, taking month as 1-based. Month 3 in a 365-day
		// year gives 31 + 28 = 59, the 0-based index of 1 March, and that becomes the selected
		// position.
		for (int i = 0; i < currentMonth-1; i++) {
			count+=getMonthDays(currentYear, i);
		}
		currentDayIndex=count;
		setDD();
		act_photo_ge.setSelection(currentDayIndex);
		
	}
	/**
	 * 设置今天的滑动
	 * 年月日
	 */
	private void setToday(int year,int month,int todayDays){
		currentYear=year;
		currentMonth=month;
		currentDayIndex = todayDays ;
		setDD();
		// todayDays arrives 1-based here, so one is subtracted to get the gallery position.
		act_photo_ge.setSelection(currentDayIndex - 1);
		
	}
	/**
	 * 重复获取时间
	 */
	private void setResuseTime(int year,int month, int currentPosition){
		currentYear=year;
		currentMonth=month;
		int count=0;
		for (int i = 0; i < currentMonth-1; i++) {
			count+=getMonthDays(currentYear, i);
		}
		currentDayIndex=currentPosition;
		// Rebuilds the days of the given year and reselects the given position unchanged.
		setDD();
		act_photo_ge.setSelection(currentDayIndex);
	}
	/**
	 * 根据日期获取一周
	 */
	private int getNum(String time) {
		// Parses yyyy-MM-dd into the shared calendar and returns Calendar.DAY_OF_WEEK, from 1 for
		// Sunday to 7 for Saturday. A parse failure returns 0.
		System.out.println("time "+ time);
		try {
			calendar.setTime(format.parse(time));
			System.out.println(calendar.get(Calendar.DAY_OF_WEEK));
			if (calendar.get(Calendar.DAY_OF_WEEK)==1) {
				return 1;
				
			}
			if (calendar.get(Calendar.DAY_OF_WEEK)==2) {
				return 2;
			}
			if (calendar.get(Calendar.DAY_OF_WEEK)==3) {
				return 3;
				
			}
			if (calendar.get(Calendar.DAY_OF_WEEK)==4) {
				return 4;
				
			}
			if (calendar.get(Calendar.DAY_OF_WEEK)==5) {
				return 5;
				
			}
			if (calendar.get(Calendar.DAY_OF_WEEK)==6) {
				return 6;
				
			}
			if (calendar.get(Calendar.DAY_OF_WEEK)==7) {
				return 7;
				
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/*
	 * 计算月份
	 */
	public int getMonth(int position){
		// Walks the running month totals until the 1-based position fits, sets dayOfMonth to its
		// offset within that month, and returns the 0-based month. E.g. 45 in a 365-day year
		// passes 31, stops at 59, and gives dayOfMonth 28 - (59 - 45) = 14 and month 1. Past the
		// year's total it returns 0 and leaves dayOfMonth unchanged.
		int days=0;
		for (int i = 0; i < mothDays.length; i++) {
			days+= mothDays[i];
			if (position<=days) {
				dayOfMonth=mothDays[i]-(days-position);
				System.out.println("days "+ days);
				
				return i;
			}
		}
		return 0;
		
	}
	/**
	 * 计算日期
	 */
	private int getMonthDays(int year, int month) {
		
		// month is 0-based, hence the + 1. February has 29 days in Gregorian leap years, e.g. 2024
		// and 2000 but not 1900. Any value outside 0..11 gives 0.
		switch (month + 1) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			return 31;
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		case 2:
			if (((year % 4) == 0) && ((year % 100) != 0) || (year % 400) == 0) {
				return 29;
			} else {
				return 28;
			}
			
		default:
			break;
		}
		return 0;		
	}

	private void find() {
		act_photo_ge=(MyGallery) findViewById(R.id.act_photo_ge);
		textView=(TextView) findViewById(R.id.te);
		month=(TextView) findViewById(R.id.month);
		act_photo_tv_week=(TextView) findViewById(R.id.act_photo_tv_week);
		act_photo_tv_days=(TextView) findViewById(R.id.act_photo_tv_days);
		iv_act_photo_photo=(NetworkedCacheableImageView) findViewById(R.id.iv_act_photo_photo);
		tv_act_phone_description=(TextView) findViewById(R.id.tv_act_phone_description);
		tv_act_phone_size=(TextView) findViewById(R.id.tv_act_phone_size);
		tv_act_phone_title=(TextView) findViewById(R.id.tv_act_phone_title);
		iv_act_phone_today=(NetworkedCacheableImageView) findViewById(R.id.iv_act_phone_today);
		axure_base_top_leftbtn=(Button) findViewById(R.id.axure_base_top_leftbtn);
		// Consumes touches on this layout so its parent does not take the gestures; see onTouch.
		act_photo_ll.setOnTouchListener(this);
		
		//点击选择时间
		month.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				final View timepickerview = inflater.inflate(R.layout.timepicker,
						null);
				ScreenInfo screenInfo = new ScreenInfo(PhotoActivity.this);
				wheelMain = new WheelMain(timepickerview);
				wheelMain.screenheight = screenInfo.getHeight();
				
				// Starts the picker from currentYear, currentMonth and the shared calendar's day.
				// The local calendar below shadows the field, so if the string is not a valid date
				// the picker opens at the current time.
				String time = currentYear+"-"+(currentMonth)+"-"+calendar.get(Calendar.DATE);
				Calendar calendar = Calendar.getInstance();
				if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
					try {
						calendar.setTime(dateFormat.parse(time));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DATE);
				
				// 初始化时间选择器
				wheelMain.initDateTimePicker(year, month, day);
				AlertDialog.Builder build = new AlertDialog.Builder(PhotoActivity.this);
				build.setTitle("选择时间").setView(timepickerview)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The picker's year and month go through setTime, which selects
								// the first day of that month.
								setTime(Integer.valueOf(wheelMain.getYear()), Integer.valueOf(wheelMain.getMonth()));
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});
				build.show();
			}
		
		

	});
		//转到图片的详情
		iv_act_photo_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isBack=true;
				Intent intent=new Intent(PhotoActivity.this,PhotoDetailActivity.class);
				// Details open only for a date already in hashMap. Online, the cached NewsBean
				// itself is passed. Offline, the image list stored under "tupianImage" for
				// dateline is passed under the same key, and nothing is put when that store is
				// empty.
				NewsBean newsBean = hashMap.get(dateline);
				if (newsBean != null) {
					Bundle bundle=new Bundle();
					if (!isConnected) {
						bundle.putSerializable("newsBean", newsBean);
					}else{
						HashMap<String, ArrayList<NewImagesBean>> mapImage = (HashMap<String, ArrayList<NewImagesBean>>) Utils.read(mContext,
								"tupianImage");
						if (mapImage != null && mapImage.size() > 0) {
							newImagesSingleBean = mapImage.get(dateline);
							bundle.putSerializable("newsBean", (Serializable) newImagesSingleBean);
						}
					}
					intent.putExtra("title", newsBean.getTitle());
					intent.putExtra("link", newsBean.getLink());
					intent.putExtra("isConnected", isConnected);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}
		
	boolean isBack=false;
	@Override
	protected void setListener() {
		axure_base_top_leftbtn.setOnClickListener(clickListener);	
		
	}
	
	/**
	 * Position whose day was last loaded; it starts at -1 so the first selection always loads.
	 * toShowIndex is the latest selected position, written on the main thread and read by the
	 * delay threads.
	 */
	private int showingIndex=-1;
	private int toShowIndex = 0;
	
	
	private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The top-left button opens the inherited left sliding menu.
			slidingMenu.openLeft();
		}
	};


	protected void DialogShow1() {
		// A dialog that is already showing is dismissed first, then shown again.
		if (mDialog.isShowing()) {
			DialogCancle1();
		}
		mDialog.show();		
		
	}

	protected void DialogCancle1() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}	
	/**
	 * Created with the activity on the main thread. callBack posts here from the HTTP thread, and
	 * responseResult carries the parsed reply between the two.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0://详细数据(某一天)
				// Only the first record is used. It is cached under the dateline current when the
				// reply is handled, and only if that key is absent. Its images are added to the
				// "tupianImage" store, which is read, extended and written back whole.
				listPhone = responseResult.getResult().record;
				if (listPhone != null && listPhone.size() > 0) {
					NewsBean newsBean = listPhone.get(0);
					if (newsBean != null && !hashMap.containsKey(dateline)) {
						hashMap.put(dateline, newsBean);
						
						int size = listPhone.size();
						System.out.println("sizi:" + size);
						
						HashMap<String, ArrayList<NewImagesBean>> mapImage = (HashMap<String, ArrayList<NewImagesBean>>) Utils.read(mContext,
								"tupianImage");
						if (mapImage != null) {
							if (!mapImage.containsKey(dateline))
								mapImage.put(dateline, listPhone.get(0).getImages());
						} else {
							mapImage = new HashMap<String, ArrayList<NewImagesBean>>();
							if (!mapImage.containsKey(dateline))
								mapImage.put(dateline, listPhone.get(0).getImages());
						}
						Utils.write(mContext, "tupian", hashMap);
						Utils.write(mContext, "tupianImage", mapImage);

					}
						// The reply is shown even when the date was already cached, and the
						// gallery is then reselected at currentPosition.
						setView(listPhone.get(0));
					loadCount++;
					act_photo_ge.setSelection(currentPosition);
				}else{
					showToast("没有数据");
					}
				DialogCancle1();
			
				break;
			case 1:
				DialogCancle1();
				break;
			// -1 comes from nullResult, when the request produced no result.
			case -1:
				DialogCancle1();
				showToast("获取数据失败");
				break;
				
			default:
				break;
			}
			
		}
	};
	
	
	HttpCallBack callBack=new HttpCallBack(){

		@Override
		public void success(HttpResultBean result,int callBackID) {
			super.success(result, callBackID);
			switch (callBackID) {
			case 0:
				// Parsing happens on the HTTP thread; only the handler touches views.
				responseResult = JSON.parseObject(result.getString(),
						NewsResponseResult.class);
				System.out.println("详情:"+result.getString());
				handler.sendEmptyMessage(0);
				break;
			default :
				break;
			}
			
		
		}

		@Override
		public void nullResult(int callBackID) {
			super.nullResult(callBackID);
			handler.sendEmptyMessage(-1);
		
		}
	};


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Down, move and up each ask the parent not to intercept. Returning true consumes every
		// event on this layout, including cancel.
		if(event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP ){  
            // 禁止父控件拦截触摸事件
            v.getParent().requestDisallowInterceptTouchEvent(true); 
        }  
		return true;
	}
	
}
