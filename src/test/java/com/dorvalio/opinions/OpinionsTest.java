package com.dorvalio.opinions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.dorvalio.project.utils.GloableData;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OpinionsTest {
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
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Starts the activity that `from` started last, as the system would. */
	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Drags a finger dy pixels over the pull-to-refresh view (down: dy > 0). */
	static void pull(View view, int dy) {
		if (dy < 0) { // to the end of the list first
			ListView list = (ListView) ((android.view.ViewGroup) view).getChildAt(1);
			list.setSelection(list.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300 + dy / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 300 + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String rowText(ListView list, int row, int id) {
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static OpinionsActivity openOpinions() throws InterruptedException {
		final OpinionsActivity a = Robolectric.buildActivity(OpinionsActivity.class).setup().get();
		final ListView list = a.findViewById(R.id.lv_options);
		waitFor(() -> list.getAdapter() != null);
		return a;
	}

	@Test
	public void tabsShowCommentaryWithBadgesAndLatestCommentsAndPageOn() throws Exception {
		OpinionsActivity a = openOpinions();
		assertEquals("观点", text(a, R.id.axure_base_top_title));
		final ListView list = a.findViewById(R.id.lv_options);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("评论：城市管理要有绣花功夫", rowText(list, 0, R.id.tv_ll_options_item_title));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_ll_options_item_net_comment).getVisibility());
		View plain = list.getAdapter().getView(3, null, list); // nodeId ""
		assertEquals(View.GONE, plain.findViewById(R.id.iv_ll_options_item_net_comment).getVisibility());

		pull(a.findViewById(R.id.options_pull_refresh_view), -400);
		waitFor(() -> list.getAdapter().getCount() == 11);

		a.findViewById(R.id.rbtn_options_top2).performClick();
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("示例读者", rowText(list, 0, R.id.tv_ll_options_gentie_item_nickname));
		assertEquals("说得好，城市管理就要精细。", rowText(list, 0, R.id.tv_ll_options_gentie_item_title));
		a.findViewById(R.id.rbtn_options_top1).performClick();
		assertEquals(11, list.getAdapter().getCount());

		a.findViewById(R.id.axure_base_top_leftbtn).performClick();
		assertTrue(a.slidingMenu.isMenuShowing());
	}

	@Test
	public void pullDownCachesOnlyWhereTheSettingsAllow() throws Exception {
		OpinionsActivity a = openOpinions();
		final ListView list = a.findViewById(R.id.lv_options);
		assertEquals("2G/3G", GloableData.CheckNetworkState(a));
		assertNull(Utils.read(a, "pinglun")); // the first load is not cached
		final Object before = list.getAdapter();
		pull(a.findViewById(R.id.options_pull_refresh_view), 400);
		waitFor(() -> list.getAdapter() != before);
		assertNull(Utils.read(a, "pinglun")); // not on 2G/3G unless allowed
		Preferences.getPrefer(a).putBoolean("isOpen", true);
		pull(a.findViewById(R.id.options_pull_refresh_view), 400);
		waitFor(() -> Utils.read(a, "pinglun") != null);
		assertEquals(10, ((ArrayList<?>) Utils.read(a, "pinglun")).size());

		// the next screen reads the cache instead of asking the server
		System.setProperty("http.proxyPort", "1");
		try {
			OpinionsActivity b = Robolectric.buildActivity(OpinionsActivity.class).setup().get();
			assertEquals(10, ((ListView) b.findViewById(R.id.lv_options)).getAdapter().getCount());
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
	}

	@Test
	public void failedRequestAndNoNetworkAreReported() throws Exception {
		System.setProperty("http.proxyPort", "1");
		try {
			Robolectric.buildActivity(OpinionsActivity.class).setup();
			waitFor(() -> "获取数据失败".equals(toast()));
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		OpinionsActivity a = openOpinions();
		shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		a.findViewById(R.id.rbtn_options_top2).performClick();
		assertEquals("网络无法连接，请重试", toast());
	}

	@Test
	public void commentaryDetailCountsCommentsAndCollects() throws Exception {
		OpinionsActivity a = openOpinions();
		final ListView list = a.findViewById(R.id.lv_options);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		final OpinionsDetailActivity d = follow(a, OpinionsDetailActivity.class).get();
		assertEquals("评论：城市管理要有绣花功夫", text(d, R.id.act_detail_tv_title));
		assertEquals("城市管理要有绣花功夫，值得思考。", text(d, R.id.act_detail_tv_description));
		assertTrue(text(d, R.id.act_detail_tv_date).startsWith(d.getString(R.string.news_text_date)));
		waitFor(() -> "2".equals(text(d, R.id.act_detail_tv_relay)));
		// the reloaded list shows the read item grey
		final Object before = list.getAdapter();
		pull(a.findViewById(R.id.options_pull_refresh_view), 400);
		waitFor(() -> list.getAdapter() != before);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(a.getResources().getColor(R.color.hui),
				((TextView) row.findViewById(R.id.tv_ll_options_item_title)).getCurrentTextColor());

		d.findViewById(R.id.act_detail_tv_collection).performClick();
		assertEquals("收藏成功", toast());
		ArrayList<?> kept = (ArrayList<?>) Utils.read(d, "collection");
		assertEquals("14000601", ((CollectionBean) kept.get(0)).getContentIndexId());
		d.findViewById(R.id.act_detail_tv_collection).performClick();
		assertEquals("取消收藏", toast());
		assertTrue(((ArrayList<?>) Utils.read(d, "collection")).isEmpty());
	}

	@Test
	public void latestCommentOpensTheArticleAndItsVideoPlays() throws Exception {
		OpinionsActivity a = openOpinions();
		final ListView list = a.findViewById(R.id.lv_options);
		a.findViewById(R.id.rbtn_options_top2).performClick();
		waitFor(() -> list.getAdapter().getCount() == 4);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		final OpinionsDetailActivity d = follow(a, OpinionsDetailActivity.class).get();
		waitFor(() -> "2".equals(text(d, R.id.act_detail_tv_relay)));
		assertEquals("评论：城市管理要有绣花功夫", text(d, R.id.act_detail_tv_title));
		assertEquals("城市管理要有绣花功夫。这需要各方共同努力，也需要每个人从身边做起。", text(d, R.id.act_detail_tv_content));
		assertEquals(View.GONE, d.findViewById(R.id.act_video_iv_play).getVisibility());

		Intent intent = new Intent().putExtra("flag", 2).putExtra("contentIndexId", "14000401");
		final OpinionsDetailActivity v = Robolectric.buildActivity(OpinionsDetailActivity.class, intent).setup().get();
		waitFor(() -> v.findViewById(R.id.act_video_iv_play).getVisibility() == View.VISIBLE);
		v.findViewById(R.id.act_video_iv_play).performClick();
		Intent play = shadowOf(v).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/mp4", play.getType());
		assertTrue(play.getData().toString().endsWith(".mp4"));
	}

	static OpinionsDetailActivity openDetail() throws InterruptedException {
		Intent intent = new Intent().putExtra("flag", 1).putExtra("contentIndexId", "14000602")
				.putExtra("title", "评论：让每位老人都能用上智能手机").putExtra("link", "http://www.newsportal.example/n/14000602.html")
				.putExtra("sourceUrl", "http://www.newsportal.example/n/14000602.html")
				.putExtra("image", "http://img.newsportal.example/news/p2.jpg").putExtra("date", "2026-12-16 10:00");
		final OpinionsDetailActivity d = Robolectric.buildActivity(OpinionsDetailActivity.class, intent).setup().get();
		waitFor(() -> "1".equals(text(d, R.id.act_detail_tv_relay)));
		return d;
	}

	@Test
	public void postedCommentIsCountedAndListedUnderTheItem() throws Exception {
		final OpinionsDetailActivity d = openDetail();
		d.findViewById(R.id.act_detail_et_comment).performClick();
		EditText et = findInPopup(R.id.et_opinions_pop);
		et.setText("");
		clickInPopup(R.id.bt_opinions_pop_send);
		assertEquals("评论内容不能为空", toast());

		et.setText("abc");
		assertEquals("137", ((TextView) findInPopup(R.id.tv_opinions_pop_number)).getText().toString());
		et.setText(new String(new char[140]).replace('\0', 'x'));
		et.setSelection(140);
		et.getText().append("y");
		assertEquals(140, et.getText().length());

		et.setText("社区培训是个好主意");
		clickInPopup(R.id.bt_opinions_pop_send);
		waitFor(() -> "发送评论成功！".equals(toast()));
		assertEquals("2", text(d, R.id.act_detail_tv_relay));
		assertEquals("资讯平台网友", server.comments().get(0).getString("nickname"));
		assertEquals("社区培训是个好主意", server.comments().get(0).getString("content"));

		d.findViewById(R.id.act_detail_tv_relay).performClick();
		final OpinionsListActivity l = follow(d, OpinionsListActivity.class).get();
		final ListView list = l.findViewById(R.id.lv_optionslist);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("资讯平台网友", rowText(list, 0, R.id.tv_optionslist_item_name));
		assertEquals("社区培训是个好主意", rowText(list, 0, R.id.tv_optionslist_item_content));
		assertEquals("跟帖", text(l, R.id.axure_base_top_title));

		// the latest comments show it too
		OpinionsActivity a = openOpinions();
		final ListView latest = a.findViewById(R.id.lv_options);
		a.findViewById(R.id.rbtn_options_top2).performClick();
		waitFor(() -> latest.getAdapter().getCount() == 5);
		assertEquals("社区培训是个好主意", rowText(latest, 0, R.id.tv_ll_options_gentie_item_title));

		// another reader comments: pull down shows it, pull up loads the rest
		HttpThread t = new HttpPostJsonThread(HttpInterface.comment("14000602", "", "", "读者", "同意", "Android"),
				new HttpCallBack(), 1);
		t.start();
		t.join();
		pull(l.findViewById(R.id.optionslist_pull_refresh_view), 400);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("同意", rowText(list, 0, R.id.tv_optionslist_item_content));
		final Object before = list.getAdapter();
		pull(l.findViewById(R.id.optionslist_pull_refresh_view), -400);
		waitFor(() -> list.getAdapter() != before);
		assertEquals(3, list.getAdapter().getCount());
		l.findViewById(R.id.axure_base_top_leftbtn).performClick();
		assertTrue(l.isFinishing());
	}

	/** A view of the popup shown last. */
	static <T extends View> T findInPopup(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(id);
	}

	static void clickInPopup(int id) {
		findInPopup(id).performClick();
	}

	@Test
	public void sharesReachEachServiceAlsoAfterComingBack() throws Exception {
		ActivityController<OpinionsDetailActivity> c = Robolectric.buildActivity(OpinionsDetailActivity.class,
				new Intent().putExtra("flag", 1).putExtra("contentIndexId", "14000602").putExtra("title", "评论")
						.putExtra("link", "http://www.newsportal.example/n/14000602.html")
						.putExtra("image", "http://img.newsportal.example/news/p2.jpg")).setup();
		final OpinionsDetailActivity d = c.get();
		waitFor(() -> "1".equals(text(d, R.id.act_detail_tv_relay)));
		d.findViewById(R.id.act_detail_tv_share).performClick();
		clickInPopup(R.id.layout_weibo_tv_shanghai);
		assertEquals("请先登录", toast());

		d.share.edit().putString("username", "13800000000").putString("nickname", "示例读者").putString("uid", "1").commit();
		clickInPopup(R.id.layout_weibo_tv_shanghai);
		waitFor(() -> server.posts().size() == 1);
		assertEquals("评论---http://www.newsportal.example/n/14000602.html", server.posts().get(0).getString("content"));

		clickInPopup(R.id.layout_weibo_tv_xinlang); // no token yet: authorizes
		assertEquals("认证成功", toast());
		assertTrue(StatusesAPI.posted.isEmpty());
		clickInPopup(R.id.layout_weibo_tv_xinlang);
		waitFor(() -> "发布成功".equals(toast()));
		assertEquals("评论---http://www.newsportal.example/n/14000602.html", StatusesAPI.posted.get(0).get("text"));

		clickInPopup(R.id.layout_weibo_tv_weixin);
		waitFor(() -> WXAPIFactory.sent.size() == 1);
		assertEquals("http://www.newsportal.example/n/14000602.html",
				((WXWebpageObject) WXAPIFactory.sent.get(0).message.mediaObject).webpageUrl);

		ShadowToast.reset();
		clickInPopup(R.id.layout_weibo_tv_renren); // logs in, then shares
		waitFor(() -> RennClient.sent.size() == 1 && "发布成功".equals(toast()));

		c.pause().stop().restart().start().resume();
		d.findViewById(R.id.act_detail_tv_share).performClick();
		clickInPopup(R.id.layout_weibo_tv_shanghai);
		waitFor(() -> server.posts().size() == 2);
		clickInPopup(R.id.layout_weibo_btn_cancle);
	}

	@Test
	public void fullSizePhotoShowsSavesAndCloses() throws Exception {
		final OpinionsDetailActivity d = openDetail();
		d.findViewById(R.id.act_detail_iv_image).performClick();
		final MaxPhotoActivity m = follow(d, MaxPhotoActivity.class).get();
		final ImageView image = m.findViewById(R.id.act_maxPhoto_iv_image);
		waitFor(() -> image.getDrawable() != null);
		m.findViewById(R.id.act_maxPhoto_btn_save).performClick();
		waitFor(() -> "已保存至相册".equals(toast()));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/p2.jpg").exists());
		ShadowToast.reset();
		m.findViewById(R.id.act_maxPhoto_btn_save).performClick();
		assertEquals("已保存至相册", toast());
		m.findViewById(R.id.act_maxPhoto_btn_close).performClick();
		assertTrue(m.isFinishing());
		assertNotNull(image.getDrawable());
	}
}
