/*
 * Drives a news screen with two tabs, one loading a local feed (channel "shanghai") filtered by
 * the comma-separated county codes, one loading a hot feed (channel "shouye"). Requests run on
 * HttpThread subclasses whose shared callBack parses the reply into a field and posts an id to the
 * main-thread handler, which fills the list adapters and caches the first page through
 * Utils.write. The local tab chains two requests: id 0 fetches the pinned items into
 * listViewPageNews, then id 5 fetches the list items. A location callback builds county and starts
 * a weather chain: id 2 reads the air index, then id 3 reads per-area temperatures as XML.
 * Pull-to-refresh, tab switches, onResume and onRestart all reuse getData and getData5, with flags
 * telling the list setters whether to rebuild or append.
 */
package com.dorvalio.project.module.news.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dorvalio.base.AppManager;
import com.dorvalio.base.BaseTopBottomActivity;
import com.dorvalio.frame.http.HttpCallBack;
import com.dorvalio.frame.http.bean.HttpResultBean;
import com.dorvalio.frame.http.thread.HttpGetMethodThread;
import com.dorvalio.frame.http.thread.HttpPostJsonThread;
import com.dorvalio.frame.http.thread.HttpThread;
import com.dorvalio.project.common.Constants;
import com.dorvalio.project.httpinterface.HttpInterface;
import com.dorvalio.project.module.R;
import com.dorvalio.project.module.news.adapter.NewsAdapter;
import com.dorvalio.project.module.news.adapter.NewsHotAdapter;
import com.dorvalio.project.module.news.bean.NewsBean;
import com.dorvalio.project.module.news.bean.NewsResponseResult;
import com.dorvalio.project.module.news.bean.TemperatureBean;
import com.dorvalio.project.module.news.bean.WeatherBean;
import com.dorvalio.project.module.news.bean.WeatherResultBean;
import com.dorvalio.project.module.vote.view.ChildViewPager;
import com.dorvalio.project.utils.CnTo;
import com.dorvalio.project.utils.DensityUtil;
import com.dorvalio.project.utils.GloableData;
import com.dorvalio.project.utils.MoveBg;
import com.dorvalio.project.utils.Preferences;
import com.dorvalio.project.utils.ProgressDialogUtil;
import com.dorvalio.project.utils.Utils;
import com.dorvalio.project.view.AlwaysMarqueeTextView;
import com.dorvalio.project.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ScheduledExecutorService;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the pull-down and pull-up listener of its own PullToRefreshView; setListener1 registers
 * it for both.
 */
@SuppressLint("HandlerLeak")
public class NewsActivity extends BaseTopBottomActivity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private RadioGroup act_news_rg_top;
	
	private LinearLayout act_news_rl_topSelect;
	ListView act_news_lv; //新闻列表视图
	Context mContext; // 上下文
	PullToRefreshView mPullToRefreshView; // 主要控制上拉刷新布局视图
	GestureDetector mGestureDetector;

	private RadioButton act_news_rb_top1;
	private RadioButton act_news_rb_top2;
	
	private FrameLayout act_news_fl_fuceng;
	
	int currentPage = 0; // 当前执行任务的页数
	int perPageCount = 0;
	boolean paging = true; // 是否分页
	int oldPostion = 0;
	Button axure_base_top_leftbtn; // 顶部左边按钮
	private TextView axure_base_top_title; // 顶部中间标题
	private TextView title;
	public int margin = 10;
	public ScheduledExecutorService scheduledExecutorService;
	
	/**
	 * Selects the request branch in getData and the list branch in setListData; checkedListener
	 * keeps it in step with the checked tab.
	 */
	String channel; //新闻渠道id
	/**
	 * Comma-separated numeric codes such as "5,12", sent with the local-feed requests; rebuilt
	 * from preferences and extended by the location callback.
	 */
	String county;
	
	private int oldPosition = 0; // 列表视图重新加载数据后要跳到指定的位置
	
	private NewsAdapter adapter; // 新闻适配器
	private NewsHotAdapter adapterHot; // 热点新闻适配器
	
	boolean isHeaderRefresh = false; // 是否是刷新操作
	boolean isOnReStart = false; //是否onRestart触发数据上拉操作
	boolean isOnResume = false; // 是否onResume触发数据上拉操作
	
	public int verticalMinDistance = 20;
	public int minVelocity = 0;
	boolean isOpen = false;

	boolean isInit = true;
	
	String state = ""; // 网络状态
	
	int countHot = 10; //	热点新闻每页显示数据条数
	int countLocation = 10; // 需闻请求参数一次请求多少条数据 
	String latitude = "",longitude = "";
	
	String city = "";
	String district = "";

	String cityPinyin = "";
	
	int currentPage1 = 1; //需闻当前页码
	int currentPage2 = 1; //热点新闻当前页码

	String fuceng = "";
	private int[] imageResIDs;
	private ArrayList<ImageView> images;
	private ChildViewPager mViewPager;
	/**
	 * True for a pull-down and false for a pull-up; picks which refresh indicator to close and
	 * forces the adapter to be rebuilt rather than appended to.
	 */
	private boolean isflush;
	private int currentItem;
	/**
	 * Passed only with the request for pinned items (callback id 0), not with the list request in
	 * getData5.
	 */
	String top = "1";	//请求参数
	String wendu = "";
	String kongqizhiliang = "";
	
	/**
	 * listViewPageNews holds the local tab's pinned items and listNewsBean its list items;
	 * listHotViewPageNews and listHotNewsBean are the hot tab's first three items and the rest,
	 * split from listSumNewsBean.
	 */
	ArrayList<NewsBean> listViewPageNews,listHotViewPageNews,listNewsBean,listCurrentViewPageNews,listSumNewsBean;
	/**
	 * Written on the request thread in callBack and read by the handler once the matching message
	 * arrives, so each reply must be consumed before the next one overwrites it.
	 */
	private NewsResponseResult newsResponseResult;
	ArrayList<TemperatureBean> listTemperature;
	WeatherResultBean weatherResultBean;
	WeatherBean weatherBean;
	String method;
	private View banner_news;
	ArrayList<NewsBean> listHotNewsBean;

	AlwaysMarqueeTextView act_news_tv_temperature;
	ImageView act_news_iv_baobao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		
		MobclickAgent.openActivityDurationTrack(false);
		
		// The listener builds county and triggers the weather requests once a city is known;
		// requestLocation runs only if the client reports it started.
		mLocationClient.registerLocationListener(new MyLocationListenner());
		mLocationClient.start();
		if (mLocationClient != null && mLocationClient.isStarted())
			mLocationClient.requestLocation();
		
		// Created before the views are bound so the list setters and the handler never meet null
		// lists on the first reply.
		listSumNewsBean = new ArrayList<NewsBean>();
		listViewPageNews = new ArrayList<NewsBean>();
		listHotViewPageNews = new ArrayList<NewsBean>();
		listNewsBean = new ArrayList<NewsBean>();
		listHotNewsBean = new ArrayList<NewsBean>();
		listCurrentViewPageNews = new ArrayList<NewsBean>();
		
		// Set before findViews1 because the listeners wired there lead to getData, which reads
		// method, channel and county.
		method = "getContentList";
		channel = "shanghai";
		county = "";
		// 取数据
		
		String location = Preferences.getPrefer(getBaseContext()).getString("location","");
		String tempLocation = Preferences.getPrefer(getBaseContext()).getString("tempLocation","");
		
		// Runs only when the stored location changed since the last run. Example: "05,12" splits
		// into "05" and "12"; "05" parses to 5, which is below 10, so substring(1,2) keeps "5",
		// and "12" is kept whole, giving "5,12,".
		if(!location.equals("") && !location.equals(tempLocation)){
			county = "";
			String[] items = location.split(",");
			for(int i=0;i<items.length;i++){
				if(Integer.valueOf(items[i])<10){
					county += items[i].substring(1,2)+",";
				}else{
					county += items[i]+",";
				}
			}
			// Drops the trailing comma left by the loop; the result is saved as tempLocation so
			// the same location is not rebuilt on the next launch.
			county = county.substring(0,county.length()-1);
			Preferences.getPrefer(getBaseContext()).putString("tempLocation",county);
		}
		
		/**
		 *  设置每页显示条数，设置分页为true
		 */
		perPageCount = 10;
		paging = true;		
		
		doSetTop(); // 沉浸式
		findViews1();
		// Cached network type; the handler compares it to "2G/3G" to decide whether caching needs
		// the isOpen preference.
		state = GloableData.CheckNetworkState(NewsActivity.this);
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Binds every view, sizes the sliding tab banner, shows the first-run overlay and finally
	 * wires the listeners, which need the views to exist.
	 */
	private void find() {
		mContext = this;
		// 取启动应用需要显示首页的标识位
		fuceng = Preferences.getPrefer(mContext).getString("shouye", "");

		// 以下为初始化并查找各个控件资源标识
		
		act_news_rg_top = (RadioGroup) findViewById(R.id.act_news_rg_top);
		act_news_lv = (ListView) findViewById(R.id.act_news_lv);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.news_pull_refresh_view);
		act_news_rl_topSelect = (LinearLayout) findViewById(R.id.act_news_rl_topSelect);
		act_news_rb_top2 = (RadioButton) findViewById(R.id.act_news_rb_top2);
		banner_news = (View) findViewById(R.id.banner_news);
		act_news_rb_top1 = (RadioButton) findViewById(R.id.act_news_rb_top1);
		act_news_rb_top1.setText(Utils.getDate());
		
		// The banner spans half the width left after both side margins. Example: screenW 1080 and
		// dip2px returning 30 for margin 10 gives (1080 - 60) / 2 = 510 pixels, so moving it by
		// its width lands on the second tab.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner_news.getLayoutParams();
		params.width = (DensityUtil.screenW-DensityUtil.dip2px(NewsActivity.this,margin)*2)/2;
		params.setMargins(DensityUtil.dip2px(NewsActivity.this,margin), 0, DensityUtil.dip2px(NewsActivity.this,margin), 0);
		banner_news.setLayoutParams(params);

		axure_base_top_leftbtn = (Button) findViewById(R.id.axure_base_top_leftbtn);
		axure_base_top_leftbtn.setBackgroundResource(R.drawable.button_back_news);
		axure_base_top_title = (TextView) findViewById(R.id.axure_base_top_title);
		axure_base_top_title.setText(getString(R.string.menu_text_news1));
		
		act_news_iv_baobao = (ImageView) findViewById(R.id.act_news_iv_baobao);
		act_news_tv_temperature = (AlwaysMarqueeTextView) findViewById(R.id.act_news_tv_temperature);
		
		// 标题
		title = (TextView) findViewById(R.id.title);
		act_news_fl_fuceng = (FrameLayout) findViewById(R.id.act_news_fl_fuceng);

		// An empty "shouye" preference means the overlay was never dismissed; fuCengClickListener
		// writes a value so it stays hidden afterwards.
		if (fuceng.equals(""))
			act_news_fl_fuceng.setVisibility(View.VISIBLE);

		// 为页面中各个控件添加监听
		setListener1();

	}

	// 页面resume时触发
	@Override
	protected void onResume() {
		Constants.PAGE = "news";
		
		
		// Re-reads the saved location on every resume, so changes made on another screen reach
		// county before the reload below.
		String location = share.getString("location", "");
		// Same zero-padding rule as in onCreate: "05,12" becomes "5,12", but here the result is
		// not written back.
		if(!location.equals("")){
			county = "";
			String[] items = location.split(",");
			for(int i=0;i<items.length;i++){
				if(Integer.valueOf(items[i])<10){
					county += items[i].substring(1,2)+",";
				}else{
					county += items[i]+",";
				}
			}
			county = county.substring(0,county.length()-1);
			
			currentPage1 = 1;
			// Makes setListDataLocation build a new adapter instead of appending the reloaded page
			// one; onFooterRefresh clears the flag.
			isOnResume = true;
			if(channel.equals("shanghai")){
				getData(currentPage1, perPageCount, true); // 请求需闻数据
			}
		}
			
		
		// Restores the checked tab and moves the banner to match channel, with startLeft recording
		// which slot it now occupies.
		if(channel.equals("shanghai")){
			startLeft = 0; // 初始位置x
			act_news_rb_top1.setChecked(true);
			MoveBg.moveFrontBg(banner_news, startLeft, 0, 0, 0);
		}else if(channel.equals("shouye")){
			act_news_rb_top2.setChecked(true);
			startLeft = 1; // 初始位置x
			MoveBg.moveFrontBg(banner_news, startLeft, banner_news.getWidth(), 0, 0);
		}
		
		super.onResume();
		MobclickAgent.onPageStart("NewsActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewsActivity"); // 保证 onPageEnd 在 MobclickAgent.onPause 之前调用
		MobclickAgent.onPause(this);
	}

	/**
	 * 设置主界面各控件，并添加对应的监听
	 */
	protected void findViews1() {
		find();
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void findViews() {
	}

	/**
	 * 设置所有控件添加监听
	 */
	protected void setListener1() {
		// The tab listener must be registered before rb_top1 is checked below so the check can
		// reach checkedListener.
		act_news_rg_top.setOnCheckedChangeListener(checkedListener);
		
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		act_news_rb_top1.setChecked(true);
		
		axure_base_top_leftbtn.setOnClickListener(clickListener);
		act_news_fl_fuceng.setOnClickListener(fuCengClickListener);
		
	}

	// 请求网络获取数据
	private void getData(int currentPage, int perPageCount, boolean paging) {

		if(!Utils.isConnected(this)){
			showToast("网络不给力，请重试");
		}else{
			// The hot tab makes one request (id 4); the local tab first requests pinned items with
			// top (id 0), and the handler then calls getData5 for the list.
			if (channel.equals("shouye")) {
				
				ProgressDialogUtil.showProgressDialog(mContext);
				// 请求热点新闻数据接口
				HttpThread thread = new HttpPostJsonThread(
						HttpInterface.getContentList(method, channel, currentPage, perPageCount,
								true), callBack, 4);
				thread.start();
			} else if (channel.equals("shanghai")) {
				
				// The dialog is closed only when message 4, 5 or -1 reaches the handler.
				ProgressDialogUtil.showProgressDialog(mContext);
				// 请求需闻置顶数据接口
				HttpThread thread = new HttpPostJsonThread(
						HttpInterface.getContentList(method, channel, county,top,currentPage, perPageCount,
								true), callBack, 0);
				thread.start();
			}
		}
	}
	
	// 请求网络获取数据
	private void getData5(int currentPage, int perPageCount, boolean paging) {
		// Fetches a page of the local list without top (id 5); called after the pinned items
		// arrive and directly for pull-up, so paging never re-requests the pinned items.
		if(!Utils.isConnected(this)){
			showToast("网络不给力，请重试");
		}else{
			ProgressDialogUtil.showProgressDialog(mContext);
			HttpThread thread = new HttpPostJsonThread(
					HttpInterface.getContentList(method, channel, county,currentPage, perPageCount,true), callBack, 5);
			thread.start();
		}
	}

	/**
	 * 获取天气信息
	 */
	private void getWeather() {
		// Removes only the last character when "市" appears anywhere in city, then derives
		// cityPinyin, which the later temperature request and setWeatherData use.
		if (city != null) {
			if(city.contains("市")){
				city = city.substring(0,city.length()-1);
			}
			cityPinyin = CnTo.run(city);
			HttpThread threadTianqi = new HttpPostJsonThread(HttpInterface.getTianqi(city),callBack, 2);
			threadTianqi.start();
		}
		// Strips "区" and "县" so district can be compared to the centername attributes returned by
		// the temperature request that follows.
		if(district != null){
			district = district.replace("区", "");
			district = district.replace("县", "");
		}
	}
	
	/**
	 * 以xml格式获取所有温度信息
	 * @param xmlStr
	 * @throws DocumentException
	 */
	@SuppressWarnings("rawtypes")
	private void getListTemperature(String xmlStr) throws DocumentException {
		// Replaced with a fresh list before parsing, so a parse failure leaves it empty or holding
		// the records read so far.
		listTemperature = new ArrayList<TemperatureBean>();

        Document doc = DocumentHelper.parseText(xmlStr);
        Element rootElt = doc.getRootElement(); // 获取根节点
       
        // Each child of the root element becomes one TemperatureBean built from its centername,
        // tem1, tem2 and stateDetailed attributes.
        for (Iterator iter = rootElt.elementIterator(); iter.hasNext();) {
        	Element recordEle = (Element) iter.next();
            
            TemperatureBean temperature = new TemperatureBean();
            temperature.setCentername(recordEle.attributeValue("centername"));
            temperature.setTem1(recordEle.attributeValue("tem1"));
            temperature.setTem2(recordEle.attributeValue("tem2"));
            temperature.setWindState(recordEle.attributeValue("stateDetailed"));

            listTemperature.add(temperature);
        }
        
	}

	/**
	 * 填充需闻数据并进行分页显示
	 */
	public void setListDataLocation(ArrayList<NewsBean> listNewsBean,ArrayList<NewsBean> listViewPageBean) {
		// Closes the indicator matching the gesture that started the load; a pull-up, onResume or
		// onRestart all close the footer one.
		if(isflush)
			mPullToRefreshView.onHeaderRefreshComplete(); // 刷新列表视图
		else
			mPullToRefreshView.onFooterRefreshComplete(); 

		// A pull-down, onRestart or onResume reload replaces the whole adapter with page one; a
		// pull-up appends the new page through addMoreNews.
		if (adapter == null || isflush || isOnReStart || isOnResume) { // 适配去不存在就新建一个
			
			adapter = new NewsAdapter(mContext,listViewPageBean, listNewsBean);
			act_news_lv.setAdapter(adapter); // 将适配器设置到列表视图中
			// Scrolls so that the last ten rows end the visible range; with 25 rows the selection
			// is row 15.
			act_news_lv.setSelection(adapter.getCount()-10); // 将滚动焦点定位到重新加载的前一条数据位置
		} else { // 若适配器已存在，触发适配器的刷新方法
			adapter.addMoreNews(listNewsBean);
			adapter.notifyDataSetChanged();
			act_news_lv.setSelection(adapter.getCount()-10); // 将滚动焦点定位到重新加载的前一条数据位置
		}
	}
	
	/**
	 * 填充热点新闻并进行分页显示
	 */
	public void setListData(ArrayList<NewsBean> listSumNewsBean) {
		// For the local channel the argument is not used: the adapter is built from the
		// listViewPageNews and listNewsBean fields.
		if(channel.equals("shanghai")){
			
			if(isflush)
				mPullToRefreshView.onHeaderRefreshComplete(); // 刷新列表视图
			else
				mPullToRefreshView.onFooterRefreshComplete(); 

			if (adapter == null || isflush || isOnReStart) { // 适配去不存在就新建一个
				
				adapter = new NewsAdapter(mContext,listViewPageNews, listNewsBean);
				act_news_lv.setAdapter(adapter); // 将适配器设置到列表视图中
				act_news_lv.setSelection(adapter.getCount()-10); // 将滚动焦点定位到重新加载的前一条数据位置
			} else { // 若适配器已存在，触发适配器的刷新方法
				adapter.notifyDataSetChanged();
				act_news_lv.setSelection(adapter.getCount()-10); // 将滚动焦点定位到重新加载的前一条数据位置
			}
		}else if(channel.equals("shouye")){
			
			// A pull-down starts the hot lists afresh so the new page one is split again from
			// scratch.
			if(isHeaderRefresh){
				listHotViewPageNews.clear();
				listHotNewsBean.clear();
			}
			
			if(isflush)
				mPullToRefreshView.onHeaderRefreshComplete(); // 刷新列表视图
			else
				mPullToRefreshView.onFooterRefreshComplete(); 
			
			// Rebuild path: the page is split so the first three items fill listHotViewPageNews
			// and the rest go to listHotNewsBean; ten items give 3 and 7.
			if (adapterHot == null || isflush || isOnReStart) { // 适配去不存在就新建一个
				
				if(listSumNewsBean != null && listSumNewsBean.size()>0){
					
					int size = listSumNewsBean.size();
					listHotViewPageNews.clear();
					listHotNewsBean.clear();
					for(int i=0;i<size;i++){
						if(listHotViewPageNews.size()<3){
							listHotViewPageNews.add(listSumNewsBean.get(i));
						}else{
							listHotNewsBean.add(listSumNewsBean.get(i));
						}
					}
				}
				
				adapterHot = new NewsHotAdapter(mContext,listHotViewPageNews, listHotNewsBean);
				act_news_lv.setAdapter(adapterHot); // 将适配器设置到列表视图中
				act_news_lv.setSelection(adapterHot.getCount()-10); // 将滚动焦点定位到重新加载的前一条数据位置
			} else { // 若适配器已存在，触发适配器的刷新方法
				// Append path: once the header list already holds three items, every item of a
				// later page goes to listHotNewsBean.
				if(listSumNewsBean != null && listSumNewsBean.size()>0){
					int size = listSumNewsBean.size();
					for(int i=0;i<size;i++){
						if(listHotViewPageNews.size()<3){
							listHotViewPageNews.add(listSumNewsBean.get(i));
						}else{
							listHotNewsBean.add(listSumNewsBean.get(i));
						}
					}
				}
				adapterHot.notifyDataSetChanged();
				act_news_lv.setSelection(adapterHot.getCount()-10); // 将滚动焦点定位到重新加载的前一条数据位置
			}
		}
		
	}

	/**
	 * 新建类以实现请求回调，该回调方法在执行网络操作是后台新建线程运行，success方法运行是新建子线程的,不能操作主线程，不能更新ui
	 */
	HttpCallBack callBack = new HttpCallBack() {
		// 获取数据失败时回调方法
		@Override
		public void nullResult(int callBackID) {
			// Any failed request, news or weather, reaches the handler as message -1.
			super.nullResult(callBackID);
			handler.sendEmptyMessage(-1);
		}

		/** 以下为成功后回调方法 */
		@Override
		public void success(HttpResultBean result, int callBackID) {
			// Runs on the request thread, so each branch only parses into a field and posts the
			// callback id; all view work happens in the handler.
			super.success(result, callBackID);
			JSONObject jsonObj = null;
			switch (callBackID) {
			case 0:
				newsResponseResult = JSON.parseObject(result.getString(),NewsResponseResult.class);
				handler.sendEmptyMessage(0);
				break;
			case 5:
				newsResponseResult = JSON.parseObject(result.getString(),NewsResponseResult.class);
				handler.sendEmptyMessage(5);
				break;
			case 4:
				newsResponseResult = JSON.parseObject(result.getString(),NewsResponseResult.class);
				handler.sendEmptyMessage(4);
				break;
			case 2: // 请求城市天气情况
				try {
					jsonObj = new JSONObject(result.getString());
					String resultStr = jsonObj.optString("result");
					// Weather is used only when the reply's "result" field is present, not empty
					// and not the text "null"; otherwise nothing is posted.
					if (resultStr != null && !"".equals(resultStr)
							&& !"null".equals(resultStr)) {

						weatherResultBean = JSON.parseObject(result.getString(),
								WeatherResultBean.class);
						handler.sendEmptyMessage(2); // 回调成功通知对应步骤执行
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3: // 解析各区温度信息
				// Parses on the request thread; on a DocumentException -1 is posted, and 3 is
				// still posted after it.
				try {
					getListTemperature(result.getString());
				} catch (DocumentException e) {
					handler.sendEmptyMessage(-1);
					e.printStackTrace();
				}
				handler.sendEmptyMessage(3); // 回调成功通知对应步骤执行
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 定义handler接收回调传递过来的消息，根据回调成功传递过来的标志来指定不同的方法
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Stores the pinned items and chains the list request for the same page, keeping
				// both parts of the local tab in one load.
				listViewPageNews = newsResponseResult.getResult().getRecord();
				getData5(currentPage1, 10, true); // 请求需闻列表数据
				break;
			case 1:
		        mViewPager.setCurrentItem(currentItem);
				break;
			case 2: // 打开城市天气情况回调成功后执行
				// The air index is applied only when the reply held a result object, but the
				// temperature request below is sent either way.
				weatherBean = weatherResultBean.getResult();
				
				if(weatherBean != null){
					setData();
				}
				
				/**
				 * 请求所在市各区温度信息
				 */
				HttpThread threadTemperature = new HttpGetMethodThread(HttpInterface.getTemperature(cityPinyin),callBack, 3);
				threadTemperature.start();
				break;
			case 3: // 打开各区天气情况
				if(listTemperature != null && listTemperature.size()>0){
					
					setWeatherData();
				}
				break;
				
			case 4:
				
				ProgressDialogUtil.closeProgressDialog();
				Toast.makeText(mContext, "获取数据成功",Toast.LENGTH_SHORT).show();
				
				// Splits, shows and, on a pull-down, caches the hot feed; on 2G/3G caching also
				// needs the isOpen preference to be true.
				listSumNewsBean = newsResponseResult.getResult().getRecord(); // 获取表结构数据
				
				setListData(listSumNewsBean);// 填充数据
				if (state.equals("2G/3G")) {
					isOpen = Preferences.getPrefer(mContext).getBoolean("isOpen", false);
					if (isOpen) {
						if (isHeaderRefresh) {
							saveDataDB(listHotNewsBean);
						}
					} 
				} else {
					if (isHeaderRefresh) {
						saveDataDB(listHotNewsBean);
					}
				}
				break;
			case 5:
				ProgressDialogUtil.closeProgressDialog();
				Toast.makeText(mContext, "获取数据成功",Toast.LENGTH_SHORT).show();
				// Same caching rule as message 4; both the list and the pinned items are saved so
				// a later tab switch can show them without a request.
				listNewsBean = newsResponseResult.getResult().getRecord(); // 获取表结构数据
				setListDataLocation(listNewsBean, listViewPageNews);// 填充数据
				
				if (state.equals("2G/3G")) {
					isOpen = Preferences.getPrefer(mContext).getBoolean("isOpen", false);
					if (isOpen) {
						if (isHeaderRefresh) {
							saveDataDB(listNewsBean);
							saveDataViewPageDB(listViewPageNews);
						}
					} 
				} else {
					if (isHeaderRefresh) {
						saveDataDB(listNewsBean);
						saveDataViewPageDB(listViewPageNews);
					}
				}
				break;
			// Closes the dialog and whichever refresh indicator isflush points to, so a failed
			// load does not leave the list stuck refreshing.
			case -1:
				ProgressDialogUtil.closeProgressDialog();
				if(isflush)
					mPullToRefreshView.onHeaderRefreshComplete(); // 刷新列表视图
				else
					mPullToRefreshView.onFooterRefreshComplete(); 
				
				Toast.makeText(mContext, "获取数据失败",Toast.LENGTH_SHORT).show();

				break;
			}
		}

		// Replaces the cache under the current channel's key with the given page; an empty or null
		// page leaves the cache as it was. Resets isHeaderRefresh so only one save follows each
		// pull-down.
		public void saveDataDB(ArrayList<NewsBean> listNewsBean) {
			if(listNewsBean!=null && listNewsBean.size()>0){
				if(channel.equals("shanghai")){
					ArrayList<NewsBean> list = (ArrayList<NewsBean>) Utils.read(mContext, "shanghai");
					if (list != null) {
						list.clear();
						list.addAll(listNewsBean);
						Utils.write(getBaseContext(), "shanghai", list);
					} else {
						Utils.write(getBaseContext(), "shanghai", listNewsBean);
					}
				}else{
					ArrayList<NewsBean> list = (ArrayList<NewsBean>) Utils.read(mContext, "shouye");
					if (list != null) {
						list.clear();
						list.addAll(listNewsBean);
						Utils.write(getBaseContext(), "shouye", list);
					} else {
						Utils.write(getBaseContext(), "shouye", listNewsBean);
					}
				}
				
			}
			isHeaderRefresh = false;
		}
		
		// Keeps the pinned items under their own key, read back by checkedListener together with
		// the "shanghai" cache.
		public void saveDataViewPageDB(ArrayList<NewsBean> listNewsBean) {
			if(listNewsBean!=null && listNewsBean.size()>0){
				
				ArrayList<NewsBean> list = (ArrayList<NewsBean>) Utils.read(mContext, "shanghaitop");
				if (list != null) {
					list.clear();
					list.addAll(listNewsBean);
					Utils.write(getBaseContext(), "shanghaitop", list);
				} else {
					Utils.write(getBaseContext(), "shanghaitop", listNewsBean);
				}

			}
			isHeaderRefresh = false;
		}
		
		// Picks the entry whose centername equals the stripped district and shows its range and
		// weather icon with the air-quality text.
		public void setWeatherData() {
			
			if(listTemperature != null && listTemperature.size()>0){

				TemperatureBean tempertaureBean = null;
				
				// A match breaks out at once; while none is found and cityPinyin is "shanghai",
				// entry 2 is chosen, and a later exact match still replaces it.
				for(int i=0;i<listTemperature.size();i++){
					if(listTemperature.get(i).getCentername().equals(district)){
						tempertaureBean = listTemperature.get(i);
						break;
					}else if(cityPinyin.equals("shanghai")){
						tempertaureBean = listTemperature.get(2);
					}
				}
				
				// 没有匹配到所在区的温度信息
				if(tempertaureBean == null){
					return;
				}
				
				// Shown as low to high: tem2 "18" and tem1 "25" give "18℃~25℃".
				wendu = tempertaureBean.getTem2()+"℃~"+tempertaureBean.getTem1()+"℃";
				
				String weather = tempertaureBean.getWindState();
				
				if(weather!=null && !weather.equals("")){
					// The first entry of GloableData.weathers contained in the weather text
					// selects the icon at the same index in weathersIconID.
					for(int i=0;i<GloableData.weathers.length;i++){
						if(weather.contains(GloableData.weathers[i])){
							Drawable drawable = getResources().getDrawable(GloableData.weathersIconID[i]);
							// 提供的4个数字分别为：左、上、右、下的图片大小，等于零就显示最小的图片
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

							act_news_tv_temperature.setCompoundDrawables(drawable, null, null, null); 
							break;
						}
					}
				}
				
				if(weather!=null && weather.contains("转")){
					String temp = weather.substring(weather.indexOf("转"),weather.length());
				}
				
				act_news_tv_temperature.setText(wendu+" "+ kongqizhiliang);
			}
			
		}
		
	};

	/**
	 * Maps the air index to one background per band, 0-50 up to 301-500; values outside 0-500
	 * leave the background unchanged.
	 */
	public void setData() {
		
		int aqi = weatherBean.getApi();
		if(aqi>=0 && aqi<=50){
			act_news_iv_baobao.setBackgroundResource(R.drawable.you_bg);
		}else if(aqi>=51 && aqi<=100){
			act_news_iv_baobao.setBackgroundResource(R.drawable.liang_bg);
		}else if(aqi>=101 && aqi<=150){
			act_news_iv_baobao.setBackgroundResource(R.drawable.qingduwuran_bg);
		}else if(aqi>=151 && aqi<=200){
			act_news_iv_baobao.setBackgroundResource(R.drawable.zhongduwuran_bg);
		}else if(aqi>=201 && aqi<=300){
			act_news_iv_baobao.setBackgroundResource(R.drawable.chongduwuran_bg);
		}else if(aqi>=301 && aqi<=500){
			act_news_iv_baobao.setBackgroundResource(R.drawable.yanzhongwuran_bg);
		}
		
		// Number followed by the quality text, later appended to the temperature range in
		// setWeatherData.
		kongqizhiliang = String.valueOf(weatherBean.getApi())+weatherBean.getQuality();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	private class ScrollTask implements Runnable {
        @Override
        public void run() {
            // Wraps to the first item after the last: with 3 images, item 2 advances to 0; the
            // view change is posted to the handler as message 1.
            currentItem = (currentItem + 1) % images.size();
            handler.sendEmptyMessage(1);
        }
    }
	
	/**
	 * 上拉加载更多操作
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		
		// The network type is checked again here; an empty or null type ends the gesture without a
		// request.
		state = GloableData.CheckNetworkState(this);
		if(state==null || state.equals("")){
			showToast("网络无法连接，请重试");
			mPullToRefreshView.onFooterRefreshComplete();
		}else{
			
			// Clearing all three flags makes the list setters append instead of rebuilding.
			isflush = false;
			isHeaderRefresh = false;
			isOnReStart = isOnResume = false; // 加载更多是追加到列表后面
			
			if(act_news_rb_top2.isChecked()){
				if(adapterHot!=null)
					oldPosition = adapterHot.getCount();
				// Page numbers are kept per tab, so paging one tab does not move the other.
				currentPage2 = currentPage2+1; // 将当前的页数增一然后去服务器取数据
				getData(currentPage2, 10, true); // 请求热点新闻接口
			}
			
			if(act_news_rb_top1.isChecked()){
				if(adapter!=null)
					oldPosition = adapter.getCount();
				currentPage1 = currentPage1+1; // 将当前的页数增一然后去服务器取数据
				// Goes straight to the list request, skipping the pinned items already shown.
				getData5(currentPage1, 10, true); // 请求需闻接口
			}
			
			
		}
	}
	
	/**
	 * 下拉刷新数据操作
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		
		// Same network check as pull-up, closing the header indicator on failure.
		state = GloableData.CheckNetworkState(this);
		if(state==null || state.equals("")){
			showToast("网络无法连接，请重试");
			mPullToRefreshView.onHeaderRefreshComplete();
		}else{

			// isHeaderRefresh makes the handler cache the reloaded page one; isflush makes the
			// setters rebuild the adapter.
			isflush = true;
			isOnReStart = false;
			// 下拉刷新数据重新将页码置为1， 执行刷新操作
			isHeaderRefresh = true;
			
			// The checked tab decides which page counter resets; getData then follows channel to
			// pick the request.
			if(act_news_rb_top1.isChecked()){
				currentPage1 = 1;
				getData(currentPage1, 10, true); // 请求需闻接口
			}
			if(act_news_rb_top2.isChecked()){
				currentPage2 = 1;
				getData(currentPage2, 10, true); // 请求热点新闻接口
			}
		}
	}

	/**
	 * 0 when the banner sits under the first tab, 1 under the second; passed to MoveBg.moveFrontBg
	 * as the starting position of each move.
	 */
	private int startLeft = 0; //起始位置x
	
	/**
	 * 顶部左边侧滑按钮监听
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		// Opens the left sliding menu from the top-left button.
		@Override
		public void onClick(View v) {

			int winID = Preferences.getPrefer(mContext).getInt("menu", 1);
			slidingMenu.openLeft();
		}
	};
	
	/**
	 * On a tab change, slides the banner, sets channel and shows that tab's adapter if one exists;
	 * otherwise shows the cached lists or, with no cache, requests page one.
	 */
	private RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.act_news_rb_top1:
				 // The banner moves from its old slot before startLeft is updated, so the order of
				 // these two lines matters.
				 MoveBg.moveFrontBg(banner_news, startLeft, 0, 0,0);
				 startLeft = 0;
					
				channel = "shanghai";
				if (adapter != null) {
					act_news_lv.setAdapter(adapter);
				}else{
					// Both caches must hold items for the cached view; when pinned items exist but
					// the list cache is empty, nothing is shown or requested.
					listCurrentViewPageNews = (ArrayList<NewsBean>) Utils.read(getBaseContext(), "shanghaitop");
					listNewsBean = (ArrayList<NewsBean>) Utils.read(getBaseContext(), "shanghai");
					if(listCurrentViewPageNews != null && listCurrentViewPageNews.size()>0){
						if(listNewsBean != null && listNewsBean.size()>0){
							setListDataLocation(listNewsBean,listCurrentViewPageNews);
						}
					}else{
						getData(1, 10, true); // 请求需闻接口
					}
				}
				
				break;
			case R.id.act_news_rb_top2:
				 MoveBg.moveFrontBg(banner_news, startLeft, banner_news.getWidth(), 0,0);
				 startLeft = 1;
					
				channel = "shouye";
				if (adapterHot != null) {
					act_news_lv.setAdapter(adapterHot);
				}else{
					listSumNewsBean = (ArrayList<NewsBean>) Utils.read(getBaseContext(), "shouye");
					if(listSumNewsBean != null && listSumNewsBean.size()>0){
						setListData(listSumNewsBean);
					}else{
						getData(1, 10, true); // 请求热点新闻接口
					}
				}
				break;
				
			default:
				break;
			}
		}
	};
	
	
	/**
	 * 引导浮层点击事件
	 */
	View.OnClickListener fuCengClickListener = new View.OnClickListener() {
		// Hides the overlay and stores a non-empty "shouye" value so find() keeps it hidden on
		// later launches.
		@Override
		public void onClick(View v) {
			act_news_fl_fuceng.setVisibility(View.GONE);
			Preferences.getPrefer(mContext).putString("shouye", "fuceng");
		}
	};
	
	/**
	 * 用户重新进入软件的操作
	 */
	@Override
	protected void onRestart() {
		// Reloads page one of the checked tab only when AppManager.isOnStop() is true; isOnReStart
		// makes the setters rebuild the adapter.
		if (AppManager.isOnStop()) {
			// 重新拉取数据
			isOnReStart = true;
			if(act_news_rb_top1.isChecked()){
				currentPage1 = 1;
				getData(currentPage1, 10, true); // 请求需闻接口
			}
			
			if(act_news_rb_top2.isChecked()){
				currentPage2 = 1;
				getData(currentPage2, 10, true); // 请求热点新闻接口
			}
			
		}
		super.onRestart();
	}
	
	
	/**
	 * Receives location results, appends this district's numeric code to county and, once a city
	 * is known, stops the client and starts the weather chain.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// Receive Location
			
			latitude = location.getLatitude() + "";
			// These fields feed getWeather and the later district match in setWeatherData.
			longitude = location.getLongitude() + "";
			city = location.getCity();
			district = location.getDistrict();
			
			
			// Each branch tests whether the district text contains a name and appends its code,
			// with a comma only when county already holds codes; "浦东新区" and "浦东" share code 12,
			// and an unmatched district leaves county unchanged.
			if(district == null){
				// 定位结果没有区县信息
			}else if(location.getDistrict().contains("黄浦")){
				if(county.equals("")){
					county = "1";
				}else{
					county += ",1";
				} 
			}else if(location.getDistrict().contains("徐汇")){
				if(county.equals("")){
					county = "2";
				}else{
					county += ",2";
				} 
			}else if(location.getDistrict().contains("静安")){
				if(county.equals("")){
					county = "4";
				}else{
					county += ",4";
				} 
			}else if(location.getDistrict().contains("长宁")){
				if(county.equals("")){
					county = "3";
				}else{
					county += ",3";
				} 
			}else if(location.getDistrict().contains("普陀")){
				if(county.equals("")){
					county = "5";
				}else{
					county += ",5";
				} 
			}else if(location.getDistrict().contains("闸北")){
				if(county.equals("")){
					county = "6";
				}else{
					county += ",6";
				} 
			}else if(location.getDistrict().contains("虹口")){
				if(county.equals("")){
					county = "7";
				}else{
					county += ",7";
				} 
			}else if(location.getDistrict().contains("杨浦")){
				if(county.equals("")){
					county = "8";
				}else{
					county += ",8";
				} 
			}else if(location.getDistrict().contains("浦东新区") || location.getDistrict().contains("浦东")){
				if(county.equals("")){
					county = "12";
				}else{
					county += ",12";
				} 
			}else if(location.getDistrict().contains("宝山")){
				if(county.equals("")){
					county = "10";
				}else{
					county += ",10";
				} 
			}else if(location.getDistrict().contains("嘉定")){
				if(county.equals("")){
					county = "11";
				}else{
					county += ",11";
				} 
			}else if(location.getDistrict().contains("松江")){
				if(county.equals("")){
					county = "14";
				}else{
					county += ",14";
				} 
			}else if(location.getDistrict().contains("青浦")){
				if(county.equals("")){
					county = "15";
				}else{
					county += ",15";
				} 
			}else if(location.getDistrict().contains("闵行")){
				if(county.equals("")){
					county = "9";
				}else{
					county += ",9";
				} 
			}else if(location.getDistrict().contains("金山")){
				if(county.equals("")){
					county = "13";
				}else{
					county += ",13";
				} 
			}else if(location.getDistrict().contains("奉贤")){
				if(county.equals("")){
					county = "16";
				}else{
					county += ",16";
				} 
			}else if(location.getDistrict().contains("崇明")){
				if(county.equals("")){
					county = "17";
				}else{
					county += ",17";
				} 
			}
			
			// Stopping here limits the weather requests to the first result that carries a city.
			if(city != null && !city.equals("")){
				// 停止定位监听并释放定位器资源
				mLocationClient.stop();
				
				getWeather();
			}
			
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

}
