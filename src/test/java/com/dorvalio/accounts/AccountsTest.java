/*
 * Drives the account screens through Robolectric: registration, log-in, log-out, password change,
 * feedback, the about page and the help pager. Each test runs against a StubServer that is started
 * fresh before it and stopped after it. The static helpers type into fields, click, and then idle
 * the main looper until a toast or a started screen appears, so a test can assert the reply to a
 * request that runs off the main thread. Network failures come from pointing the http.proxyPort
 * system property at a port with no listener and then restoring it. SettingsTest reuses several of
 * these helpers.
 */
package com.dorvalio.accounts;

import static com.dorvalio.videovote.VideoVoteTest.breakServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvalio.project.module.HelperActivity;
import com.dorvalio.project.module.R;
import com.dorvalio.project.module.set.ChengePassActivity;
import com.dorvalio.project.module.set.FanKuiActivity;
import com.dorvalio.project.module.set.GuanYuActivity;
import com.dorvalio.project.module.set.LogInActivity;
import com.dorvalio.project.module.set.LogOnActivity;
import com.dorvalio.project.module.set.RegistActivity;
import com.dorvalio.project.module.set.bean.LogInBean;
import com.dorvalio.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	/**
	 * Recreated by startServer before every test, so account changes such as a new registration or
	 * a changed password never carry into the next test.
	 */
	StubServer server;

	@Before
	public void startServer() {
		server = StubServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds or 10 s pass. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// The condition is checked before each 20 ms sleep, so a condition that already holds
		// returns at once. On timeout the method simply returns and leaves the failure to the
		// caller's assertion.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean()
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			// Idling runs whatever the background request posted back to the main thread, which is
			// where the toasts and screen starts happen.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static String toastAfterClick(Activity a, int id) throws InterruptedException {
		// Clearing first keeps a toast from an earlier click from ending the wait. If no toast
		// arrives within 10 s, the method returns null.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Intent started(Activity a, Class<?> screen) {
		// getNextStartedActivity removes the intent it returns, so a second call for the same
		// start finds the next intent or null. A null here fails with a NullPointerException
		// before the assertion runs.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** A finger stroke from x0 to x1 across the view. */
	static void swipe(View v, float x0, float x1) {
		// All events share one down time. Ten moves, 20 ms apart, step evenly along x at a fixed y
		// of 150: from 300 to 10, the fifth move lands at 300 + (10 - 300) * 5 / 10 = 155. The up
		// event comes at t + 220.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 150, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, 150, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, 150, 0));
		// Advancing the looper by one second lets flings, page settling and any dialog the gesture
		// opens finish before the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static LogInActivity logIn(String username, String password) throws InterruptedException {
		LogInActivity a = Robolectric.setupActivity(LogInActivity.class);
		type(a, R.id.username_et, username);
		type(a, R.id.passwrod_et, password);
		ShadowToast.reset();
		a.findViewById(R.id.login_bt).performClick();
		// The wait ends on either outcome: a toast for a refused or failed log-in, or a started
		// screen for a successful one. Callers check whichever applies, and the activity is
		// returned even after a timeout.
		await(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(a).peekNextStartedActivity() != null);
		return a;
	}

	/**
	 * Walks the form's checks one empty field at a time, then sends a wrong code, then a request
	 * that fails, and finally the code the server issued for that number.
	 */
	@Test
	public void registerWithThePhoneCodeCreatesTheAccount() throws Exception {
		RegistActivity a = Robolectric.setupActivity(RegistActivity.class);
		assertEquals("注册", text(a, R.id.axure_base_top_title));
		assertEquals("手机号码不能为空", toastAfterClick(a, R.id.yanzhen_bt));
		type(a, R.id.phone_number_ed, "13900000001");
		assertEquals("验证码已发送，请注意查收", toastAfterClick(a, R.id.yanzhen_bt));
		assertEquals("验证码不能为空", toastAfterClick(a, R.id.commit_bt));
		type(a, R.id.yanzhen_ed, "0000000");
		assertEquals("密码不能为空", toastAfterClick(a, R.id.commit_bt));
		// In this screen username_et takes the password: filling it moves the complaint on to the
		// confirmation field, which passwrod_et then fills.
		type(a, R.id.username_et, "abc123");
		assertEquals("确认密码不能为空", toastAfterClick(a, R.id.commit_bt));
		type(a, R.id.passwrod_et, "abc123");
		assertEquals("验证码错误", toastAfterClick(a, R.id.commit_bt));
		// The progress dialog shown while the wrong code was checked must be dismissed once the
		// reply arrives.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Writing the value breakServer returned back into http.proxyPort lets the next request
		// reach the server again, as the success below shows.
		String port = breakServer();
		assertEquals("获取数据失败,请重试", toastAfterClick(a, R.id.commit_bt)); // asked once, not again
		System.setProperty("http.proxyPort", port);
		type(a, R.id.yanzhen_ed, server.codeFor("13900000001"));
		assertEquals("注册成功", toastAfterClick(a, R.id.commit_bt));
		// One account exists before registration, so a successful registration makes two and lands
		// at index 1.
		assertEquals(2, server.accounts().size());
		assertEquals("13900000001", server.accounts().get(1).getString("username"));
		// Logging in with the new credentials must store a non-empty uid in share.
		assertFalse(logIn("13900000001", "abc123").share.getString("uid", "").isEmpty());
	}

	/**
	 * Checks the log-in screen's field checks and its link to registration. It then tries a wrong
	 * password, a failed connection and a successful log-in, whose account details must end up in
	 * share and on LogOnActivity.
	 */
	@Test
	public void logInKeepsTheAccountAndLogOnShowsIt() throws Exception {
		LogInActivity a = Robolectric.setupActivity(LogInActivity.class);
		assertEquals("用户名不能为空", toastAfterClick(a, R.id.login_bt));
		type(a, R.id.username_et, "13800000000");
		assertEquals("密码不能为空", toastAfterClick(a, R.id.login_bt));
		a.findViewById(R.id.regist_bt).performClick();
		started(a, RegistActivity.class);
		// Opening registration finishes the log-in screen rather than leaving it behind.
		assertTrue(a.isFinishing());

		logIn("13800000000", "000000");
		assertEquals("账号或密码有误", ShadowToast.getTextOfLatestToast());
		String port = System.getProperty("http.proxyPort");
		// Port 0 asks the system for any free port. The socket closes at the end of the try block,
		// so the saved port has no listener and the log-in request cannot connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		logIn("13800000000", "123456");
		// Restored before the assertion, so a failing assertion cannot leave later requests
		// pointed at the closed port.
		System.setProperty("http.proxyPort", port);
		assertEquals("获取数据失败,请重试", ShadowToast.getTextOfLatestToast());

		LogInActivity ok = logIn("13800000000", "123456");
		Intent next = started(ok, LogOnActivity.class);
		assertTrue(ok.isFinishing());
		assertEquals("13800000000", ok.share.getString("username", ""));
		assertEquals("1", ok.share.getString("uid", ""));
		// The nickname share keeps must equal the one the server holds for its first account.
		assertEquals(server.accounts().get(0).getString("nickname"), ok.share.getString("nickname", ""));
		assertFalse(ok.share.getString("photo", "").isEmpty());
		// Building with the started intent creates the screen exactly as the log-in screen
		// launched it.
		LogOnActivity on = Robolectric.buildActivity(LogOnActivity.class, next).setup().get();
		assertEquals("13800000000", text(on, R.id.logined_username_ed));

		LogInBean profile = new LogInBean();
		profile.setPassword("123456");
		profile.setSecques("secret answer");
		// LogInBean's toString must reveal neither the password nor the security answer.
		assertFalse(profile.toString().contains("123456") || profile.toString().contains("secret answer"));
	}

	/**
	 * Seeds the config preferences as a log-in would. It then checks that LogOnActivity leads to
	 * the password screen, and that logging out opens LogInActivity and leaves share with no
	 * entries at all.
	 */
	@Test
	public void logOutRemovesTheAccountKeys() {
		Context c = RuntimeEnvironment.getApplication();
		c.getSharedPreferences("config", 0).edit().putString("username", "13800000000").putString("uid", "1")
				.putString("nickname", "n").putString("photo", "p").commit();
		LogOnActivity a = Robolectric.setupActivity(LogOnActivity.class);
		a.findViewById(R.id.change_password_bt).performClick();
		started(a, ChengePassActivity.class);
		// The log-out click runs on a newly set-up screen, not on the one that already started
		// ChengePassActivity.
		a = Robolectric.setupActivity(LogOnActivity.class);
		a.findViewById(R.id.log_on_bt).performClick();
		started(a, LogInActivity.class);
		assertTrue(a.share.getAll().isEmpty());
	}

	@Test
	public void changePasswordChecksOnTheServer() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// The stored username and uid identify the account whose password the server changes.
		c.getSharedPreferences("config", 0).edit().putString("username", "13800000000").putString("uid", "1").commit();
		ChengePassActivity a = Robolectric.setupActivity(ChengePassActivity.class);
		assertEquals("原密码不能为空", toastAfterClick(a, R.id.commit_bt));
		type(a, R.id.oldpassword_ed, "123456");
		assertEquals("新密码不能为空", toastAfterClick(a, R.id.commit_bt));
		type(a, R.id.newpasswrod_ed, "654321");
		assertEquals("密码确认不能为空", toastAfterClick(a, R.id.commit_bt));
		type(a, R.id.surepasswrod_ed, "654320");
		assertEquals("两次密码不匹配", toastAfterClick(a, R.id.commit_bt));
		// Idling lets the screen's posted work run. After a mismatch, all three fields must be
		// empty.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(a, R.id.oldpassword_ed) + text(a, R.id.newpasswrod_ed) + text(a, R.id.surepasswrod_ed));

		type(a, R.id.oldpassword_ed, "123456");
		type(a, R.id.newpasswrod_ed, "654321");
		type(a, R.id.surepasswrod_ed, "654321");
		// The change is stored on the server: the old password is refused afterwards and the new
		// one opens LogOnActivity.
		assertEquals("密码修改成功", toastAfterClick(a, R.id.commit_bt));
		logIn("13800000000", "123456");
		assertEquals("账号或密码有误", ShadowToast.getTextOfLatestToast());
		started(logIn("13800000000", "654321"), LogOnActivity.class);
	}

	@Test
	public void feedbackNeedsTextAndLoginThenReachesTheServer() throws Exception {
		FanKuiActivity a = Robolectric.setupActivity(FanKuiActivity.class);
		assertEquals("意见反馈", text(a, R.id.axure_base_top_title));
		// Content made only of spaces counts as empty.
		type(a, R.id.act_fankui_et_content, "  ");
		assertEquals("内容不能为空！", toastAfterClick(a, R.id.act_fankui_btn_commit));
		type(a, R.id.act_fankui_et_content, "希望增加夜间模式");
		// With no username in share, the screen asks for a log-in and starts LogInActivity.
		assertEquals("请先登录！", toastAfterClick(a, R.id.act_fankui_btn_commit));
		started(a, LogInActivity.class);

		a.share.edit().putString("username", "13800000000").commit();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the screen refuse before sending. The saved NetworkInfo is
		// put back afterwards so the next submission can go out.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("网络不给力，请重试", toastAfterClick(a, R.id.act_fankui_btn_commit));
		shadowOf(cm).setActiveNetworkInfo(online);
		assertEquals("提交成功", toastAfterClick(a, R.id.act_fankui_btn_commit));
		// The server records the content together with the username taken from share.
		assertEquals("希望增加夜间模式", server.feedback().get(0).getString("content"));
		assertEquals("13800000000", server.feedback().get(0).getString("username"));
		String port = breakServer();
		assertEquals("提交失败", toastAfterClick(a, R.id.act_fankui_btn_commit));
		System.setProperty("http.proxyPort", port);
		// The progress dialog must be dismissed after a failed submission too.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aboutOpensOnTheLibraryGestureAndHelpShowsThreePages() {
		GuanYuActivity a = Robolectric.setupActivity(GuanYuActivity.class);
		assertEquals("关于", text(a, R.id.axure_base_top_title));
		View overlay = a.findViewById(R.id.gestures);
		// A right-to-left stroke opens nothing; only the left-to-right stroke from 10 to 300 shows
		// the about dialog.
		swipe(overlay, 300, 10);
		assertNull(ShadowDialog.getLatestDialog());
		swipe(overlay, 10, 300);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertTrue(about.findViewById(R.id.layoutAboutEdge).isShown());
		about.findViewById(R.id.btnBack).performClick();
		assertFalse(about.isShowing());

		a.findViewById(R.id.act_guanyu_btn_helper).performClick();
		Intent help = started(a, HelperActivity.class);
		// HelperActivity is opened with the extra helper set to helper.
		assertEquals("helper", help.getStringExtra("helper"));
		HelperActivity h = Robolectric.buildActivity(HelperActivity.class, help).setup().get();
		ViewPager pager = (ViewPager) h.findViewById(R.id.guidePages);
		assertEquals(3, pager.getAdapter().getCount());
		// A leftward swipe on the first of the three pages only turns the page. The same swipe on
		// the last page, index 2, finishes the activity.
		swipe(pager, 300, 20);
		assertFalse(h.isFinishing());
		pager.setCurrentItem(2);
		swipe(pager, 300, 20);
		assertTrue(h.isFinishing());
	}
}
