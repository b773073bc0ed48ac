/*
 * Exercises the frame layer beneath the screens. This covers the HTTP request threads and their
 * callbacks, the file cache and Preferences, the news and vote DAOs, the network-state and pinyin
 * utilities, and BaseTopBottomActivity's view setup and background tracking. One StubServer serves
 * the whole class. Requests run on their own thread and report through an HttpCallBack run on the
 * main looper, so call starts a thread, joins it and idles the looper before reading what Recorder
 * captured. Recorder keeps its record in a static list that each new Recorder replaces, so a test
 * must read the record before building another Recorder.
 */
package com.dorvalio.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dorvalio.shell.ShellTest.network;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.dorvalio.base.AppManager;
import com.dorvalio.base.BaseTopBottomActivity;
import com.dorvalio.frame.http.HttpCallBack;
import com.dorvalio.frame.http.bean.HttpResultBean;
import com.dorvalio.frame.http.thread.HttpGetMethodThread;
import com.dorvalio.frame.http.thread.HttpPostJsonThread;
import com.dorvalio.frame.http.thread.HttpThread;
import com.dorvalio.project.httpinterface.HttpInterface;
import com.dorvalio.project.module.db.NewsDBDao;
import com.dorvalio.project.module.db.OpinionsDBDao;
import com.dorvalio.project.module.db.PhotoImagesDBDao;
import com.dorvalio.project.module.db.VoteDBDao;
import com.dorvalio.project.module.db.VoteOptionsDBDao;
import com.dorvalio.project.module.news.bean.NewImagesBean;
import com.dorvalio.project.module.news.bean.NewsBean;
import com.dorvalio.project.module.news.bean.NewsResponseResult;
import com.dorvalio.project.module.vote.bean.VoteOptions;
import com.dorvalio.project.module.vote.bean.VoteRecord;
import com.dorvalio.project.utils.GloableData;
import com.dorvalio.project.utils.HanZiToPinYin;
import com.dorvalio.project.utils.Preferences;
import com.dorvalio.project.utils.Utils;
import com.dorvalio.stub.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameTest {
	/**
	 * Started once before all tests and stopped after them, so any server-side state is shared by
	 * every test in the class.
	 */
	static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Runs the request thread and the main-looper callback it posts; returns what the callback saw. */
	static List<Object> call(HttpThread thread) throws InterruptedException {
		thread.start();
		// The join waits at most 20 s. Idling afterwards runs the callback the thread left on the
		// main looper.
		thread.join(20000);
		shadowOf(Looper.getMainLooper()).idle();
		return Recorder.last;
	}

	static class Recorder extends HttpCallBack {
		/**
		 * Each callback adds two entries: the callback ID, then the result, or null for
		 * nullResult.
		 */
		static List<Object> last;

		Recorder() {
			// Constructing a Recorder resets the shared record.
			last = new ArrayList<Object>();
		}

		@Override
		public void success(HttpResultBean result, int callBackID) {
			last.add(callBackID);
			last.add(result);
		}

		@Override
		public void nullResult(int callBackID) {
			last.add(callBackID);
			last.add(null);
		}
	}

	@Test
	public void contentListRoundTripReadsRecordsPerPage() throws Exception {
		List<Object> page1 = call(new HttpPostJsonThread(HttpInterface.getContentList("",
				"shouye", 1, 10, false), new Recorder(), 7));
		// The callback ID given to the thread comes back unchanged.
		assertEquals(7, page1.get(0));
		NewsResponseResult result = JSON.parseObject(((HttpResultBean) page1.get(1)).getString(),
				NewsResponseResult.class);
		ArrayList<NewsBean> records = result.getResult().getRecord();
		// Page 1 with a page size of 10 returns ten records.
		assertEquals(10, records.size());
		assertNotNull(records.get(0).getTitle());

		List<Object> page2 = call(new HttpPostJsonThread(HttpInterface.getContentList("",
				"shouye", 2, 10, false), new Recorder(), 8));
		NewsBean first2 = JSON.parseObject(((HttpResultBean) page2.get(1)).getString(),
				NewsResponseResult.class).getResult().getRecord().get(0);
		// Page 2 must start with a different record from page 1.
		assertFalse(first2.getContentIndexId().equals(records.get(0).getContentIndexId()));
	}

	@Test
	public void getThreadFetchesWeatherXml() throws Exception {
		List<Object> got = call(new HttpGetMethodThread(HttpInterface.getTemperature("shanghai"),
				new Recorder(), 3));
		String xml = ((HttpResultBean) got.get(1)).getString();
		assertTrue(xml, xml.contains("centername"));
		// An XML body has no JSON object, so getJSONObject returns null while getString still
		// holds the text.
		assertNull(((HttpResultBean) got.get(1)).getJSONObject());
	}

	@Test
	public void failedRequestGivesNullResult() throws Exception {
		List<Object> got = call(new HttpGetMethodThread(new com.dorvalio.frame.http.bean.HttpRequestBean(
				"http://api.newsportal.example/no/such/path"), new Recorder(), 5));
		// An unknown path reaches nullResult with the thread's callback ID, 5.
		assertEquals(5, got.get(0));
		assertNull(got.get(1));
	}

	@Test
	public void stopRunDropsTheLateReply() throws Exception {
		HttpThread thread = new HttpPostJsonThread(HttpInterface.getContentList("", "shouye", 1,
				10, false), new Recorder(), 1);
		// Stopped before it starts, the thread must deliver no callback, so the record stays
		// empty.
		thread.stopRun();
		assertTrue(call(thread).isEmpty());
	}

	@Test
	public void fileCacheAndPreferencesKeepWhatWasWritten() {
		Context context = RuntimeEnvironment.getApplication();
		// A key never written reads back as null.
		assertNull(Utils.read(context, "shanghai"));
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("2026-12-16", "x");
		Utils.write(context, "tupian", map);
		assertEquals(map, Utils.read(context, "tupian"));

		Preferences.getPrefer(context).putString("location", "01,12");
		Preferences.getPrefer(context).putBoolean("isOpen", true);
		assertEquals("01,12", Preferences.getPrefer(context).getString("location", ""));
		assertTrue(Preferences.getPrefer(context).getBoolean("isOpen", false));
	}

	@Test
	public void newsTableKeepsOneListPerChannel() {
		NewsDBDao dao = new NewsDBDao(RuntimeEnvironment.getApplication());
		ArrayList<NewsBean> list = new ArrayList<NewsBean>();
		for (int i = 0; i < 3; i++) {
			NewsBean bean = new NewsBean();
			bean.setContentIndexId("id" + i);
			bean.setTitle("title" + i);
			bean.setDate("1765843200");
			list.add(bean);
		}
		// Saving a channel's list again replaces the earlier list instead of appending: three
		// rows, then two, leave two.
		dao.addListNews(list, "shanghai", "1", "1");
		dao.addListNews(new ArrayList<NewsBean>(list.subList(0, 2)), "shanghai", "1", "1");
		ArrayList<NewsBean> found = dao.findListNewsBean("shanghai");
		assertEquals(2, found.size());
		assertEquals("title0", found.get(0).getTitle());
		// A channel with no rows gives an empty list, not null.
		assertTrue(dao.findListNewsBean("frame-none").isEmpty());

		// the newest row's key of each channel; the later channel's single row comes next
		OpinionsDBDao opinions = new OpinionsDBDao(RuntimeEnvironment.getApplication());
		opinions.addListNews(list, "frame-first", "1", "1");
		opinions.addListNews(list.subList(0, 1), "frame-last", "1", "1");
		// findLastNewsBean returns the newest row's key as a string. If frame-first's three rows
		// take keys n to n+2, frame-last's single row takes n+3, so the difference is 1.
		assertEquals(1, Integer.parseInt(opinions.findLastNewsBean("frame-last"))
				- Integer.parseInt(opinions.findLastNewsBean("frame-first")));
		dao.addListNews(list, "frame-first", "1", "1");
		dao.addListNews(new ArrayList<NewsBean>(list.subList(0, 1)), "shanghai", "1", "1");
		assertEquals(1, Integer.parseInt(dao.findLastNewsBean("shanghai"))
				- Integer.parseInt(dao.findLastNewsBean("frame-first")));
		// A channel with no rows gives null here.
		assertNull(dao.findLastNewsBean("frame-none"));
	}

	@Test
	public void voteStoresKeepNewRecordsBesideStoredOnes() {
		Context context = RuntimeEnvironment.getApplication();
		VoteDBDao votes = new VoteDBDao(context);
		// Emptying the vote table first keeps rows from other tests out of the count.
		votes.delete();
		// Each of the three stores accepts an empty list.
		votes.addListNews(new ArrayList<VoteRecord>());
		new VoteOptionsDBDao(context).addListNews(new ArrayList<VoteOptions>(), "v1");
		new PhotoImagesDBDao(context).addListNews(new ArrayList<NewImagesBean>(), "album");
		ArrayList<VoteRecord> list = new ArrayList<VoteRecord>();
		for (String id : new String[] { "v2", "v1", "v3" }) {
			VoteRecord record = new VoteRecord();
			record.id = id;
			list.add(record);
		}
		votes.addListNews(new ArrayList<VoteRecord>(list.subList(1, 2)));
		// v1 is stored alone, then saved again within the three-record list. The count of three
		// shows it was not stored twice.
		votes.addListNews(list);
		assertEquals(3, votes.findVoteList().size());
	}

	@Test
	public void networkStateWithoutAMobileRadioAndPinyinOfALetter() {
		// With a Wi-Fi network active and no mobile network info at all, the state check must
		// still answer wifi.
		network(ConnectivityManager.TYPE_WIFI);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals("wifi", GloableData.CheckNetworkState(RuntimeEnvironment.getApplication()));
		// A character that is not a Chinese character comes back as itself.
		assertEquals("a", HanZiToPinYin.toPinYin('a'));
	}

	/**
	 * A test screen that counts how often the base class's hooks run: found for findViews,
	 * listened for setListener.
	 */
	public static class Screen extends BaseTopBottomActivity {
		int found, listened;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(com.dorvalio.project.module.R.layout.indoor_base_include_top);
			// With the self extra, the subclass calls findViews itself, and the count must still
			// end at one.
			if (getIntent().getBooleanExtra("self", false)) {
				findViews();
			}
		}

		@Override
		protected void findViews() {
			findViewById(com.dorvalio.project.module.R.id.axure_base_top_title);
			found++;
		}

		@Override
		protected void setListener() {
			listened++;
		}
	}

	@Test
	public void baseCallsFindViewsOnceAndTracksBackground() {
		AppManager.isOnStop(); // clears what earlier tests' screens left
		ActivityController<Screen> c = Robolectric.buildActivity(Screen.class).setup();
		// Without the extra, the base class runs findViews and setListener exactly once each
		// during setup.
		assertEquals(1, c.get().found);
		assertEquals(1, c.get().listened);
		// The base screen provides a sliding menu whose left side can be opened.
		c.get().slidingMenu.openLeft();
		assertTrue(c.get().slidingMenu.isMenuShowing());

		android.content.Intent self = new android.content.Intent(RuntimeEnvironment.getApplication(), Screen.class).putExtra("self", true);
		ActivityController<Screen> c2 = Robolectric.buildActivity(Screen.class, self).setup();
		assertEquals(1, c2.get().found);
		c2.pause().stop();
		// Stopping one screen while another is still started does not report going to the
		// background.
		assertFalse(AppManager.isOnStop());
		c.pause().stop();
		// Once both screens are stopped, isOnStop reports true. Reading it again gives false, so
		// the check clears itself.
		assertTrue(AppManager.isOnStop());
		assertFalse(AppManager.isOnStop());
	}
}
