/*
 * Robolectric tests that drive the video list and poll screens against the StubServer, which is
 * started once for the class and stopped after it. They check list contents, paging, tab switches,
 * play intents, caching, votes and result tallies. Small helpers read text and drawable resource
 * ids off views, find a poll page by its question, and click poll options. Each test waits with
 * waitFor for conditions that hold only once the asynchronous replies have been applied. A failing
 * network is made by pointing the http.proxyPort system property at a closed port, and each test
 * that does this restores the returned port in a finally block so that later tests reach the
 * server again.
 */
package com.dorvalio.videovote;

import static com.dorvalio.opinions.OpinionsTest.waitFor;
import static com.dorvalio.shell.ShellTest.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvalio.project.module.R;
import com.dorvalio.project.module.video.activity.VideoActivity;
import com.dorvalio.project.module.vote.activity.VoteActivity;
import com.dorvalio.project.module.vote.activity.VoteResultActivity;
import com.dorvalio.project.utils.Preferences;
import com.dorvalio.project.utils.Utils;
import com.dorvalio.project.view.PullToRefreshView;
import com.dorvalio.stub.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoVoteTest {
	static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	static void waitForToast(String text) throws Exception {
		// Only the latest toast is compared, so tests call ShadowToast.reset() first wherever the
		// same text may already be showing from an earlier step.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Points the app's proxy at a closed port, so requests fail; returns the working port. */
	public static String breakServer() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Port 0 lets the OS pick a free port. Try-with-resources closes the socket at once,
		// leaving a port number that nothing listens on, so proxied requests fail.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		return port;
	}

	/**
	 * A missing id or a view that is not a TextView throws here, which fails the calling test.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static int drawn(View view, boolean background) {
		// With background set, the view's background is read; otherwise the ImageView's image is
		// read. getCreatedFromResId gives the resource the drawable was loaded from, so tests can
		// compare it with R.drawable constants.
		return shadowOf(background ? view.getBackground() : ((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	// ------------------------------------------------------------------ videos

	@Test
	public void videoTabsShowPagesAppendAndPlay() throws Exception {
		VideoActivity a = Robolectric.buildActivity(VideoActivity.class).setup().get();
		ListView list = a.findViewById(R.id.lv_video);
		// One page holds 10 videos. The child-count check waits for rows to be laid out, so
		// getChildAt(0) below is not null.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10 && list.getChildCount() > 0);
		assertEquals("视频", text(a.getWindow().getDecorView(), R.id.axure_base_top_title));
		View row = list.getChildAt(0);
		assertEquals("航拍苏州河两岸新景", text(row, R.id.act_video_tv_title));

		row.findViewById(R.id.act_video_iv_play).performClick();
		// getNextStartedActivity also removes the intent from the queue.
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/mp4", play.getType());
		assertEquals("http://video.newsportal.example/v/v401.mp4", play.getDataString());
		// With checkActivities(true), starting an intent that no activity resolves throws in
		// Robolectric. The second click then takes the app's no-player path, which shows the toast
		// asserted below.
		shadowOf(a.getApplication()).checkActivities(true); // no player app on this device
		row.findViewById(R.id.act_video_iv_play).performClick();
		assertEquals("没有可以播放视频的应用", ShadowToast.getTextOfLatestToast());
		// This is switched back off so later starts in this test do not throw.
		shadowOf(a.getApplication()).checkActivities(false);

		// Called directly instead of a pull gesture. The next page adds one item, so the count
		// goes from 10 to 11 and the new video sits at index 10.
		a.onFooterRefresh((PullToRefreshView) a.findViewById(R.id.video_pull_refresh_view));
		waitFor(() -> list.getAdapter().getCount() == 11);
		assertEquals("外滩的第一缕阳光", ((com.dorvalio.project.module.news.bean.NewsBean) list.getAdapter().getItem(10)).getVideoTitle());

		a.findViewById(R.id.rbtn_options_top2).performClick();
		// The second tab replaces the list with its own first page of 10. Waiting for the first
		// title to change tells its reply apart from the 10 items already shown.
		waitFor(() -> list.getAdapter().getCount() == 10 && list.getChildCount() > 0
				&& text(list.getChildAt(0), R.id.act_video_tv_title).equals("解放日报：城市温度从细节开始"));
		shadowOf(a.getApplication()).checkActivities(true);
		// The reset stops the assertion below from passing on the toast left over from the first
		// tab.
		ShadowToast.reset();
		list.getChildAt(0).findViewById(R.id.act_video_iv_play).performClick();
		assertEquals("没有可以播放视频的应用", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.axure_base_top_leftbtn).performClick();
		assertTrue(a.slidingMenu.isMenuShowing());
	}

	@Test
	public void videoPullDownCachesOnMobileOnlyWhenAllowedAndCacheServesOffline() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The connection is set to mobile data, where caching depends on the "isOpen" preference
		// checked below.
		network(ConnectivityManager.TYPE_MOBILE);
		VideoActivity a = Robolectric.buildActivity(VideoActivity.class).setup().get();
		ListView list = a.findViewById(R.id.lv_video);
		PullToRefreshView pull = a.findViewById(R.id.video_pull_refresh_view);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		ShadowToast.reset();
		a.onHeaderRefresh(pull);
		waitForToast("获取数据成功");
		// On mobile without "isOpen", the pull-down still succeeds but nothing is stored under
		// "shipin".
		assertNull(Utils.read(context, "shipin"));

		Preferences.getPrefer(context).putBoolean("isOpen", true);
		ShadowToast.reset();
		a.onHeaderRefresh(pull);
		waitForToast("获取数据成功");
		// After "isOpen" is set to true, the same pull-down stores the 10 items of the page.
		assertEquals(10, ((List<?>) Utils.read(context, "shipin")).size());

		// With no connection, the new activity fills from the "shipin" cache and shows no toast at
		// all.
		network(-1);
		ShadowToast.reset();
		VideoActivity b = Robolectric.buildActivity(VideoActivity.class).setup().get();
		ListView cached = b.findViewById(R.id.lv_video);
		assertEquals(10, cached.getAdapter().getCount());
		assertEquals(0, ShadowToast.shownToastCount());
		b.findViewById(R.id.rbtn_options_top2).performClick();
		// Both offline messages are asserted without waiting, so they are shown synchronously.
		assertEquals("网络不给力，请重试", ShadowToast.getTextOfLatestToast());
		b.onHeaderRefresh((PullToRefreshView) b.findViewById(R.id.video_pull_refresh_view));
		assertEquals("网络无法连接，请重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void videoFailedRequestSaysSo() throws Exception {
		// The server is broken before the activity is built, so its very first load fails.
		String port = breakServer();
		try {
			Robolectric.buildActivity(VideoActivity.class).setup();
			waitForToast("获取数据失败");
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void videoFailedFooterPageComesNextAndALeftTabsReplyStaysOut() throws Exception {
		VideoActivity a = Robolectric.buildActivity(VideoActivity.class).setup().get();
		ListView list = a.findViewById(R.id.lv_video);
		PullToRefreshView pull = a.findViewById(R.id.video_pull_refresh_view);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		String port = breakServer();
		try {
			// The failing footer request must not move the page on: the next footer call below
			// still brings item 11.
			a.onFooterRefresh(pull);
			waitForToast("获取数据失败");
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		a.onFooterRefresh(pull);
		waitFor(() -> list.getAdapter().getCount() == 11);

		a.findViewById(R.id.rbtn_options_top2).performClick();
		// Switching back before the second tab answers means that tab's reply must not replace the
		// first tab's 11 items.
		a.findViewById(R.id.rbtn_options_top1).performClick(); // back before the other tab's reply
		// The test waits until the latest dialog is no longer showing, taken as the sign that the
		// outstanding reply has been handled.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(11, list.getAdapter().getCount());
	}

	// ------------------------------------------------------------------ polls

	static ViewPager openPolls(ActivityController<VoteActivity> c) throws Exception {
		ViewPager vp = c.get().findViewById(R.id.vp);
		// Four polls are expected. The first page must exist and have option rows laid out before
		// tests touch it.
		waitFor(() -> vp.getAdapter() != null && vp.getAdapter().getCount() == 4 && page(vp, 0) != null
				&& ((ListView) page(vp, 0).findViewById(R.id.lv_vote_page)).getChildCount() > 0);
		return vp;
	}

	/**
	 * The question texts in pager order: index n is the title of poll n, as used by page().
	 */
	static final String[] QUESTIONS = { "您每天通勤时间大约多长？", "您平时主要通过哪些方式获取新闻？（可多选）",
			"您是否支持延长地铁末班车时间？", "周末您更愿意去哪里？（可多选）" };

	/** The laid-out page of the poll at this index, or null. */
	static View page(ViewPager vp, int index) {
		// The children of a ViewPager are not kept in adapter order, and only pages near the
		// current one exist. Searching by title finds the right page, or gives null if it is not
		// built yet.
		for (int i = 0; i < vp.getChildCount(); i++) {
			if (text(vp.getChildAt(i), R.id.tv_vote_page_title).equals(QUESTIONS[index])) {
				return vp.getChildAt(i);
			}
		}
		return null;
	}

	static void pick(View page, int option) {
		ListView options = page.findViewById(R.id.lv_vote_page);
		// Position and id are both the option index.
		options.performItemClick(options.getChildAt(option), option, option);
	}

	static View icon(View page, int option) {
		// This icon's background drawable shows whether the option is picked.
		return ((ListView) page.findViewById(R.id.lv_vote_page)).getChildAt(option).findViewById(R.id.iv_vote_page_item);
	}

	@Test
	public void pollsShowOnePagePerPollAndDotsFollowTheSwipe() throws Exception {
		ActivityController<VoteActivity> c = Robolectric.buildActivity(VoteActivity.class).setup();
		ViewPager vp = openPolls(c);
		View first = page(vp, 0);
		assertTrue(text(first, R.id.tv_vote_page_time).matches("\\d{4}-\\d{2}-\\d{2}.*"));
		ListView options = first.findViewById(R.id.lv_vote_page);
		assertEquals(3, options.getAdapter().getCount());
		assertEquals("半小时以内", text(options.getChildAt(0), R.id.tv_vote_page_item));
		ViewGroup dots = c.get().findViewById(R.id.viewGroup);
		assertEquals(4, dots.getChildCount());
		// The dot of the current page uses vote_page_point_now; the others use vote_page_point.
		assertEquals(R.drawable.vote_page_point_now, drawn(dots.getChildAt(0), false));

		vp.setCurrentItem(2);
		assertEquals(R.drawable.vote_page_point, drawn(dots.getChildAt(0), false));
		assertEquals(R.drawable.vote_page_point_now, drawn(dots.getChildAt(2), false));

		c.get().findViewById(R.id.axure_base_top_leftbtn).performClick();
		assertTrue(c.get().slidingMenu.isMenuShowing());
	}

	@Test
	public void singleChoiceVoteIsCountedAndThePageShowsResults() throws Exception {
		ActivityController<VoteActivity> c = Robolectric.buildActivity(VoteActivity.class).setup();
		ViewPager vp = openPolls(c);
		View first = page(vp, 0);
		first.findViewById(R.id.bt_vote_page_vote).performClick();
		// Voting with nothing picked is refused with a toast, and nothing is sent.
		assertEquals("请选择投票", ShadowToast.getTextOfLatestToast());

		pick(first, 0);
		pick(first, 1);
		// In a single-choice poll the second pick replaces the first: option 0 goes back to the
		// plain background and option 1 shows as selected.
		assertEquals(R.drawable.vote_page_options, drawn(icon(first, 0), true));
		assertEquals(R.drawable.vote_page_options_selected, drawn(icon(first, 1), true));
		first.findViewById(R.id.bt_vote_page_vote).performClick();
		waitForToast("投票成功");

		// After the vote the page is rebuilt as a new view in result form, with one row for each
		// of the 3 options.
		waitFor(() -> page(vp, 0) != first && page(vp, 0) != null
				&& ((ListView) page(vp, 0).findViewById(R.id.lv_vote_page)).getChildCount() == 3);
		View voted = page(vp, 0);
		assertEquals(View.GONE, voted.findViewById(R.id.bt_vote_page_vote).getVisibility());
		// Voting hides the button and disables the list, so a voted page takes no more picks.
		assertFalse(voted.findViewById(R.id.lv_vote_page).isEnabled());
		View row = ((ListView) voted.findViewById(R.id.lv_vote_page)).getChildAt(1);
		assertEquals("半小时到一小时", text(row, R.id.tv_vote_result_item_option));
		assertEquals("25", text(row, R.id.tv_vote_result_item_number));
		assertEquals(54, ((ProgressBar) row.findViewById(R.id.pb_vote_result_item)).getProgress());

		// A fresh activity reads the tallies from the server again. It shows 26 for option 1, one
		// more than the 25 on the result page above.
		ActivityController<VoteActivity> again = Robolectric.buildActivity(VoteActivity.class).setup();
		View reloaded = page(openPolls(again), 0);
		assertEquals("26", text(((ListView) reloaded.findViewById(R.id.lv_vote_page)).getChildAt(1),
				R.id.tv_vote_result_item_number));
		assertEquals("12", text(((ListView) reloaded.findViewById(R.id.lv_vote_page)).getChildAt(0),
				R.id.tv_vote_result_item_number));
	}

	@Test
	public void multipleChoiceTogglesAndSendsEachPick() throws Exception {
		ActivityController<VoteActivity> c = Robolectric.buildActivity(VoteActivity.class).setup();
		ViewPager vp = openPolls(c);
		// Picks on poll 0 and on poll 3 must stay with those polls and must not be sent with poll
		// 1's vote.
		pick(page(vp, 0), 1); // a pick on another poll stays with that poll
		vp.setCurrentItem(3); // and so do another multiple-choice poll's picks
		waitFor(() -> page(vp, 3) != null && ((ListView) page(vp, 3).findViewById(R.id.lv_vote_page)).getChildCount() == 4);
		pick(page(vp, 3), 0);
		vp.setCurrentItem(1);
		waitFor(() -> page(vp, 1) != null && ((ListView) page(vp, 1).findViewById(R.id.lv_vote_page)).getChildCount() == 4);
		View second = page(vp, 1);
		pick(second, 0);
		pick(second, 2);
		pick(second, 3);
		// The picks go 0, 2, 3, then 2 again, so 2 is toggled off and options 0 and 3 are sent.
		pick(second, 2);
		assertEquals(R.drawable.vote_page_options_selected, drawn(icon(second, 0), true));
		assertEquals(R.drawable.vote_page_options, drawn(icon(second, 2), true));
		second.findViewById(R.id.bt_vote_page_vote).performClick();
		waitForToast("投票成功");

		View reloaded = page(openPolls(Robolectric.buildActivity(VoteActivity.class).setup()), 1);
		ListView results = reloaded.findViewById(R.id.lv_vote_page);
		assertEquals("41", text(results.getChildAt(0), R.id.tv_vote_result_item_number));
		assertEquals("15", text(results.getChildAt(1), R.id.tv_vote_result_item_number));
		assertEquals("8", text(results.getChildAt(2), R.id.tv_vote_result_item_number));
		assertEquals("6", text(results.getChildAt(3), R.id.tv_vote_result_item_number));
	}

	@Test
	public void offlinePollsComeFromTheDatabaseAndASecondVoteIsRefused() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		network(ConnectivityManager.TYPE_MOBILE);
		// Two online loads come before going offline, so the offline activity below has stored
		// polls to show.
		openPolls(Robolectric.buildActivity(VoteActivity.class).setup());
		openPolls(Robolectric.buildActivity(VoteActivity.class).setup());

		network(-1);
		ShadowToast.reset();
		ActivityController<VoteActivity> c = Robolectric.buildActivity(VoteActivity.class).setup();
		// The missing connection is reported synchronously during setup, yet the pager still
		// fills.
		assertEquals("网络无法连接，请重试", ShadowToast.getTextOfLatestToast());
		ViewPager vp = openPolls(c);
		vp.setCurrentItem(2);
		waitFor(() -> page(vp, 2) != null && ((ListView) page(vp, 2).findViewById(R.id.lv_vote_page)).getChildCount() > 0);
		View third = page(vp, 2);
		ListView options = third.findViewById(R.id.lv_vote_page);
		assertEquals(3, options.getAdapter().getCount());
		assertEquals("支持", text(options.getChildAt(0), R.id.tv_vote_page_item));
		pick(third, 0);
		ShadowToast.reset();
		third.findViewById(R.id.bt_vote_page_vote).performClick();
		// An offline vote is refused before any request; the same button succeeds once the
		// connection is back.
		assertEquals("网络无法连接，请重试", ShadowToast.getTextOfLatestToast());

		network(ConnectivityManager.TYPE_MOBILE);
		third.findViewById(R.id.bt_vote_page_vote).performClick();
		waitForToast("投票成功");
		third.findViewById(R.id.bt_vote_page_vote).performClick();
		// A second vote on the same poll is refused with the vote_hasVoted string instead of being
		// sent.
		assertEquals(context.getString(R.string.vote_hasVoted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedListLoadRetriesOnResumeAndFailedVoteSaysSo() throws Exception {
		String port = breakServer();
		ActivityController<VoteActivity> c;
		try {
			c = Robolectric.buildActivity(VoteActivity.class).setup();
			waitForToast("获取数据失败");
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// Pausing and resuming after the failed first load makes the activity ask for the list
		// again.
		c.pause().resume();
		ViewPager vp = openPolls(c);

		pick(page(vp, 0), 2);
		ShadowToast.reset();
		port = breakServer();
		try {
			// A vote whose request fails shows the same failure toast as a failed list load.
			page(vp, 0).findViewById(R.id.bt_vote_page_vote).performClick();
			waitForToast("获取数据失败");
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void leavingWhileTheListLoadsDropsItsReply() throws Exception {
		// This activity is created and destroyed before its list reply can arrive.
		ActivityController<VoteActivity> left = Robolectric.buildActivity(VoteActivity.class).create().destroy();
		openPolls(Robolectric.buildActivity(VoteActivity.class).setup());
		// The sleep gives the background requests time to answer. idle() then runs every task
		// posted to the main looper, so a reply posted for the destroyed activity would be applied
		// now.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(((ViewPager) left.get().findViewById(R.id.vp)).getAdapter());
	}

	@Test
	public void resultScreenShowsTheTallyAndBackCloses() throws Exception {
		// The result screen takes the poll id from the voteId extra; this id's title is
		// QUESTIONS[3].
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoteResultActivity.class).putExtra("voteId", "3004");
		VoteResultActivity a = Robolectric.buildActivity(VoteResultActivity.class, intent).setup().get();
		ListView list = a.findViewById(R.id.lv_vote_result);
		waitFor(() -> list.getAdapter() != null && list.getChildCount() == 4);
		assertEquals(QUESTIONS[3], text(a.getWindow().getDecorView(), R.id.tv_vote_result_title));
		assertTrue(text(a.getWindow().getDecorView(), R.id.tv_vote_result_time).matches("\\d{4}-\\d{2}-\\d{2}.*"));
		View row = list.getChildAt(0);
		assertEquals("公园", text(row, R.id.tv_vote_result_item_option));
		assertEquals("18", text(row, R.id.tv_vote_result_item_number));
		// The option with 18 votes shows a progress of 40.
		assertEquals(40, ((ProgressBar) row.findViewById(R.id.pb_vote_result_item)).getProgress());

		a.findViewById(R.id.bt_vote_result_back).performClick();
		// The back button finishes the activity instead of starting another one.
		assertTrue(a.isFinishing());
	}
}
