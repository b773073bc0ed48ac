/*
 * Exercises the news screens against a stub server: the guide pager, the news list with its
 * carousel and tabs, pull to refresh and paging, network failure toasts, the weather marquee, and
 * the article detail with comments, collecting and sharing. The looper, touch and popup helpers
 * come from OpinionsTest, so network replies are awaited by idling the main looper rather than by
 * sleeping alone. openNews and openArticle build the settled screens the later tests start from.
 * Most tests chain several screens, following each started intent into the next activity.
 */
package com.dorvalio.news;

import static com.dorvalio.opinions.OpinionsTest.click;
import static com.dorvalio.opinions.OpinionsTest.follow;
import static com.dorvalio.opinions.OpinionsTest.offline;
import static com.dorvalio.opinions.OpinionsTest.popup;
import static com.dorvalio.opinions.OpinionsTest.pull;
import static com.dorvalio.opinions.OpinionsTest.reload;
import static com.dorvalio.opinions.OpinionsTest.rowText;
import static com.dorvalio.opinions.OpinionsTest.text;
import static com.dorvalio.opinions.OpinionsTest.toast;
import static com.dorvalio.opinions.OpinionsTest.waitFor;
import static com.dorvalio.shell.ShellTest.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.dorvalio.base.XinminApplication;
import com.dorvalio.project.module.GuideActivity;
import com.dorvalio.project.module.R;
import com.dorvalio.project.module.news.activity.MaxPhotoActivity;
import com.dorvalio.project.module.news.activity.NewsActivity;
import com.dorvalio.project.module.news.activity.NewsDetailActivity;
import com.dorvalio.project.module.opinions.activity.OpinionsListActivity;
import com.dorvalio.project.module.set.LogInActivity;
import com.dorvalio.project.utils.GloableData;
import com.dorvalio.project.utils.Preferences;
import com.dorvalio.project.utils.Utils;
import com.dorvalio.stub.StubServer;
import com.renn.rennsdk.RennClient;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.weibo.sdk.android.api.StatusesAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * The share text the tests expect for the second local item: its title, three hyphens, then
	 * its link.
	 */
	static final String TITLE_LINK = "地铁新线开通试运营---http://www.newsportal.example/n/14000102.html";
	StubServer server;

	@Before
	public void startServer() {
		// A new stub server for each test, and the static records StatusesAPI.posted,
		// WXAPIFactory.sent and RennClient.sent are emptied, so each test asserts only on its own
		// traffic.
		server = StubServer.start();
		StatusesAPI.posted.clear();
		WXAPIFactory.sent.clear();
		RennClient.sent.clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** A finger from fromX to toX: a swipe, or a tap when they are close. */
	static void swipe(View view, int fromX, int toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	/**
	 * Builds the news screen through resume and waits until the list receives its first adapter,
	 * which marks that the first page has arrived.
	 */
	public static NewsActivity openNews() throws Exception {
		NewsActivity a = Robolectric.buildActivity(NewsActivity.class).setup().get();
		ListView list = a.findViewById(R.id.act_news_lv);
		waitFor(() -> list.getAdapter() != null);
		return a;
	}

	/**
	 * Gives the class name of the next activity a started; each call consumes that intent, and
	 * with none started the null result throws.
	 */
	static String started(android.app.Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void guideShowsThreePagesAndALeftSwipeOnTheLastOpensNews() {
		GuideActivity g = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = g.findViewById(R.id.guidePages);
		assertEquals(3, pager.getAdapter().getCount());
		swipe(pager, 300, 100); // first page: only pages on
		assertNull(shadowOf(g).getNextStartedActivity());
		pager.setCurrentItem(2);
		swipe(pager, 300, 100);
		assertEquals(NewsActivity.class.getName(), started(g));
		assertTrue(g.isFinishing());

		// A second launch in the same test skips the pages: the guide starts news at once and
		// finishes.
		GuideActivity later = Robolectric.buildActivity(GuideActivity.class).setup().get();
		assertEquals(NewsActivity.class.getName(), started(later));
		assertTrue(later.isFinishing());
	}

	@Test
	public void localNewsShowsCarouselAndTheDistrictsListAndGreysReadItems() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Stores the location value that this test's local list is built from.
		Preferences.getPrefer(app).putString("location", "01,12");
		NewsActivity a = openNews();
		ListView list = a.findViewById(R.id.act_news_lv);
		assertEquals(8, list.getAdapter().getCount()); // city-wide, 黄浦 and 浦东 items
		assertEquals(Utils.getDate(), text(a, R.id.act_news_rb_top1));
		click(a, R.id.act_news_fl_fuceng); // the first-run guide layer
		assertEquals(View.GONE, a.findViewById(R.id.act_news_fl_fuceng).getVisibility());
		assertEquals("fuceng", Preferences.getPrefer(app).getString("shouye", ""));

		View row0 = list.getChildAt(0);
		TextView caption = row0.findViewById(R.id.title);
		assertEquals("外滩滨水区夜景灯光全新亮相", caption.getText().toString());
		ViewPager carousel = row0.findViewById(R.id.act_news_vp);
		assertEquals(3, carousel.getAdapter().getCount());
		// The caption above the carousel follows its current page, so page 1 shows the second
		// item's title.
		carousel.setCurrentItem(1);
		assertEquals("地铁新线开通试运营", caption.getText().toString());
		swipe(carousel, 100, 101); // a tap opens the shown item
		assertEquals("14000102", shadowOf(a).getNextStartedActivity().getStringExtra("contentIndexId"));

		assertEquals("南京路步行街举办周末市集", rowText(list, 4, R.id.layout_news_title));
		assertEquals("陆家嘴滨江步道全线贯通", rowText(list, 5, R.id.layout_news_title));
		// Row times use a four-digit year, month, day, then hours and minutes.
		assertTrue(rowText(list, 4, R.id.layout_news_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		ImageView thumb = list.getChildAt(1).findViewById(R.id.layout_news_pic);
		// The thumbnail arrives after loading and resizing, so the test waits for a bitmap of the
		// resized width.
		waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 210); // the 210x150 resize

		View row = list.getChildAt(1);
		// Opening a row passes its id and link to the detail screen, greys its title and adds the
		// id to the stored read list.
		row.findViewById(R.id.layout_news_rl).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals("14000102", detail.getStringExtra("contentIndexId"));
		assertEquals("http://www.newsportal.example/n/14000102.html", detail.getStringExtra("link"));
		assertEquals(a.getColor(R.color.hui), ((TextView) row.findViewById(R.id.layout_news_title)).getCurrentTextColor());
		assertTrue(GloableData.read(a, "read").contains("14000102"));
		// The top-left button opens the sliding menu.
		click(a, R.id.axure_base_top_leftbtn);
		assertTrue(a.slidingMenu.isMenuShowing());
	}

	@Test
	public void reboundRowsShowTheirOwnReadStateAndTheCarouselItsFirstPage() throws Exception {
		NewsActivity a = openNews();
		ListView list = a.findViewById(R.id.act_news_lv);
		for (String first : new String[] { "14000101", "14000301" }) { // local, then hot
			if (first.equals("14000301")) {
				reload(list, () -> click(a, R.id.act_news_rb_top2));
			}
			BaseAdapter adapter = (BaseAdapter) list.getAdapter();
			// getView with a null convertView makes a fresh row, and clicking it marks item 1
			// read; the started detail intent is then discarded so that the carousel's intent is
			// the next one read.
			View row = adapter.getView(1, null, list);
			row.findViewById(R.id.layout_news_rl).performClick(); // read: grey
			shadowOf(a).getNextStartedActivity();
			// Rebinding that grey row to unread item 2 must restore the normal title colour, so
			// the adapter has to reset the colour when a row is reused.
			TextView unread = adapter.getView(2, row, list).findViewById(R.id.layout_news_title);
			assertEquals(a.getColor(R.color.news_title), unread.getCurrentTextColor());

			View row0 = list.getChildAt(0);
			ViewPager carousel = row0.findViewById(R.id.act_news_vp);
			carousel.setCurrentItem(1);
			adapter.getView(0, row0, list); // row 0 scrolled off and back
			assertEquals(R.drawable.img_dian2, shadowOf(row0.findViewById(R.id.dot_1).getBackground()).getCreatedFromResId());
			// After the rebind, a tap opens the first item, so rebinding returns the carousel to
			// its first page even though page 1 was set.
			swipe(carousel, 100, 101);
			assertEquals(first, shadowOf(a).getNextStartedActivity().getStringExtra("contentIndexId"));
		}
	}

	@Test
	public void pullDownKeepsTheListAndAfterComingBackLaterPagesAppend() throws Exception {
		// A Wi-Fi connection, under which the pull down below writes the shanghai cache whose size
		// is then compared with the list.
		network(ConnectivityManager.TYPE_WIFI);
		XinminApplication.init = false; // no prefetch writing the same caches
		ActivityController<NewsActivity> c = Robolectric.buildActivity(NewsActivity.class).setup();
		NewsActivity a = c.get();
		ListView list = a.findViewById(R.id.act_news_lv);
		waitFor(() -> list.getAdapter() != null);
		reload(list, () -> pull(a.findViewById(R.id.news_pull_refresh_view), 400));
		assertEquals(list.getAdapter().getCount(), ((ArrayList<?>) Utils.read(a, "shanghai")).size());

		reload(list, () -> click(a, R.id.act_news_rb_top2));
		// Pausing and stopping on the hot tab, then bringing the screen back, reloads page one;
		// the later pull up must still append a page, taking 7 rows to 8.
		c.pause().stop();
		reload(list, () -> c.restart().start().resume()); // reloads the first page
		pull(a.findViewById(R.id.news_pull_refresh_view), -400);
		waitFor(() -> list.getAdapter().getCount() == 8);
	}

	@Test
	public void hotNewsPutsTheFirstThreeInTheCarouselAndPagesOn() throws Exception {
		NewsActivity a = openNews();
		ListView list = a.findViewById(R.id.act_news_lv);
		Object local = list.getAdapter();
		// The hot tab's first page has 7 rows, and its first three items fill the carousel in row
		// 0.
		reload(list, () -> click(a, R.id.act_news_rb_top2));
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("全国秋粮收购进度过半", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
		assertEquals("高铁新线路开通运营", rowText(list, 0, R.id.layout_news_title));

		pull(a.findViewById(R.id.news_pull_refresh_view), -400);
		waitFor(() -> list.getAdapter().getCount() == 8);
		// A pull down replaces the appended page and drops the list back to 7 rows.
		reload(list, () -> pull(a.findViewById(R.id.news_pull_refresh_view), 400));
		assertEquals(7, list.getAdapter().getCount());
		// Going back to the local tab reuses its adapter object instead of building a new one.
		click(a, R.id.act_news_rb_top1);
		assertEquals(local, list.getAdapter());
	}

	@Test
	public void failedRequestAndNoNetworkAreReported() throws Exception {
		// With the server unreachable, the first load fails and shows the failure toast.
		offline(() -> {
			Robolectric.buildActivity(NewsActivity.class).setup();
			waitFor(() -> "获取数据失败".equals(toast()));
		});
		NewsActivity a = openNews();
		ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
		// Both mobile and Wi-Fi are marked disconnected and each is made the active network in
		// turn, so the last pass leaves a disconnected Wi-Fi active.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false,
					NetworkInfo.State.DISCONNECTED);
			shadowOf(cm).setNetworkInfo(type, down);
			shadowOf(cm).setActiveNetworkInfo(down);
		}
		pull(a.findViewById(R.id.news_pull_refresh_view), 400);
		// Refreshing and switching tabs report the missing network with two different messages.
		assertEquals("网络无法连接，请重试", toast());
		click(a, R.id.act_news_rb_top2);
		assertEquals("网络不给力，请重试", toast());
	}

	@Test
	public void weatherComesFromTheFixTheAirQualityAndTheCityXml() throws Exception {
		for (String district : new String[] { "徐汇区", "浦东新区" }) { // no 浦东新 in the XML: its third entry
			RuntimeEnvironment.getApplication().getSharedPreferences("baidu_location", 0).edit()
					.putString("district", district).commit();
			NewsActivity a = openNews();
			waitFor(() -> text(a, R.id.act_news_tv_temperature).length() > 0);
			TextView marquee = a.findViewById(R.id.act_news_tv_temperature);
			// Index 0 of getCompoundDrawables is the left drawable, and its resource id is joined
			// to the marquee text so one assertion checks both.
			int icon = shadowOf(marquee.getCompoundDrawables()[0]).getCreatedFromResId();
			assertEquals(district.equals("徐汇区") ? "7℃~14℃ 57良 " + R.drawable.yintian : "5℃~15℃ 57良 " + R.drawable.xiaoyu,
					text(a, R.id.act_news_tv_temperature) + " " + icon);
			assertEquals(R.drawable.liang_bg, shadowOf(a.findViewById(R.id.act_news_iv_baobao).getBackground()).getCreatedFromResId());
			if (district.equals("徐汇区")) { // then a fix without address details: the city's third entry
				// The activity's inner listener is called directly, so no location service is
				// involved.
				a.new MyLocationListenner().onReceiveLocation(new BDLocation(31.2304, 121.4737, "上海市", null));
				waitFor(() -> text(a, R.id.act_news_tv_temperature).startsWith("5℃~15℃"));
			}
		}
	}

	/**
	 * Opens the second local row, follows into its detail screen, and waits until the comment
	 * count shows 0 and the header image has loaded, so callers start from a settled article.
	 */
	static ActivityController<NewsDetailActivity> openArticle() throws Exception {
		NewsActivity a = openNews();
		((ListView) a.findViewById(R.id.act_news_lv)).getChildAt(1).findViewById(R.id.layout_news_rl).performClick();
		ActivityController<NewsDetailActivity> c = follow(a, NewsDetailActivity.class);
		ImageView image = c.get().findViewById(R.id.act_detail_iv_image);
		waitFor(() -> "0".equals(text(c.get(), R.id.act_detail_tv_relay)) && image.getDrawable() != null);
		return c;
	}

	@Test
	public void articleShowsItsPartsTakesCommentsAndCollects() throws Exception {
		NewsDetailActivity d = openArticle().get();
		assertEquals("地铁新线开通试运营", text(d, R.id.act_detail_tv_title));
		assertTrue(text(d, R.id.act_detail_tv_date).startsWith("日期：20"));
		assertEquals("新线全长二十余公里，设站十六座。", text(d, R.id.act_detail_tv_description));
		assertTrue(text(d, R.id.act_detail_tv_content).startsWith("新线全长二十余公里"));

		click(d, R.id.act_detail_et_comment);
		popup(R.id.bt_opinions_pop_send).performClick();
		assertEquals("评论内容不能为空", toast());
		((EditText) popup(R.id.et_opinions_pop)).setText("期待早日通车");
		// The counter shows characters left out of 140, so the six-character text leaves 134.
		assertEquals("134", ((TextView) popup(R.id.tv_opinions_pop_number)).getText().toString());
		popup(R.id.bt_opinions_pop_send).performClick();
		waitFor(() -> "发送评论成功！".equals(toast()));
		// The count under the article rises from 0 to 1, and the stub server records the comment
		// with a nickname and the article's id.
		assertEquals("1", text(d, R.id.act_detail_tv_relay));
		assertEquals("示例资讯网友 14000102", server.comments().get(0).getString("nickname") + " "
				+ server.comments().get(0).getString("contentIndexId"));

		click(d, R.id.act_detail_tv_relay);
		assertEquals("14000102", follow(d, OpinionsListActivity.class).getIntent().getStringExtra("contentIndexId"));
		click(d, R.id.act_detail_iv_image);
		assertEquals("http://img.newsportal.example/news/p2.jpg", follow(d, MaxPhotoActivity.class).getIntent().getStringExtra("url"));

		// Collecting toggles: the first click stores one bean in the collection file, and the
		// second removes it.
		click(d, R.id.act_detail_tv_collection);
		assertEquals("收藏成功", toast());
		assertEquals(1, ((ArrayList<?>) Utils.read(d, "collection")).size());
		click(d, R.id.act_detail_tv_collection);
		assertEquals("取消收藏", toast());
		assertTrue(((ArrayList<?>) Utils.read(d, "collection")).isEmpty());
		click(d, R.id.axure_base_top_leftbtn);
		assertTrue(d.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // a missing picture file decodes to nothing
	public void articleSharesReachEachServiceAlsoAfterComingBack() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the picture is cached on the SD card
		ActivityController<NewsDetailActivity> c = openArticle();
		NewsDetailActivity d = c.get();
		// Sharing before login shows a toast and starts the login screen; putting a username,
		// nickname and uid into the activity's share preferences then acts as a login.
		click(d, R.id.act_detail_tv_share);
		popup(R.id.layout_weibo_tv_shanghai).performClick();
		assertEquals("请先登录", toast());
		assertEquals(LogInActivity.class.getName(), started(d));
		d.share.edit().putString("username", "13800000000").putString("nickname", "示例读者").putString("uid", "1").commit();
		popup(R.id.layout_weibo_tv_shanghai).performClick();
		waitFor(() -> "发布成功".equals(toast()));
		assertEquals(TITLE_LINK, server.posts().get(0).getString("content"));
		// The post carries the share text and a non-empty picture field, which relies on the image
		// cached on the mounted storage.
		assertTrue(server.posts().get(0).getString("picture").length() > 0);

		// The full pause-to-resume cycle checks that each share target still works after returning
		// to the screen.
		c.pause().stop().restart().start().resume();
		click(d, R.id.act_detail_tv_share);
		popup(R.id.layout_weibo_tv_xinlang).performClick(); // authorizes first
		assertEquals("认证成功", toast());
		popup(R.id.layout_weibo_tv_xinlang).performClick();
		waitFor(() -> StatusesAPI.posted.size() == 1 && "发布成功".equals(toast()));
		// The second click posts, with the article's image URL as the pic parameter.
		assertEquals("http://img.newsportal.example/news/p2.jpg", StatusesAPI.posted.get(0).get("pic"));
		popup(R.id.layout_weibo_tv_weixin).performClick();
		waitFor(() -> WXAPIFactory.sent.size() == 1);
		assertEquals(TITLE_LINK, WXAPIFactory.sent.get(0).message.title);
		popup(R.id.layout_weibo_tv_renren).performClick();
		waitFor(() -> RennClient.sent.size() == 1);

		// An article built only from an id and a title, with no image extra, is shared without a
		// picture field.
		NewsDetailActivity plain = Robolectric.buildActivity(NewsDetailActivity.class, new Intent() // no image
				.putExtra("contentIndexId", "14000101").putExtra("title", "外滩滨水区夜景灯光全新亮相")).setup().get();
		click(plain, R.id.act_detail_tv_share);
		popup(R.id.layout_weibo_tv_shanghai).performClick();
		waitFor(() -> server.posts().size() == 2);
		assertNull(server.posts().get(1).getString("picture"));
	}
}
