/*
 * Tests the app shell under Robolectric: the sliding menu, the prefetch started when a menu screen
 * is created, the home tab host that runs each page as an embedded activity, and the download
 * service with its news alarm. Each test gets its own StubServer. network() replaces the
 * connectivity state the app reads, and cached() tells whether all six prefetch files exist, which
 * the tests poll through OpinionsTest.waitFor. XinminApplication.init is static, so tests set it
 * before building each screen.
 */
package com.dorvalio.shell;

import static com.dorvalio.opinions.OpinionsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.dorvalio.base.XinminApplication;
import com.dorvalio.project.common.Constants;
import com.dorvalio.project.module.R;
import com.dorvalio.project.module.db.NewsDBDao;
import com.dorvalio.project.module.home.HomeActivity;
import com.dorvalio.project.module.news.activity.NewsActivity;
import com.dorvalio.project.module.photo.activity.PhotoActivity;
import com.dorvalio.project.module.receiver.NewsReceiver;
import com.dorvalio.project.module.services.DownLoadService;
import com.dorvalio.project.module.video.activity.VideoActivity;
import com.dorvalio.project.module.vote.activity.VoteActivity;
import com.dorvalio.project.utils.Preferences;
import com.dorvalio.project.utils.Utils;
import com.dorvalio.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;


/**
 * The shadow applies to every test here; it matters for HomeActivity's embedded launches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShellTest.NoSdkSandbox.class)
public class ShellTest {
	/** The host's package manager has no SDK sandbox; LocalActivityManager's launch asks for it. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Returning false sends every intent down the normal activity path.
			return false;
		}
	}

	/**
	 * The files the prefetch writes; cached() and the deletions below go over all six.
	 */
	static final String[] CACHES = { "shanghaitop", "shanghai", "shipin", "jiefang", "pinglun", "gentie" };
	StubServer server;
	Application app;

	@Before
	public void setUp() {
		server = StubServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Sets the connection CheckNetworkState reads: TYPE_WIFI, TYPE_MOBILE or -1 for none. */
	public static void network(int type) {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Active info is cleared first, so a type of -1 matches neither and leaves the device
		// offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		for (int t : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			boolean up = t == type;
			// Both Wi-Fi and mobile get a NetworkInfo, connected only for the requested type, and
			// only that one becomes active. For TYPE_MOBILE, Wi-Fi is registered disconnected
			// while mobile is connected and active.
			NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
					: NetworkInfo.DetailedState.DISCONNECTED, t, 0, up,
					up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
			if (up) {
				shadowOf(cm).setActiveNetworkInfo(info);
			}
			shadowOf(cm).setNetworkInfo(t, info);
		}
	}

	boolean cached() {
		for (String name : CACHES) {
			// One missing file is enough to return false.
			if (Utils.read(app, name) == null) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void menuOpensOverTheScreenHighlightsItAndGoesToTheChosenPage() {
		// Set to false so creating this screen starts no prefetch.
		XinminApplication.init = false;
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class).setup().get();
		assertFalse(video.slidingMenu.isMenuShowing());
		video.findViewById(R.id.axure_base_top_leftbtn).performClick();
		assertTrue(video.slidingMenu.isMenuShowing());
		// The current page's menu row gets the highlight drawable; the other rows have no
		// background.
		assertEquals(R.drawable.left_bg_menu_btn, shadowOf(video.findViewById(R.id.act_menu_rl_video)
				.getBackground()).getCreatedFromResId());
		assertNull(video.findViewById(R.id.act_menu_rl_news).getBackground());

		video.findViewById(R.id.act_menu_rl_vote).performClick();
		// Choosing a row records the page name, starts that screen and finishes the current one.
		assertEquals("vote", Constants.PAGE);
		assertEquals(VoteActivity.class.getName(), shadowOf(video).getNextStartedActivity()
				.getComponent().getClassName());
		assertTrue(video.isFinishing());
	}

	@Test
	public void firstMenuOfTheProcessPrefetchesOnWifiOrOnMobileWithIsOpen() throws Exception {
		network(-1);
		XinminApplication.init = true;
		Robolectric.buildActivity(VoteActivity.class).setup();
		// Even with no network the screen clears the flag, so each later step sets it again.
		assertFalse(XinminApplication.init);

		network(ConnectivityManager.TYPE_MOBILE);
		XinminApplication.init = true;
		Robolectric.buildActivity(VoteActivity.class).setup();
		// On mobile without isOpen, half a second of real time passes and then nothing may have
		// been cached.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		for (String name : CACHES) {
			assertNull(name, Utils.read(app, name));
		}

		// With isOpen set, mobile is allowed to prefetch.
		Preferences.getPrefer(app).putBoolean("isOpen", true);
		XinminApplication.init = true;
		Robolectric.buildActivity(VoteActivity.class).setup();
		waitFor(this::cached);

		// Wi-Fi prefetches even with isOpen off. The files are deleted first, so the wait proves a
		// fresh fetch.
		network(ConnectivityManager.TYPE_WIFI);
		Preferences.getPrefer(app).putBoolean("isOpen", false);
		for (String name : CACHES) {
			app.deleteFile(name);
		}
		XinminApplication.init = true;
		Robolectric.buildActivity(VoteActivity.class).setup();
		waitFor(this::cached);
	}

	@Test
	public void homeShowsEachTabInItsContentArea() throws Exception {
		XinminApplication.init = false;
		network(ConnectivityManager.TYPE_WIFI);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The home screen fills all six caches even with init off, and the tab checks wait for
		// that.
		waitFor(this::cached);
		ViewGroup tabcontent = home.findViewById(R.id.tabcontent);
		// Only the current page's window is attached: exactly one child, the decor view of
		// NewsActivity, looked up by class name.
		assertEquals(1, tabcontent.getChildCount());
		assertSame(home.getLocalActivityManager().getActivity(NewsActivity.class.getName()).getWindow()
				.getDecorView(), tabcontent.getChildAt(0));

		home.findViewById(R.id.act_menu_rl_photo).performClick();
		assertSame(home.getLocalActivityManager().getActivity(PhotoActivity.class.getName()).getWindow()
				.getDecorView(), tabcontent.getChildAt(0));
		assertEquals(R.drawable.left_bg_menu_btn, shadowOf(home.findViewById(R.id.act_menu_rl_photo)
				.getBackground()).getCreatedFromResId());
		assertNull(home.findViewById(R.id.act_menu_rl_news).getBackground());
	}

	@Test
	public void appStartsTheServiceWhoseAlarmFillsTheNewsTable() throws Exception {
		// The application started DownLoadService at launch, and that intent is reused to build
		// the service.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DownLoadService.class.getName(), started.getComponent().getClassName());

		network(ConnectivityManager.TYPE_WIFI);
		ServiceController<DownLoadService> service = Robolectric.buildService(DownLoadService.class, started).create()
				.startCommand(0, 1);
		network(ConnectivityManager.TYPE_MOBILE);
		service.startCommand(0, 2); // the alarm for the new state replaces the earlier one
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		assertEquals(1, alarms.getScheduledAlarms().size());
		// The alarm's PendingIntent carries the broadcast, and on mobile its action is "2G/3G".
		Intent broadcast = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals("2G/3G", broadcast.getAction());
		assertEquals(NewsReceiver.class.getName(), broadcast.getComponent().getClassName());
		service.destroy();
		// Destroying the service cancels the pending alarm.
		assertNull(alarms.getNextScheduledAlarm());

		// The mobile broadcast, delivered directly, fills shouye and shipin but leaves jiefang
		// empty; the "wifi" action below fills jiefang too.
		new NewsReceiver().onReceive(app, broadcast);
		NewsDBDao dao = new NewsDBDao(app);
		waitFor(() -> !dao.findListNewsBean("shouye").isEmpty() && !dao.findListNewsBean("shipin").isEmpty());
		assertTrue(dao.findListNewsBean("jiefang").isEmpty());

		new NewsReceiver().onReceive(app, new Intent("wifi"));
		waitFor(() -> !dao.findListNewsBean("jiefang").isEmpty());
	}
}
