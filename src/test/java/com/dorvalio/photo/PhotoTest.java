/*
 * Drives the photo screen and its album under Robolectric against one local StubServer that every
 * test in the class shares. The tests check the day strip, late and failed loads, the month
 * picker, the album pager, downloads and the share targets. openPhotos starts the screen, waits
 * for today's title and then moves to yesterday through select. openAlbum clicks the photo and
 * builds the detail screen from the intent that click recorded. Every wait goes through await,
 * which gives background requests real time while it advances the main looper.
 */
package com.dorvalio.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dorvalio.project.module.R;
import com.dorvalio.project.module.news.bean.NewsBean;
import com.dorvalio.project.module.photo.activity.PhotoActivity;
import com.dorvalio.project.module.photo.activity.PhotoDetailActivity;
import com.dorvalio.project.module.photo.view.PhotoView;
import com.dorvalio.project.module.set.LogInActivity;
import com.dorvalio.project.utils.Utils;
import com.dorvalio.stub.StubServer;
import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.param.PutFeedParam;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.weibo.sdk.android.api.StatusesAPI;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Native graphics: the album decodes its cached image files. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
	/**
	 * Started before the first test and stopped after the last, so every request in the class goes
	 * to this one server.
	 */
	static StubServer server;
	/**
	 * Fixed when the class loads. The strip is zero-based by day of year, so a date sits at
	 * getDayOfYear() - 1; for example, 1 February is day 32 and position 31.
	 */
	static final LocalDate TODAY = LocalDate.now(), YESTERDAY = TODAY.minusDays(1);

	@BeforeClass
	public static void startServer() {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * StatusesAPI.posted, WXAPIFactory.sent and RennClient.sent are static lists, so they are
	 * emptied here. Otherwise the size == 1 waits and latest-toast checks could match entries left
	 * by an earlier test.
	 */
	@Before
	public void clearShares() {
		StatusesAPI.posted.clear();
		WXAPIFactory.sent.clear();
		RennClient.sent.clear();
		ShadowToast.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Idles the main looper until the condition holds or 10 s pass. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// The condition is checked before each pass, so one that already holds returns at once.
		// Each pass sleeps 20 ms of real time for network threads, then advances the main looper
		// 20 ms so their posted results get handled.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean()
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// Re-checked after the loop, so leaving at the deadline fails with "timed out" instead of
		// returning quietly.
		assertTrue("timed out", done.getAsBoolean());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Only the newest toast is compared, so a matching toast stops counting as soon as another
	 * toast follows it.
	 */
	static void awaitToast(String expected) throws InterruptedException {
		await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Opens the photo screen, which starts on today, then moves the strip to yesterday and waits for its photo. */
	static PhotoActivity openPhotos() throws InterruptedException {
		PhotoActivity a = Robolectric.setupActivity(PhotoActivity.class);
		await(() -> text(a, R.id.tv_act_phone_title).equals("外滩晨雾"));
		// Yesterday is one position before today; on day 100, for example, the strip moves from
		// position 99 to 98.
		select(a, YESTERDAY.getDayOfYear() - 1, "梧桐落叶");
		return a;
	}

	static void select(PhotoActivity a, int position, String title) throws InterruptedException {
		((Gallery) a.findViewById(R.id.act_photo_ge)).setSelection(position);
		// The wait needs the title view to be VISIBLE as well as to hold the text.
		await(() -> text(a, R.id.tv_act_phone_title).equals(title)
				&& a.findViewById(R.id.tv_act_phone_title).getVisibility() == View.VISIBLE);
	}

	static PhotoDetailActivity openAlbum(PhotoActivity a) {
		// The click only records the start intent. The detail screen is then built from that same
		// intent, so extras such as newsBean and link reach it.
		a.findViewById(R.id.iv_act_photo_photo).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PhotoDetailActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(PhotoDetailActivity.class, next).setup().get();
	}

	@Test
	public void dayStripShowsTheSelectedDayAndLoadsItsPhoto() throws Exception {
		PhotoActivity a = Robolectric.setupActivity(PhotoActivity.class);
		await(() -> text(a, R.id.tv_act_phone_title).equals("外滩晨雾")); // starts on today
		Gallery strip = (Gallery) a.findViewById(R.id.act_photo_ge);
		// One strip item per day of the year: 365, or 366 in a leap year.
		assertEquals(TODAY.lengthOfYear(), strip.getCount());
		assertEquals(TODAY.getDayOfYear() - 1, strip.getSelectedItemPosition());
		assertEquals(String.valueOf(TODAY.getDayOfMonth()), text(a, R.id.act_photo_tv_days));
		String[] week = { "MON", "TUE", "WED", "THR", "FRI", "SAT", "SUN" };
		// DayOfWeek.ordinal() is 0 for MONDAY, so a Wednesday picks week[2], "WED". The array
		// spells the entries the way the screen does.
		assertEquals(week[TODAY.getDayOfWeek().ordinal()], text(a, R.id.act_photo_tv_week));
		assertEquals(TODAY.getMonthValue() + "月", text(a, R.id.month));
		// First of today's two images, matching the two-entry list checked below.
		assertEquals("1/2", text(a, R.id.tv_act_phone_size));
		assertEquals("清晨的外滩笼罩在薄雾中。", text(a, R.id.tv_act_phone_description));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_act_phone_description).getVisibility());
		// The image is set after the text, so it gets its own wait.
		await(() -> ((ImageView) a.findViewById(R.id.iv_act_photo_photo)).getDrawable() != null);

		// The screen keeps fetched days in the file "tupian" and each day's image list in
		// "tupianImage", keyed by LocalDate.toString() strings in yyyy-MM-dd form.
		Map<?, ?> days = (Map<?, ?>) Utils.read(a, "tupian");
		assertTrue(days.containsKey(TODAY.toString()));
		assertEquals(2, ((ArrayList<?>) ((Map<?, ?>) Utils.read(a, "tupianImage")).get(TODAY.toString())).size());

		// yesterday's reply comes late, after the strip went back to today: today stays shown
		String port = System.getProperty("http.proxyPort");
		// A listening socket on a free port that answers nothing until the test copies bytes, so
		// the reply for yesterday can be held back. The 10 s timeout keeps accept from blocking
		// forever.
		try (ServerSocket hold = new ServerSocket(0)) {
			hold.setSoTimeout(10000);
			// Pointing http.proxyPort at the held socket routes the request for yesterday there.
			System.setProperty("http.proxyPort", String.valueOf(hold.getLocalPort()));
			strip.setSelection(YESTERDAY.getDayOfYear() - 1);
			// The loading dialog showing means the request for yesterday is in flight.
			await(() -> PhotoActivity.mDialog.isShowing());
			// accept returns the app's held connection; upstream is a direct connection to the
			// stub server that will carry it.
			try (Socket held = hold.accept(); Socket upstream = new Socket("127.0.0.1", server.port())) {
				// Restored before the move back to today, so any request from that move goes
				// straight to the server and not to the held socket.
				System.setProperty("http.proxyPort", port);
				select(a, TODAY.getDayOfYear() - 1, "外滩晨雾");
				// Bytes start flowing only now, so yesterday's reply reaches the app after today
				// is on screen again.
				pipe(held.getInputStream(), upstream.getOutputStream());
				pipe(upstream.getInputStream(), held.getOutputStream());
				// One second of real time lets the late reply arrive, then idle runs whatever it
				// posted to the main thread.
				Thread.sleep(1000);
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals("外滩晨雾", text(a, R.id.tv_act_phone_title));
			}
		} finally {
			System.setProperty("http.proxyPort", port);
		}

		a.findViewById(R.id.axure_base_top_leftbtn).performClick();
		assertTrue(a.slidingMenu.isMenuShowing());
	}

	/**
	 * Copies on a thread of its own until the stream ends. Leaving the try blocks above closes the
	 * sockets, which ends the copy with an IOException that is dropped.
	 */
	static void pipe(InputStream in, OutputStream out) {
		new Thread(() -> {
			try {
				in.transferTo(out);
			} catch (IOException e) {
				// closed at the end of the test
			}
		}).start();
	}

	@Test
	public void pickedMonthMovesTheStripToItsFirstDay() throws Exception {
		PhotoActivity a = openPhotos();
		a.findViewById(R.id.month).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(TODAY.getYear(), ((NumberPicker) dialog.findViewById(R.id.year)).getValue());
		// a month other than this one: its first day has no photo (the seed holds the last six days)
		LocalDate first = LocalDate.of(TODAY.getYear(), TODAY.getMonthValue() % 12 + 1, 1);
		((NumberPicker) dialog.findViewById(R.id.month)).setValue(first.getMonthValue());
		// first is built as month m % 12 + 1 in TODAY's year, e.g. 6 becomes 7 and 12 becomes 1.
		// For December the target is therefore 1 January of this same year.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> text(a, R.id.month).equals(first.getMonthValue() + "月"));
		// The strip lands on day 1 of that month at getDayOfYear() - 1; 1 July in a non-leap year
		// is day 182, position 181.
		assertEquals(first.getDayOfYear() - 1, ((Gallery) a.findViewById(R.id.act_photo_ge)).getSelectedItemPosition());
		assertEquals("1", text(a, R.id.act_photo_tv_days));
		awaitToast("没有数据");
	}

	@Test
	public void todayButtonGoesBackToToday() throws Exception {
		PhotoActivity a = openPhotos();
		// No wait is needed: today's data was loaded when the screen opened, so returning to it
		// shows the data at once.
		a.findViewById(R.id.today).performClick();
		assertEquals("外滩晨雾", text(a, R.id.tv_act_phone_title)); // loaded at the start
		assertEquals(TODAY.getDayOfYear() - 1, ((Gallery) a.findViewById(R.id.act_photo_ge)).getSelectedItemPosition());
		assertEquals("1/2", text(a, R.id.tv_act_phone_size));
	}

	@Test
	public void failedRequestSaysSo() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 picks a free port, and closing it right away leaves that port with no
		// listener, so the screen's first request is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			Robolectric.setupActivity(PhotoActivity.class);
			awaitToast("获取数据失败");
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void albumHasAPagePerImageAndDotsFollowTheSwipe() throws Exception {
		PhotoDetailActivity d = openAlbum(openPhotos());
		ViewPager pager = (ViewPager) d.findViewById(R.id.vp_act_photo_detail);
		// Yesterday's album has three images, one page each.
		assertEquals(3, pager.getAdapter().getCount());
		assertNotNull(new PhotoView(d).vp); // the album's pager and dots, also when built on their own
		assertNotNull(new PhotoView(d).viewGroup);
		assertEquals("梧桐落叶", text(d, R.id.tv_ll_photo_detail_title));
		// The page counter starts at 1 of 3.
		assertEquals("1", text(d, R.id.tv_vp_photo_detail_currentpage));
		assertEquals("3", text(d, R.id.tv_vp_photo_detail_totalpage));
		assertEquals("金色街道", text(d, R.id.tv_ll_photo_detail_description));
		await(() -> new File(Utils.IMGCACHE, "p2.jpg").exists());

		ViewGroup dots = (ViewGroup) d.findViewById(R.id.ll_viewGroup);
		// Moving to the third page must highlight dot 2 and put dot 0 back to the plain drawable;
		// idle runs the page-change callback first.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.vote_page_point_now, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.vote_page_point, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		d.findViewById(R.id.axure_base_top_leftbtn).performClick();
		assertTrue(d.isFinishing());
	}

	/** Goes offline after yesterday has loaded, fails on the day before, shows yesterday again from the store and opens its album. */
	static PhotoDetailActivity openOfflineAlbum(PhotoActivity a) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the app treats as offline here.
		shadowOf(cm).setActiveNetworkInfo(null);
		((Gallery) a.findViewById(R.id.act_photo_ge)).setSelection(YESTERDAY.getDayOfYear() - 2);
		// The day before yesterday has not been loaded yet, so selecting it offline ends in the
		// network toast.
		awaitToast("网络无法连接，请重试");
		((Gallery) a.findViewById(R.id.act_photo_ge)).setSelection(YESTERDAY.getDayOfYear() - 1);
		// Yesterday comes back from what was stored when it loaded online.
		await(() -> a.findViewById(R.id.tv_act_phone_title).getVisibility() == View.VISIBLE);
		assertEquals("梧桐落叶", text(a, R.id.tv_act_phone_title));
		return openAlbum(a);
	}

	@Test
	public void offlineAlbumUsesTheCachedImageListUntilTheNetworkIsBack() throws Exception {
		PhotoActivity a = openPhotos();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the connection can be restored later in the test.
		NetworkInfo online = cm.getActiveNetworkInfo();
		PhotoDetailActivity d = openOfflineAlbum(a);
		// Offline, the album receives the stored image list as an ArrayList; after reconnecting it
		// receives a NewsBean, as the last line checks.
		assertTrue(d.getIntent().getSerializableExtra("newsBean") instanceof ArrayList);
		assertEquals(3, ((ViewPager) d.findViewById(R.id.vp_act_photo_detail)).getAdapter().getCount());
		// Unlike the online album, the offline title carries the 今日图片： prefix.
		assertEquals("今日图片：梧桐落叶", text(d, R.id.tv_ll_photo_detail_title));
		assertEquals("金色街道", text(d, R.id.tv_ll_photo_detail_description));

		shadowOf(cm).setActiveNetworkInfo(online);
		select(a, YESTERDAY.getDayOfYear() - 2, "江上渡轮");
		assertTrue(openAlbum(a).getIntent().getSerializableExtra("newsBean") instanceof NewsBean);
	}

	@Test
	public void offlineSharesSendThePageShown() throws Exception {
		PhotoDetailActivity d = openOfflineAlbum(openPhotos());
		((ViewPager) d.findViewById(R.id.vp_act_photo_detail)).setCurrentItem(2);
		// Idle applies the page change before the share reads the current page.
		shadowOf(Looper.getMainLooper()).idle();
		// The third page's image must be cached as p4.jpg before the image shares use its path.
		await(() -> new File(Utils.IMGCACHE, "p4.jpg").exists());
		// The expected post text is the prefixed title, three dashes, then the link extra.
		String title = "今日图片：梧桐落叶---" + d.getIntent().getStringExtra("link");
		// Writing username, uid and nickname to the screen's preferences counts as logged in.
		// Without them the shanghai target asks for login, as the share test shows.
		d.share.edit().putString("username", "13800000000").putString("uid", "1").putString("nickname", "示例读者").commit();
		d.findViewById(R.id.tv_act_photo_detail_share).performClick();
		// The share menu is a PopupWindow whose content view holds a button for each target.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.layout_weibo_tv_shanghai).performClick();
		awaitToast("发布成功");
		assertEquals(title, server.posts().get(server.posts().size() - 1).getString("content"));

		// The first xinlang click only authenticates; the second one posts.
		pop.findViewById(R.id.layout_weibo_tv_xinlang).performClick();
		awaitToast("认证成功");
		pop.findViewById(R.id.layout_weibo_tv_xinlang).performClick();
		await(() -> StatusesAPI.posted.size() == 1);
		assertEquals(title, StatusesAPI.posted.get(0).get("text"));
		// The image sent is the page on screen, not the first page.
		assertTrue(StatusesAPI.posted.get(0).get("pic").endsWith("/p4.jpg"));
		pop.findViewById(R.id.layout_weibo_tv_weixin).performClick();
		await(() -> WXAPIFactory.sent.size() == 1);
		assertEquals("落叶与老洋房", WXAPIFactory.sent.get(0).message.description);
		// renren also sends only on the second click.
		pop.findViewById(R.id.layout_weibo_tv_renren).performClick();
		pop.findViewById(R.id.layout_weibo_tv_renren).performClick();
		await(() -> RennClient.sent.size() == 1);
		PutFeedParam feed = (PutFeedParam) RennClient.sent.get(0);
		assertEquals(title + " 落叶与老洋房", feed.message + " " + feed.description);
		assertTrue(feed.imageUrl.endsWith("/p4.jpg"));
	}

	@Test
	public void downloadSavesTheImageToTheAlbum() throws Exception {
		PhotoDetailActivity d = openAlbum(openPhotos());
		d.findViewById(R.id.tv_act_photo_detail_download).performClick();
		awaitToast("已保存至相册");
		// Saved under DCIM/Camera with the cached file's name.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/p2.jpg").exists());
		ShadowToast.reset();
		d.findViewById(R.id.tv_act_photo_detail_download).performClick();
		// The second save's toast is checked without a wait, so it must appear synchronously.
		assertEquals("已保存至相册", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsToTheFourTargets() throws Exception {
		PhotoDetailActivity d = openAlbum(openPhotos());
		await(() -> new File(Utils.IMGCACHE, "p2.jpg").exists());
		d.findViewById(R.id.tv_act_photo_detail_share).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.layout_weibo_tv_shanghai).performClick();
		// When logged out, the shanghai target shows a login toast and starts LogInActivity
		// instead of posting.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LogInActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		d.share.edit().putString("username", "13800000000").putString("uid", "1").putString("nickname", "示例读者").commit();
		pop.getContentView().findViewById(R.id.layout_weibo_tv_shanghai).performClick();
		awaitToast("发布成功");
		JSONObject post = server.posts().get(server.posts().size() - 1);
		String link = d.getIntent().getStringExtra("link");
		assertEquals("今日图片：梧桐落叶---" + link, post.getString("content"));
		assertNotNull(post.getString("picture"));

		pop.getContentView().findViewById(R.id.layout_weibo_tv_xinlang).performClick();
		awaitToast("认证成功");
		pop.getContentView().findViewById(R.id.layout_weibo_tv_xinlang).performClick();
		await(() -> StatusesAPI.posted.size() == 1);
		assertEquals("今日图片：梧桐落叶---" + link, StatusesAPI.posted.get(0).get("text"));
		// Reset so the wait below matches this post's toast and not the earlier shanghai one.
		ShadowToast.reset();
		awaitToast("发布成功");

		pop.getContentView().findViewById(R.id.layout_weibo_tv_weixin).performClick();
		await(() -> WXAPIFactory.sent.size() == 1);
		// The weixin title joins title and link without the dashes, and is sent to the timeline
		// scene.
		assertEquals("今日图片：梧桐落叶" + link, WXAPIFactory.sent.get(0).message.title);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.sent.get(0).scene);

		pop.getContentView().findViewById(R.id.layout_weibo_tv_renren).performClick();
		// The first renren click sends nothing.
		assertTrue(RennClient.sent.isEmpty());
		ShadowToast.reset();
		pop.getContentView().findViewById(R.id.layout_weibo_tv_renren).performClick();
		awaitToast("发布成功");
		assertEquals("今日图片：梧桐落叶---" + link, ((PutFeedParam) RennClient.sent.get(0)).message);

		pop.getContentView().findViewById(R.id.layout_weibo_btn_cancle).performClick();
		assertFalse(pop.isShowing());
	}

	@Test
	public void bitmapCacheTestScreenIsDeclaredAndOpens() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// getActivityInfo throws NameNotFoundException for an activity missing from the manifest.
		// The screen must also still be open after setup.
		assertNotNull(c.getPackageManager().getActivityInfo(new ComponentName(c, uk.co.senab.bitmapcache.Test.class), 0));
		assertFalse(Robolectric.setupActivity(uk.co.senab.bitmapcache.Test.class).isFinishing());
	}
}
