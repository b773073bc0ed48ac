/*
 * Opinions screen with two tabs switched by a radio group. The first tab shows netizen reviews
 * from getContentList ("pinglun", callback id 1, adapter2, currentPage1); the second shows
 * follow-ups from getLastComment (callback id 0, adapter1, currentPage2). A header pull reloads
 * page 1, and a footer pull asks for the next page of 10. Each reply is parsed in callBack into a
 * field and posted to handler, which fills the list and may cache it. The cache holds
 * header-refresh results under "pinglun" or "gentie", and the tab switch shows that cache before
 * the first request.
 */
package com.dorvalio.project.module.opinions.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.dorvalio.base.AppManager;
import com.dorvalio.base.BaseTopBottomActivity;
import com.dorvalio.frame.http.HttpCallBack;
import com.dorvalio.frame.http.bean.HttpResultBean;
import com.dorvalio.frame.http.thread.HttpPostJsonThread;
import com.dorvalio.frame.http.thread.HttpThread;
import com.dorvalio.project.common.Constants;
import com.dorvalio.project.httpinterface.HttpInterface;
import com.dorvalio.project.module.R;
import com.dorvalio.project.module.news.bean.NewsBean;
import com.dorvalio.project.module.news.bean.NewsResponseResult;
import com.dorvalio.project.module.opinions.adapter.OpinionsAdapter;
import com.dorvalio.project.module.opinions.adapter.OpinionsNetCommentAdapter;
import com.dorvalio.project.module.opinions.bean.CommentRecord;
import com.dorvalio.project.module.opinions.bean.LastCommentBean;
import com.dorvalio.project.utils.DensityUtil;
import com.dorvalio.project.utils.GloableData;
import com.dorvalio.project.utils.LogUtil;
import com.dorvalio.project.utils.MoveBg;
import com.dorvalio.project.utils.Preferences;
import com.dorvalio.project.utils.ProgressDialogUtil;
import com.dorvalio.project.utils.Utils;
import com.dorvalio.project.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 观点
 */
public class OpinionsActivity extends BaseTopBottomActivity implements
	PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener
{

	Context mContext;
	private Button axure_base_top_leftbtn;
	ArrayList<NewsBean> listOpinions;
	ArrayList<CommentRecord> listGenTie;
	/**
	 * Margin in dip on each side of the tab banner; find converts it to px to size the banner.
	 */
	public int margin = 10;
	/**
	 * True for a header pull and false for a footer pull. It picks which refresh-complete call is
	 * made and whether a reply replaces the list or is appended to it.
	 */
	private boolean isflush;
	private int flag = 0;
    private OpinionsAdapter adapter1 = null;
	 private OpinionsNetCommentAdapter adapter2 = null;
	private int oldPosition = 0;
	/**
	 * Only replies to a header pull are written to the local cache; the save methods clear this
	 * flag again.
	 */
	boolean isHeaderRefresh = false;
	/**
	 * Network state from the last pull. A value of "2G/3G" makes caching depend on the "isOpen"
	 * preference.
	 */
	String state = "";
	boolean isOpen = false;
	/**
	 * Set by onRestart so the next reply rebuilds the adapter instead of appending to it; a footer
	 * pull clears it.
	 */
	boolean isOnReStart = false;
	ArrayList<String> listcontentIndexId;
	String county = "1";
	/**
	 * Page counters, 1-based, one for each tab; a header pull resets them and a footer pull raises
	 * them.
	 */
	int currentPage1 = 1, currentPage2 = 1;

	/**
	 * Checking the first tab in setListener1 can run checkedListener, which shows the cached list
	 * or fetches page 1, so the views must be found first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opinions);
		// Turns off automatic activity timing in the Umeng SDK, so the onPageStart and onPageEnd
		// calls in onResume and onPause do the page tracking.
		MobclickAgent.openActivityDurationTrack(false);
		doSetTop();
		mContext = this;
		findViews1();
		topView.titleTx.setText("观点");
	}

	@Override
	protected void onRestart()
	{
		// On returning from the background, page 1 of the checked tab is fetched again and shown
		// in place of the old list. isflush is left as it was, so the completion call follows the
		// last pull.
		if (AppManager.isOnStop())
		{// 若不在前台
			isOnReStart = true;
			if (rbtn_options_top1.isChecked())// 网民点评
			{
				currentPage1 = 1;
				getdatasNetComment(currentPage1, 10,true);
			}
			if (rbtn_options_top2.isChecked())// 后续跟踪
			{
				currentPage2 = 1;
				getDatasFollowUp(currentPage2,10,true);
			}
		}
		super.onRestart();
	}

	// 保存观点
	public void saveOpinionDataDB(ArrayList<NewsBean> listNewsBean)
	{
		// The cache ends up holding exactly the new list. An empty or null list leaves the cache
		// as it is but still clears isHeaderRefresh.
		if (listNewsBean != null && listNewsBean.size() > 0)
		{
			ArrayList<NewsBean> list = (ArrayList<NewsBean>) Utils.read(
				getBaseContext(), "pinglun");
			if (list != null)// 存在
			{
				list.clear();
				list.addAll(listNewsBean);
				Utils.write(getBaseContext(), "pinglun", list);
			}
			else
			{
				Utils.write(getBaseContext(), "pinglun", listNewsBean);
			}
			System.out.println("存放下拉数据");
		}
		isHeaderRefresh = false;
	}
	
	// 保存跟帖
	public void saveGenTieDataDB(ArrayList<CommentRecord> listCommentRecord)
	{
		if (listCommentRecord != null && listCommentRecord.size() > 0)
		{
			ArrayList<CommentRecord> list = (ArrayList<CommentRecord>) Utils.read(
				getBaseContext(), "gentie");
			if (list != null)// 存在
			{
				list.clear();
				list.addAll(listCommentRecord);
				Utils.write(getBaseContext(), "gentie", list);
			}
			else
			{
				Utils.write(getBaseContext(), "gentie", listCommentRecord);
			}
			System.out.println("存放下拉数据");
		}
		isHeaderRefresh = false;
	}

	/**
	 * Example: with 20 rows shown, a 10-row footer page makes 30, and the selection goes to row
	 * 20, the first new row. A header refresh, a restart or a first load builds a new adapter, and
	 * with 10 rows it selects row 0.
	 */
	public void setOpiniosData(ArrayList<NewsBean> listOpinions)
	{
		if (isflush)
		{
			options_pull_refresh_view.onHeaderRefreshComplete();
		}
		else
		{
			options_pull_refresh_view.onFooterRefreshComplete();
		}

		if (adapter2 != null && !isflush && !isOnReStart)
		{
			adapter2.addList(listOpinions);
			adapter2.notifyDataSetChanged();
			lv_options.setSelection(adapter2.getCount() - 10);
		}
		else
		{
			adapter2 = new OpinionsNetCommentAdapter(this, listOpinions);
			lv_options.setAdapter(adapter2);
			lv_options.setSelection(adapter2.getCount() - 10);
		}
	}

	public void setGenTieData(ArrayList<CommentRecord> listGenTie)
	{
		if (isflush)
		{
			options_pull_refresh_view.onHeaderRefreshComplete();
		}
		else
		{
			options_pull_refresh_view.onFooterRefreshComplete();
		}

		if (adapter1 != null && !isflush && !isOnReStart)
		{
			adapter1.addList(listGenTie);
			adapter1.notifyDataSetChanged();
			lv_options.setSelection(adapter1.getCount() - 10);
		}
		else
		{
			adapter1 = new OpinionsAdapter(this, listGenTie);
			lv_options.setAdapter(adapter1);
			lv_options.setSelection(adapter1.getCount() - 10);
		}

	}

	// 网络点评
	private void getdatasNetComment(int currentPage, int perPageCount, boolean paging)
	{
		if (thread1 != null)
		{
			thread1.stopRun();
		}
		if (!Utils.isConnected(this))
		{
			showToast("网络无法连接，请重试");
		}
		else
		{
			ProgressDialogUtil.showProgressDialog(mContext);
			thread1 = new HttpPostJsonThread(HttpInterface.getContentList(
				"getContentList", "pinglun", county, currentPage, perPageCount, paging), callBack,
				1);
			thread1.start();
		}
	}

	// 后续跟踪
	private void getDatasFollowUp(int currentPage, int  perPageCount, boolean paging)
	{
		if (thread != null)
		{
			thread.stopRun();
		}
		if (!Utils.isConnected(this))
		{
			showToast("网络无法连接，请重试");
		}
		else
		{
			ProgressDialogUtil.showProgressDialog(mContext);
			thread = new HttpPostJsonThread(HttpInterface.getLastComment(currentPage,perPageCount, paging),
				callBack, 0);
			thread.start();
		}
	}

	private HttpThread thread;
	 private HttpThread thread1;
	 private HttpThread thread2;
	/**
	 * The parsed reply is kept here between the callback and the handler, which reads whatever the
	 * field holds when the message runs.
	 */
	private LastCommentBean lastCommentBean;
	 private NewsResponseResult responseResult;
	/**
	 * Parsing happens in the callback; UI work is handed to handler by message. A null result is
	 * sent as -1 with the callback id in arg1, so the failure branch knows which tab's page to
	 * roll back.
	 */
	HttpCallBack callBack = new HttpCallBack()
	{
		@Override
		public void nullResult(int callBackID)
		{
			super.nullResult(callBackID);
			handler.obtainMessage(-1, callBackID, 0).sendToTarget();
		}

		@Override
		public void success(HttpResultBean result, int callBackID)
		{
			super.success(result, callBackID);
			LogUtil.i("result:  ", result.toString());
			switch (callBackID)
			{
				case 0:
				{
					// 得到后续跟踪
					lastCommentBean = JSON.parseObject(result
						.getString(), LastCommentBean.class);
					handler.sendEmptyMessage(0);
				}
					break;
				case 1:
				{
					// 得到网民点评数据
				   responseResult = JSON.parseObject(result.getString(),
					NewsResponseResult.class);
					handler.sendEmptyMessage(1);
				}
					break;
				default:
					break;
			}

		}
	};

	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// The dialog opened by either request is closed on every message, whether it reports
			// success or failure.
			ProgressDialogUtil.closeProgressDialog();
			switch (msg.what)
			{
				// Example: a footer pull on the first tab raises currentPage1 from 2 to 3; when
				// that fails it returns to 2. A failed header pull keeps the counter at 1.
				case -1:
				{
					if (isflush)
					{
						options_pull_refresh_view.onHeaderRefreshComplete();
					}
					else
					{
						options_pull_refresh_view.onFooterRefreshComplete();
						// The failed page is asked for again by the next footer pull.
						if (!isOnReStart && msg.arg1 == 1)
						{
							currentPage1--;
						}
						else if (!isOnReStart)
						{
							currentPage2--;
						}
					}
					showToast("获取数据失败");
				}
					break;
				// On 2G/3G a header-refresh result is cached only when "isOpen" is true. On any
				// other state it is cached whenever it came from a header pull.
				case 0:
				{
						listGenTie = lastCommentBean.result.record;
						setGenTieData(listGenTie);
						if (state.equals("2G/3G"))
						{
							isOpen = Preferences.getPrefer(mContext).getBoolean(
								"isOpen", false);
							if (isOpen && isHeaderRefresh)
							{
								saveGenTieDataDB(listGenTie);
							}
						}
						else if (isHeaderRefresh)
						{
							saveGenTieDataDB(listGenTie);
						}
				}

					break;
				case 1:
				{
					
						listOpinions = responseResult.getResult().record;
						setOpiniosData(listOpinions);
						if (state.equals("2G/3G"))
						{
							isOpen = Preferences.getPrefer(mContext).getBoolean(
								"isOpen", false);
							if (isOpen && isHeaderRefresh)
							{
								saveOpinionDataDB(listOpinions);
							}
						}
						else if (isHeaderRefresh)
						{
							saveOpinionDataDB(listOpinions);
						}
				}
					break;

			}
		};
	};

	/**
	 * Attached to the top left button; it opens the left sliding menu.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			slidingMenu.openLeft();
		}
	};
	private PullToRefreshView options_pull_refresh_view;
	private ListView lv_options;
	private RelativeLayout rl_options_topSelect;
	private RadioButton rbtn_options_top2;
	private View banner_options;
	private RadioButton rbtn_options_top1;
	private RadioGroup rgp_options_top;

	/**
	 * The row is taken from the adapter's own list so that the position matches what is shown. Its
	 * contentIndexId is added to the stored "read" list only once. The date must be a numeric
	 * string, or Integer.valueOf throws NumberFormatException before the detail screen opens.
	 */
	private AdapterView.OnItemClickListener listener1 = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
		{
			
			listOpinions = adapter2.getList();
			NewsBean newsBean = listOpinions.get(position);
			flag = 1;
			listcontentIndexId = GloableData.read(
				OpinionsActivity.this,
				"read");// 取出已读列表
			if(listcontentIndexId==null)
			{
				listcontentIndexId= new ArrayList<String>();
			}
				if (!listcontentIndexId.contains(newsBean.getContentIndexId()))
			{
				listcontentIndexId.add(newsBean.getContentIndexId());
				//写入list
				GloableData
					.write(
						OpinionsActivity.this
						,
						"read", listcontentIndexId);
			}
			startActivity(new Intent(OpinionsActivity.this,
				OpinionsDetailActivity.class).putExtra("title",
					newsBean.getTitle())
				.putExtra("contentIndexId", newsBean.getContentIndexId())
				.putExtra("sourceUrl", newsBean.getLink()).putExtra(
					"contentText", newsBean.getContentText()).putExtra(
					"date",
					Utils.paserTime(Integer.valueOf(newsBean.getDate()
						.toString().trim())))
				.putExtra("image", newsBean.getImage()).putExtra("flag", 1)
				.putExtra("description", newsBean.getDescriptionText())
				.putExtra("link", newsBean.getLink()));

		}
	};
	/**
	 * Follow-up rows pass flag 2 and the record id, and send the date as text without converting
	 * it. Unlike the first tab, they are not added to the "read" list.
	 */
	private AdapterView.OnItemClickListener listener2 = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
		{
			listGenTie =  adapter1.getList(); 
			CommentRecord commentBean = listGenTie.get(position);
			flag = 2;
			startActivity(new Intent(OpinionsActivity.this,
				OpinionsDetailActivity.class).putExtra("title",
					commentBean.title)
				.putExtra("contentText", commentBean.content)
				.putExtra("sourceUrl", commentBean.sourceUrl).putExtra(
					"date", commentBean.onlineDatetime.toString().trim())
				.putExtra("contentIndexId", commentBean.contentIndexId)
				.putExtra("flag", 2).putExtra("id", commentBean.id).putExtra("link",commentBean.sourceUrl));

		}
	};

	/**
	 * Banner width is half the screen minus both margins. Example: screenW 1080 with 10 dip at 30
	 * px gives (1080 - 60) / 2 = 510 px. setListener1 comes last because it uses the views found
	 * above.
	 */
	private void find()
	{
		options_pull_refresh_view = (PullToRefreshView) findViewById(R.id.options_pull_refresh_view);
		options_pull_refresh_view.setOnHeaderRefreshListener(this);
		options_pull_refresh_view.setOnFooterRefreshListener(this);
		lv_options = (ListView) findViewById(R.id.lv_options);
		rl_options_topSelect = (RelativeLayout) findViewById(R.id.rl_options_topSelect);
		rbtn_options_top2 = (RadioButton) findViewById(R.id.rbtn_options_top2);
		banner_options = (View) findViewById(R.id.banner_options);
		rbtn_options_top1 = (RadioButton) findViewById(R.id.rbtn_options_top1);
		rgp_options_top = (RadioGroup) findViewById(R.id.rgp_options_top);
		axure_base_top_leftbtn = (Button) findViewById(R.id.axure_base_top_leftbtn);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner_options.getLayoutParams();
		params.width = ((DensityUtil.screenW) - DensityUtil.dip2px(this,
			margin) * 2) / 2;
		System.out.println("banner width  px  = " + params.width);
		params.setMargins(DensityUtil.dip2px(this, margin), 0, DensityUtil
			.dip2px(this, margin), 0);
		banner_options.setLayoutParams(params);

		setListener1();
	}

	/**
	 * Left empty; views are found by findViews1, which onCreate calls after doSetTop.
	 */
	@Override
	protected void findViews()
	{

	}

	protected void findViews1()
	{
		find();
	}

	protected void setListener1()
	{
		rgp_options_top.setOnCheckedChangeListener(checkedListener);
		rbtn_options_top1.setChecked(true);
		axure_base_top_leftbtn.setOnClickListener(clickListener);
	}

	@Override
	protected void setListener()
	{

	}

	/**
	 * X offset where the banner came to rest after its last move: 0 on the first tab and the
	 * banner width on the second.
	 */
	private int startLeft = 0;
	/**
	 * On a tab switch, an existing adapter is reused as it is. Without one, the cached list is
	 * shown if it is non-empty; otherwise page 1 is fetched. The tab's item click listener is set
	 * in every branch.
	 */
	private RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener()
	{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			switch (checkedId)
			{
				case R.id.rbtn_options_top1:

					// The banner slides from startLeft, where the last move left it.
					MoveBg.moveFrontBg(banner_options, startLeft, 0, 0, 0);
					startLeft = 0;
					if (adapter2 != null)
					{
						lv_options.setAdapter(adapter2);
						lv_options.setOnItemClickListener(listener1);

					}else
					{
						listOpinions = (ArrayList<NewsBean>) Utils.read(
							getBaseContext(), "pinglun");

						if (listOpinions != null && listOpinions.size() > 0)
						{
							setOpiniosData(listOpinions);
							System.out.println(listOpinions.size());
						}
						else
						{
							getdatasNetComment(1,10,true);	
						}
						lv_options.setOnItemClickListener(listener1);
					}
					
					break;
				case R.id.rbtn_options_top2:
					
					MoveBg.moveFrontBg(banner_options, startLeft,
						banner_options.getWidth(), 0, 0);
					
					startLeft = banner_options.getWidth();
					if (adapter1 != null)
					{
						lv_options.setAdapter(adapter1);
						 lv_options.setOnItemClickListener(listener2);
					}else{
					
						listGenTie = (ArrayList<CommentRecord>) Utils.read(
							getBaseContext(), "gentie");

						if (listGenTie != null && listGenTie.size() > 0)
						{
							setGenTieData(listGenTie);
						}
						else
						{
							getDatasFollowUp(1,10,true);	
						}
						 lv_options.setOnItemClickListener(listener2);
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("OpinionsActivity");
		MobclickAgent.onResume(this);
		// Records which screen is current each time it comes to the front.
		Constants.PAGE = "opinion";
	}

	@Override
	protected void onPause()
	{
		MobclickAgent.onPageEnd("OpinionsActivity");
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * An empty or null state means no network: the pull is closed at once and no counter changes.
	 * In a radio group only one tab is checked, so only one page request is made. Its counter is
	 * raised before the call and lowered again by the handler on failure.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view)
	{
		state = GloableData.CheckNetworkState(this);
		if (state != null && !state.equals(""))
		{
			isflush = false;
			isOnReStart = false;
			isHeaderRefresh = false;
			if (rbtn_options_top2.isChecked())// 后续跟踪
			{
				if (adapter1 != null)
				{
					oldPosition = adapter1.getCount();

				}
				currentPage2 ++;
				getDatasFollowUp(currentPage2,10,true);
				
			}

			if (rbtn_options_top1.isChecked())// 网民点评
			{

				if (adapter2 != null)
				{
					oldPosition = adapter2.getCount();
				}
				currentPage1 ++;
				getdatasNetComment(currentPage1,10,true);

			}
		}
		else
		{
			showToast("网络无法连接，请重试");
			options_pull_refresh_view.onFooterRefreshComplete();
		}
	}

	/**
	 * Resets the checked tab to page 1 and marks the reply as a header refresh. This makes it
	 * replace the list and lets it be cached.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view)
	{

		state = GloableData.CheckNetworkState(this);
		if (state != null && !state.equals(""))
		{
			isflush = true;
			isHeaderRefresh = true;
			if (rbtn_options_top1.isChecked())// 网民点评
			{
				currentPage1 = 1;
				getdatasNetComment(currentPage1,10,true);
			}

			if (rbtn_options_top2.isChecked())// 后续跟踪
			{
				currentPage2 = 1;
				getDatasFollowUp(currentPage2,10,true);
			}
		}
		else
		{
			showToast("网络无法连接，请重试");
			options_pull_refresh_view.onHeaderRefreshComplete();
		}

	}
}
