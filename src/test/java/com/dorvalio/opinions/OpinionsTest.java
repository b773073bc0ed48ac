/*
 * Covers the opinions screens against a stub server and holds the helpers that NewsTest imports
 * statically. Request threads deliver their answers through the main looper, so waitFor idles that
 * looper in a loop, and reload pairs an action with the wait for a new list adapter. offline swaps
 * the http.proxyPort property for the length of an action. pull and click produce touches and
 * clicks, while popup, toast and follow read what the last action produced. The tests walk the
 * tabs, caching rules, error toasts, commentary and video detail, posting and listing comments,
 * sharing, and the full-size photo.
 */
package com.dorvalio.opinions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvalio.frame.http.HttpCallBack;
import com.dorvalio.frame.http.thread.HttpPostJsonThread;
import com.dorvalio.frame.http.thread.HttpThread;
import com.dorvalio.project.httpinterface.HttpInterface;
import com.dorvalio.project.module.R;
import com.dorvalio.project.module.news.activity.MaxPhotoActivity;
import com.dorvalio.project.module.opinions.activity.OpinionsActivity;
import com.dorvalio.project.module.opinions.activity.OpinionsDetailActivity;
import com.dorvalio.project.module.opinions.activity.OpinionsListActivity;
import com.dorvalio.project.module.set.bean.CollectionBean;
import com.dorvalio.project.utils.Preferences;
import com.dorvalio.project.utils.Utils;
import com.dorvalio.stub.StubServer;
import com.renn.rennsdk.RennClient;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.weibo.sdk.android.api.StatusesAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OpinionsTest {
	static final String LINK = "http://www.newsportal.example/n/14000602.html";
	/**
	 * One stub server for each test, created in startServer and stopped in stopServer.
	 */
	static StubServer server;

	@Before
	public void startServer() {
		server = StubServer.start();
		StatusesAPI.posted.clear();
		WXAPIFactory.sent.clear();
		RennClient.sent.clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds (the request threads answer there). */
	public static void waitFor(BooleanSupplier condition) throws Exception {
		// The condition is checked before each round, so one that already holds costs no idling;
		// after 200 rounds of 50 ms, about 10 s plus looper work, the final check fails with
		// "timed out".
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/**
	 * Like Runnable but allowed to throw checked exceptions, so actions can call waitFor, pull or
	 * Robolectric controllers directly.
	 */
	public interface Step {
		void run() throws Exception;
	}

	/** Runs the action and waits until the list has a new adapter. */
	public static void reload(ListView list, Step action) throws Exception {
		// The adapter is captured before the action so that only a newly set adapter ends the
		// wait; an action that refreshes the existing adapter in place would time out.
		Object before = list.getAdapter();
		action.run();
		waitFor(() -> list.getAdapter() != null && list.getAdapter() != before);
	}

	/** Runs the action while the server cannot be reached. */
	public static void offline(Step action) throws Exception {
		// The earlier port is kept and put back in finally, so a failing action does not leave
		// later steps with port 1.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			action.run();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	public static String toast() {
		// ShadowToast.reset clears this value, which the tests use before waiting for a text that
		// was already shown once.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Starts the activity that `from` started last, as the system would. */
	public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		// Consumes the next started intent, checks its target class, and builds the activity from
		// that same intent so it sees the extras the caller put in.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Drags a finger dy pixels over the pull-to-refresh view (down: dy > 0). */
	public static void pull(View view, int dy) {
		// Child 1 of the pull-to-refresh view is taken as its list; the selection moves to the
		// edge being pulled, and the looper is idled so the list lays out there before the touch.
		ListView list = (ListView) ((ViewGroup) view).getChildAt(1);
		list.setSelection(dy < 0 ? list.getCount() - 1 : 0); // to the end it is pulled from
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// Four events at x 100 and 10 ms apart: DOWN, two MOVEs, then UP. y steps by dy/2 and then
		// stops, so dy 400 gives 300, 500, 700, 700, and dy -400 gives 300, 100, -100, -100.
		for (int i = 0; i < 4; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 100, 300 + dy * Math.min(i, 2) / 2, 0));
		}
	}

	public static void click(Activity a, int id) {
		// performClick runs the click handling directly, without any touch events.
		a.findViewById(id).performClick();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String rowText(ListView list, int row, int id) {
		// Makes a fresh row from getView with no convertView, so any position can be read, whether
		// laid out or not.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** A view of the popup shown last. */
	public static <T extends View> T popup(int id) {
		// Looks in the last popup window the application showed, and the found view is cast to the
		// caller's type unchecked.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	static OpinionsActivity openOpinions() throws Exception {
		OpinionsActivity a = Robolectric.buildActivity(OpinionsActivity.class).setup().get();
		ListView list = a.findViewById(R.id.lv_options);
		waitFor(() -> list.getAdapter() != null);
		return a;
	}

	static ActivityController<OpinionsDetailActivity> openDetail() throws Exception {
		// Extras for item 14000602 under flag 1, with the link and image that the share and photo
		// tests check; the count of 1 is the stub server's existing comment for it.
		Intent intent = new Intent().putExtra("flag", 1).putExtra("contentIndexId", "14000602").putExtra("title", "评论")
				.putExtra("link", LINK).putExtra("image", "http://img.newsportal.example/news/p2.jpg");
		ActivityController<OpinionsDetailActivity> c = Robolectric.buildActivity(OpinionsDetailActivity.class, intent).setup();
		waitFor(() -> "1".equals(text(c.get(), R.id.act_detail_tv_relay)));
		return c;
	}

	@Test
	public void tabsShowCommentaryWithBadgesAndLatestCommentsAndPageOn() throws Exception {
		ActivityController<OpinionsActivity> c = Robolectric.buildActivity(OpinionsActivity.class).setup();
		OpinionsActivity a = c.get();
		assertEquals("观点", text(a, R.id.axure_base_top_title));
		ListView list = a.findViewById(R.id.lv_options);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("评论：城市管理要有绣花功夫", rowText(list, 0, R.id.tv_ll_options_item_title));
		int badge = R.id.iv_ll_options_item_net_comment;
		View row0 = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row0.findViewById(badge).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(3, null, list).findViewById(badge).getVisibility()); // nodeId ""
		assertEquals(View.GONE, list.getAdapter().getView(3, row0, list).findViewById(badge).getVisibility()); // recycled

		View pullView = a.findViewById(R.id.options_pull_refresh_view);
		pull(pullView, -400);
		// A pull up appends one item, so 10 rows become 11.
		waitFor(() -> list.getAdapter().getCount() == 11);
		c.pause().stop(); // to the background and back: page 1 again, then the next pull asks for page 2
		reload(list, () -> c.restart().start().resume());
		assertEquals(10, list.getAdapter().getCount());
		pull(pullView, -400);
		waitFor(() -> list.getAdapter().getCount() == 11);
		// The second tab shows 4 latest comments, each with a nickname, the commented title and
		// the comment's text.
		click(a, R.id.rbtn_options_top2);
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("示例读者", rowText(list, 0, R.id.tv_ll_options_gentie_item_nickname));
		assertEquals("评论：城市管理要有绣花功夫", rowText(list, 0, R.id.tv_ll_options_gentie_item_title));
		assertEquals("说得好，城市管理就要精细。", rowText(list, 0, R.id.tv_ll_options_gentie_item_content));
		// Switching back keeps the 11 rows paged in before, rather than dropping to the first
		// page.
		click(a, R.id.rbtn_options_top1);
		assertEquals(11, list.getAdapter().getCount());
		click(a, R.id.axure_base_top_leftbtn);
		assertTrue(a.slidingMenu.isMenuShowing());
	}

	@Test
	public void pullDownCachesOnlyWhereTheSettingsAllow() throws Exception {
		OpinionsActivity a = openOpinions();
		ListView list = a.findViewById(R.id.lv_options);
		View pullView = a.findViewById(R.id.options_pull_refresh_view);
		assertNull(Utils.read(a, "pinglun")); // the first load is not cached
		reload(list, () -> pull(pullView, 400));
		assertNull(Utils.read(a, "pinglun")); // nor a reload on 2G/3G, unless allowed
		// isOpen allows caching on a mobile connection; this pull is not wrapped in reload, so the
		// wait is on the cache file instead.
		Preferences.getPrefer(a).putBoolean("isOpen", true);
		pull(pullView, 400);
		waitFor(() -> Utils.read(a, "pinglun") != null);
		assertEquals(10, ((ArrayList<?>) Utils.read(a, "pinglun")).size());
		offline(() -> { // the next screen shows the cache without asking
			ListView next = Robolectric.buildActivity(OpinionsActivity.class).setup().get().findViewById(R.id.lv_options);
			assertEquals(10, next.getAdapter().getCount());
		});
	}

	@Test
	public void failedRequestAndNoNetworkAreReported() throws Exception {
		offline(() -> {
			Robolectric.buildActivity(OpinionsActivity.class).setup();
			waitFor(() -> "获取数据失败".equals(toast()));
		});
		OpinionsActivity a = openOpinions();
		// With no active network, the tab switch reports the problem at once, with no waiting.
		shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		click(a, R.id.rbtn_options_top2);
		assertEquals("网络无法连接，请重试", toast());
	}

	@Test
	public void commentaryDetailCountsCommentsAndCollects() throws Exception {
		OpinionsActivity a = openOpinions();
		ListView list = a.findViewById(R.id.lv_options);
		// An item click at position 0 with a null view; the detail screen's count of 2 comes from
		// the stub server.
		list.performItemClick(null, 0, 0);
		OpinionsDetailActivity d = follow(a, OpinionsDetailActivity.class).get();
		assertEquals("评论：城市管理要有绣花功夫", text(d, R.id.act_detail_tv_title));
		assertEquals("城市管理要有绣花功夫，值得思考。", text(d, R.id.act_detail_tv_description));
		assertTrue(text(d, R.id.act_detail_tv_date).startsWith("日期：20"));
		waitFor(() -> "2".equals(text(d, R.id.act_detail_tv_relay)));
		reload(list, () -> pull(a.findViewById(R.id.options_pull_refresh_view), 400));
		// After the detail was opened, a reload greys the read title; reusing that row for unread
		// item 1 must restore the opaque dark grey 0xFF222222.
		View read = list.getAdapter().getView(0, null, list);
		assertEquals(a.getColor(R.color.hui), ((TextView) read.findViewById(R.id.tv_ll_options_item_title)).getCurrentTextColor());
		assertEquals(0xFF222222, ((TextView) list.getAdapter().getView(1, read, list) // recycled for an unread one
				.findViewById(R.id.tv_ll_options_item_title)).getCurrentTextColor());

		click(d, R.id.act_detail_tv_collection);
		assertEquals("收藏成功", toast());
		// The collection stores the opened item under id 14000601.
		assertEquals("14000601", ((CollectionBean) ((ArrayList<?>) Utils.read(d, "collection")).get(0)).getContentIndexId());
		click(d, R.id.act_detail_tv_collection);
		assertEquals("取消收藏", toast());
		assertTrue(((ArrayList<?>) Utils.read(d, "collection")).isEmpty());
	}

	@Test
	public void latestCommentOpensTheArticleAndItsVideoPlays() throws Exception {
		OpinionsActivity a = openOpinions();
		ListView list = a.findViewById(R.id.lv_options);
		click(a, R.id.rbtn_options_top2);
		waitFor(() -> list.getAdapter().getCount() == 4);
		list.performItemClick(null, 0, 0);
		ActivityController<OpinionsDetailActivity> c = follow(a, OpinionsDetailActivity.class);
		OpinionsDetailActivity d = c.get();
		waitFor(() -> "2".equals(text(d, R.id.act_detail_tv_relay)));
		c.pause().stop().restart().start().resume(); // back from the comment list
		assertEquals("评论：城市管理要有绣花功夫", text(d, R.id.act_detail_tv_title));
		assertTrue(text(d, R.id.act_detail_tv_content).startsWith("城市管理要有绣花功夫。这需要"));
		assertEquals("城市管理要有绣花功夫，值得思考。", text(d, R.id.act_detail_tv_description));
		// A non-video item keeps the play button hidden.
		assertEquals(View.GONE, d.findViewById(R.id.act_video_iv_play).getVisibility());
		click(d, R.id.act_detail_tv_collection);
		// The stored bean mirrors what the screen shows: title plus description, the content text,
		// and the date shown after its label prefix.
		CollectionBean kept = (CollectionBean) ((ArrayList<?>) Utils.read(d, "collection")).get(0);
		assertEquals(text(d, R.id.act_detail_tv_title) + text(d, R.id.act_detail_tv_description), kept.getTitle() + kept.getDescription());
		assertEquals(text(d, R.id.act_detail_tv_content), kept.getContentText());
		assertEquals(text(d, R.id.act_detail_tv_date), "日期：" + kept.getDate());
		assertTrue(kept.getDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		Intent intent = new Intent().putExtra("flag", 2).putExtra("contentIndexId", "14000401"); // a video
		OpinionsDetailActivity v = Robolectric.buildActivity(OpinionsDetailActivity.class, intent).setup().get();
		// The play button appears once the video item's data arrives, and tapping it starts a VIEW
		// intent typed video/mp4.
		waitFor(() -> v.findViewById(R.id.act_video_iv_play).getVisibility() == View.VISIBLE);
		click(v, R.id.act_video_iv_play);
		Intent play = shadowOf(v).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/mp4", play.getType());
		assertTrue(play.getData().toString().endsWith(".mp4"));
	}

	@Test
	public void postedCommentIsCountedAndListedUnderTheItem() throws Exception {
		OpinionsDetailActivity d = openDetail().get();
		click(d, R.id.act_detail_et_comment);
		EditText et = popup(R.id.et_opinions_pop);
		popup(R.id.bt_opinions_pop_send).performClick();
		assertEquals("评论内容不能为空", toast());
		et.setText("abc");
		// Three characters leave 137 of 140.
		assertEquals("137", ((TextView) popup(R.id.tv_opinions_pop_number)).getText().toString());
		// Builds 140 x characters by replacing the NUL chars of a fresh array; with the cursor at
		// the end, an appended y is taken back and the length stays 140.
		et.setText(new String(new char[140]).replace('\0', 'x'));
		et.setSelection(140);
		et.getText().append("y"); // the 141st character is taken back
		assertEquals(140, et.getText().length());

		et.setText("社区培训是个好主意");
		popup(R.id.bt_opinions_pop_send).performClick();
		waitFor(() -> "发送评论成功！".equals(toast()));
		// The stub server already had one comment for the item, so the count goes from 1 to 2.
		assertEquals("2", text(d, R.id.act_detail_tv_relay));
		assertEquals("资讯平台网友", server.comments().get(0).getString("nickname"));

		click(d, R.id.act_detail_tv_relay);
		OpinionsListActivity l = follow(d, OpinionsListActivity.class).get();
		ListView list = l.findViewById(R.id.lv_optionslist);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("跟帖", text(l, R.id.axure_base_top_title));
		// Both comments are listed, the new one first.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("资讯平台网友", rowText(list, 0, R.id.tv_optionslist_item_name));
		assertEquals("社区培训是个好主意", rowText(list, 0, R.id.tv_optionslist_item_content));

		OpinionsActivity a = openOpinions(); // the latest comments show it too
		ListView latest = a.findViewById(R.id.lv_options);
		click(a, R.id.rbtn_options_top2);
		// The latest-comments tab grows from 4 to 5 rows, with the new comment at the top.
		waitFor(() -> latest.getAdapter().getCount() == 5);
		assertEquals("社区培训是个好主意", rowText(latest, 0, R.id.tv_ll_options_gentie_item_content));

		// another reader comments: pull down shows it; pull up asks for more
		HttpThread t = new HttpPostJsonThread(HttpInterface.comment("14000602", "", "", "读者", "同意", "Android"),
				new HttpCallBack(), 1);
		// The request runs on its own thread and is joined, so it has finished before the pull
		// down below.
		t.start();
		t.join();
		// A pull down shows the third comment; a pull up still sets a new adapter, which reload
		// needs, but adds no rows.
		reload(list, () -> pull(l.findViewById(R.id.optionslist_pull_refresh_view), 400));
		assertEquals(3, list.getAdapter().getCount());
		reload(list, () -> pull(l.findViewById(R.id.optionslist_pull_refresh_view), -400));
		assertEquals(3, list.getAdapter().getCount());
		click(l, R.id.axure_base_top_leftbtn);
		assertTrue(l.isFinishing());
	}

	@Test
	public void sharesReachEachServiceAlsoAfterComingBack() throws Exception {
		ActivityController<OpinionsDetailActivity> c = openDetail();
		OpinionsDetailActivity d = c.get();
		click(d, R.id.act_detail_tv_share);
		popup(R.id.layout_weibo_tv_shanghai).performClick();
		assertEquals("请先登录", toast());
		d.share.edit().putString("username", "13800000000").putString("nickname", "示例读者").putString("uid", "1").commit();
		popup(R.id.layout_weibo_tv_shanghai).performClick();
		// Waits for the success toast and for the latest dialog to be closed.
		waitFor(() -> "发布成功".equals(toast()) && !ShadowDialog.getLatestDialog().isShowing());
		// The shared text is the item title, three hyphens and its link.
		assertEquals("评论---" + LINK, server.posts().get(0).getString("content"));

		popup(R.id.layout_weibo_tv_xinlang).performClick(); // no token yet: authorizes
		assertEquals("认证成功", toast());
		assertTrue(StatusesAPI.posted.isEmpty());
		popup(R.id.layout_weibo_tv_xinlang).performClick();
		waitFor(() -> "发布成功".equals(toast()));
		assertEquals("评论---" + LINK, StatusesAPI.posted.get(0).get("text"));
		popup(R.id.layout_weibo_tv_weixin).performClick();
		waitFor(() -> WXAPIFactory.sent.size() == 1);
		assertEquals(LINK, ((WXWebpageObject) WXAPIFactory.sent.get(0).message.mediaObject).webpageUrl);
		// Clearing toasts makes the next wait need a fresh success toast rather than the one from
		// the earlier post.
		ShadowToast.reset();
		popup(R.id.layout_weibo_tv_renren).performClick(); // logs in, then shares
		waitFor(() -> RennClient.sent.size() == 1 && "发布成功".equals(toast()));

		// After a full pause-to-resume cycle, the first share target posts again, making two posts
		// on the server.
		c.pause().stop().restart().start().resume();
		click(d, R.id.act_detail_tv_share);
		popup(R.id.layout_weibo_tv_shanghai).performClick();
		waitFor(() -> server.posts().size() == 2);
	}

	@Test
	public void fullSizePhotoShowsSavesAndCloses() throws Exception {
		OpinionsDetailActivity d = openDetail().get();
		// Tapping the header image opens the full-size viewer with the image URL.
		click(d, R.id.act_detail_iv_image);
		MaxPhotoActivity m = follow(d, MaxPhotoActivity.class).get();
		ImageView image = m.findViewById(R.id.act_maxPhoto_iv_image);
		waitFor(() -> image.getDrawable() != null);
		click(m, R.id.act_maxPhoto_btn_save);
		waitFor(() -> "已保存至相册".equals(toast()));
		// The saved file takes the last segment of the image URL as its name, under DCIM/Camera on
		// external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/p2.jpg").exists());
		ShadowToast.reset();
		click(m, R.id.act_maxPhoto_btn_save); // already there
		// The toast is read without waiting, so saving a file that already exists reports at once.
		assertEquals("已保存至相册", toast());
		click(m, R.id.act_maxPhoto_btn_close);
		// The close button finishes the activity.
		assertTrue(m.isFinishing());
	}
}
