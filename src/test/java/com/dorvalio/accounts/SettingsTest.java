/*
 * Checks the settings area under Robolectric: the district choice and its effect on the local news
 * list, the recommend shares, the QR scanner, the settings entries, the switch, cache clearing,
 * update checks and favourites. Each test gets a fresh StubServer and empty static send lists on
 * StatusesAPI, WXAPIFactory and RennClient, so their counts start from zero. District choices
 * travel as a comma-separated code string saved under location in Preferences. SetLocationActivity
 * also ticks the district stored under baidu_location, and NewsActivity reads the saved codes when
 * it loads. AccountsTest's helpers supply typing, clicking with toast waits, and started-screen
 * checks.
 */
package com.dorvalio.accounts;

import static com.dorvalio.accounts.AccountsTest.await;
import static com.dorvalio.accounts.AccountsTest.started;
import static com.dorvalio.accounts.AccountsTest.toastAfterClick;
import static com.dorvalio.accounts.AccountsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorvalio.news.NewsTest;
import com.dorvalio.project.module.news.activity.NewsActivity;
import com.dorvalio.project.module.news.activity.NewsDetailActivity;
import com.dorvalio.project.module.news.bean.NewsBean;
import com.dorvalio.project.module.set.FanKuiActivity;
import com.dorvalio.project.module.set.FavoriteActivity;
import com.dorvalio.project.module.set.GuanYuActivity;
import com.dorvalio.project.module.set.LogOnActivity;
import com.dorvalio.project.module.set.SetActivity;
import com.dorvalio.project.module.set.bean.CollectionBean;
import com.dorvalio.project.utils.GloableData;
import com.dorvalio.project.utils.Utils;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipFile;
import android.view.SurfaceView;

import com.dorvalio.project.module.R;
import com.dorvalio.project.module.set.LogInActivity;
import com.dorvalio.project.module.set.RecommendActivity;
import com.dorvalio.project.module.set.SetLocationActivity;
import com.dorvalio.project.module.set.scan.CaptureActivityPortrait;
import com.dorvalio.project.utils.Preferences;
import com.dorvalio.stub.StubServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.param.UploadPhotoParam;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	StubServer server;
	/**
	 * The application context used for the Preferences, shared-preference and file-cache calls in
	 * every test.
	 */
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		server = StubServer.start();
		// These static lists collect what was sent through each class. Clearing them keeps one
		// test's sends out of the next test's counts.
		StatusesAPI.posted.clear();
		WXAPIFactory.sent.clear();
		RennClient.sent.clear();
		// Reports external storage as mounted for the screens under test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static String text(Activity a, int id) {
		// Searches the whole window through its decor view; the View overload serves list rows
		// instead.
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static boolean ticked(Activity a, int id) {
		// A district counts as ticked when its tick image is on screen, which isShown checks
		// through every parent.
		return a.findViewById(id).isShown();
	}

	@Test
	public void districtsComeBackTickedToggleAndSave() throws Exception {
		// Two saved codes plus a located district: the screen must tick the two saved districts
		// and also xh, the located one, while cn stays clear.
		Preferences.getPrefer(app).putString("location", "12,01");
		app.getSharedPreferences("baidu_location", 0).edit().putString("district", "徐汇区").commit();
		SetLocationActivity a = Robolectric.setupActivity(SetLocationActivity.class);
		// Waited for, since the located district may be ticked after setup returns.
		await(() -> ticked(a, R.id.xh_iv));
		assertTrue(ticked(a, R.id.puxq_iv) && ticked(a, R.id.hp_iv));
		assertFalse(ticked(a, R.id.cn_iv));
		// A ticked district's button shows white text.
		assertEquals(a.getColor(R.color.white), ((Button) a.findViewById(R.id.xh_bt)).getCurrentTextColor());
		a.findViewById(R.id.cn_bt).performClick();
		// Clicking a ticked district unticks it and toasts that district's name.
		assertEquals("黄浦区", toastAfterClick(a, R.id.hp_bt));
		assertTrue(ticked(a, R.id.cn_iv));
		assertFalse(ticked(a, R.id.hp_iv));
		assertEquals("已保存", toastAfterClick(a, R.id.commit_bt));
		// With xh, puxq and cn ticked and hp cleared, the saved string turns from 12,01 into
		// 12,02,03.
		assertEquals("12,02,03", Preferences.getPrefer(app).getString("location", ""));

		for (int id : new int[] { R.id.puxq_bt, R.id.xh_bt, R.id.cn_bt }) {
			a.findViewById(id).performClick();
		}
		// Unticking these three leaves nothing chosen. The screen warns but still saves an empty
		// string, and the x default shows the key was written rather than left absent.
		assertEquals("您还没有选择区县", toastAfterClick(a, R.id.commit_bt));
		assertEquals("", Preferences.getPrefer(app).getString("location", "x"));
	}

	@Test
	public void theFixKeepsTheDevicesSavedDistrictTicked() throws Exception {
		Preferences.getPrefer(app).putString("location", "01,12"); // the device is in 黄浦区
		// With no located district stored, only the saved codes decide the ticks. Saving without
		// changes writes the same string back in the same order.
		SetLocationActivity a = Robolectric.setupActivity(SetLocationActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ticked(a, R.id.hp_iv) && ticked(a, R.id.puxq_iv));
		assertEquals("已保存", toastAfterClick(a, R.id.commit_bt));
		assertEquals("01,12", Preferences.getPrefer(app).getString("location", ""));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void newsStartsWithoutTheClearedDistricts() throws Exception {
		// A saved code plus a located district put the story in the news list. After both are
		// unticked and the empty choice is saved, a newly opened NewsActivity no longer lists it.
		Preferences.getPrefer(app).putString("location", "12");
		app.getSharedPreferences("baidu_location", 0).edit().putString("district", "徐汇区").commit();
		assertTrue(titles(NewsTest.openNews().findViewById(R.id.act_news_lv)).contains("陆家嘴滨江步道全线贯通"));
		SetLocationActivity a = Robolectric.setupActivity(SetLocationActivity.class);
		await(() -> ticked(a, R.id.xh_iv));
		a.findViewById(R.id.xh_bt).performClick();
		a.findViewById(R.id.puxq_bt).performClick();
		assertEquals("您还没有选择区县", toastAfterClick(a, R.id.commit_bt));
		assertFalse(titles(NewsTest.openNews().findViewById(R.id.act_news_lv)).contains("陆家嘴滨江步道全线贯通"));
	}

	static String titles(ListView list) {
		// Joins every row's NewsBean title with a trailing bar, so rows A and B give A|B|. A row
		// that is not a NewsBean throws a ClassCastException.
		StringBuilder titles = new StringBuilder();
		for (int row = 0; row < list.getAdapter().getCount(); row++) {
			titles.append(((NewsBean) list.getAdapter().getItem(row)).getTitle()).append('|');
		}
		return titles.toString();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the news rows show cached pictures through setImageURI
	public void savedDistrictsFilterTheLocalNewsOnTheNextLoad() throws Exception {
		// Kept as an ActivityController so the same activity can be stopped and later restarted in
		// place.
		ActivityController<NewsActivity> news = Robolectric.buildActivity(NewsActivity.class).setup();
		ListView list = (ListView) news.get().findViewById(R.id.act_news_lv);
		await(() -> list.getAdapter() != null);
		assertTrue(titles(list).contains("南京路步行街举办周末市集"));
		news.pause().stop();

		app.getSharedPreferences("baidu_location", 0).edit().putString("district", "浦东新区").commit();
		SetLocationActivity a = Robolectric.setupActivity(SetLocationActivity.class);
		await(() -> ticked(a, R.id.puxq_iv));
		assertEquals("已保存", toastAfterClick(a, R.id.commit_bt));
		// The old adapter is held so the wait ends only when the reload has installed a new
		// adapter object; identity is compared, not contents.
		Object before = list.getAdapter();
		// Restarting the stopped activity is what triggers the reload with the newly saved
		// districts.
		news.restart().start().resume();
		await(() -> list.getAdapter() != before);
		assertTrue(titles(list).contains("陆家嘴滨江步道全线贯通"));
		assertFalse(titles(list).contains("南京路步行街举办周末市集"));
	}

	@Test
	public void recommendGoesToPortalWeiboWeChatAndRenren() throws Exception {
		RecommendActivity a = Robolectric.setupActivity(RecommendActivity.class);
		String text = "推荐一款好用的新闻客户端";
		// Sharing needs a log-in: without a username in share, the click toasts and opens
		// LogInActivity.
		assertEquals("请先登录", toastAfterClick(a, R.id.shtwb_iv));
		started(a, LogInActivity.class);

		// The nickname stored here is the one the portal post carries.
		a.share.edit().putString("username", "13800000000").putString("uid", "1").putString("nickname", "小明").commit();
		assertEquals("发布成功", toastAfterClick(a, R.id.shtwb_iv));
		// The field's starting text is what gets posted, unchanged.
		assertEquals(text, server.posts().get(0).getString("content"));
		assertEquals("小明", server.posts().get(0).getString("nickname"));
		assertNotNull(server.posts().get(0).getString("picture"));

		ShadowToast.reset();
		// The first click must finish, shown by its toast, before the second one. The second post
		// has to reuse the first one's token, as compared below.
		a.findViewById(R.id.xnwb_iv).performClick();
		await(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.xnwb_iv).performClick();
		await(() -> StatusesAPI.posted.size() == 2);
		assertEquals(StatusesAPI.posted.get(0).get("token"), StatusesAPI.posted.get(1).get("token"));
		assertEquals(text, StatusesAPI.posted.get(1).get("text"));
		assertTrue(new java.io.File(StatusesAPI.posted.get(1).get("pic")).exists());
		// The coordinates reach StatusesAPI as strings.
		assertEquals("31.2304", StatusesAPI.posted.get(1).get("lat"));
		assertEquals("121.4737", StatusesAPI.posted.get(1).get("long"));

		a.findViewById(R.id.wxhy_iv).performClick();
		await(() -> WXAPIFactory.sent.size() == 1);
		// The message goes to the timeline scene and carries the text as its title.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.sent.get(0).scene);
		assertEquals(text, WXAPIFactory.sent.get(0).message.title);

		ShadowToast.reset();
		a.findViewById(R.id.rrw_iv).performClick();
		await(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		// The first request RennClient received is a photo upload carrying the text and a
		// non-empty file.
		UploadPhotoParam photo = (UploadPhotoParam) RennClient.sent.get(0);
		assertEquals(text, photo.description);
		assertTrue(photo.file.length() > 0);

		// Once the text is emptied, the screen refuses to share it and shows the empty-content
		// toast.
		type(a, R.id.tuijian_ed, "");
		assertEquals("推荐内容不能为空", toastAfterClick(a, R.id.wxhy_iv));
	}

	/** An NV21 preview frame of the camera's size showing the text as a QR code. */
	static byte[] frame(String text, Camera.Size size) throws Exception {
		// The QR side is half the preview height, for example 240 for a 640 by 480 preview. The
		// buffer holds the width*height luma bytes followed by half that again for the interleaved
		// chroma: 460800 bytes in that case.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height / 2, size.height / 2);
		byte[] yuv = new byte[size.width * size.height * 3 / 2];
		// Every byte starts at 255, so any place without a dark module stays light.
		Arrays.fill(yuv, (byte) 255);
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				if (qr.get(x, y)) {
					// Dark modules are written into the luma plane only, shifted 20 rows down and
					// 40 columns right. The code fits when height/2 + 40 does not exceed the
					// width.
					yuv[(y + 20) * size.width + x + 40] = 0;
				}
			}
		}
		return yuv;
	}

	static ShadowCamera previewOf(CaptureActivityPortrait a) {
		SurfaceView view = (SurfaceView) a.findViewById(R.id.preview_view);
		SurfaceHolder holder = view.getHolder();
		// Fires surfaceCreated on each callback registered with the view's holder. The assertion
		// below checks that this started the camera preview.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Reads the activity's field named camera by reflection.
		Camera camera = ReflectionHelpers.getField(a, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		return shadowOf(camera);
	}

	@Test
	public void scanDecodesAQrCodeInAPreviewFrame() throws Exception {
		CaptureActivityPortrait a = Robolectric.setupActivity(CaptureActivityPortrait.class);
		ShadowCamera camera = previewOf(a);
		Camera.Size size = ReflectionHelpers.<Camera>getField(a, "camera").getParameters().getPreviewSize();
		// A frame of zero bytes holds no code, so the scanner keeps running.
		camera.invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		assertFalse(a.isFinishing());
		// A decoded http address is opened with an ACTION_VIEW intent, and the scanner finishes.
		camera.invokePreviewCallback(frame("http://www.newsportal.example/app", size));
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.newsportal.example/app", view.getDataString());
		assertTrue(a.isFinishing());

		CaptureActivityPortrait b = Robolectric.setupActivity(CaptureActivityPortrait.class);
		// Text that is not an address is shown in an AlertDialog, and the scanner stays open.
		previewOf(b).invokePreviewCallback(frame("member 2046", size));
		AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("member 2046", shadowOf(shown).getMessage());
		assertFalse(b.isFinishing());
	}
	@Test
	public void settingsEntriesOpenTheirScreens() {
		SetActivity a = Robolectric.setupActivity(SetActivity.class);
		assertEquals("设置", text(a, R.id.axure_base_top_title));
		// The two arrays pair up by index: each entry clicked while logged out must start the
		// screen at the same position.
		int[] ids = { R.id.scan_tv, R.id.my_account_tv, R.id.account_manage_tv, R.id.favorite_tv, R.id.fankui_tv, R.id.guanyu_tv };
		Class<?>[] screens = { CaptureActivityPortrait.class, LogInActivity.class, RecommendActivity.class,
				FavoriteActivity.class, FanKuiActivity.class, GuanYuActivity.class };
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			started(a, screens[i]);
		}
		// With a username saved, my_account_tv leads to LogOnActivity instead of LogInActivity.
		a.share.edit().putString("username", "13800000000").commit();
		a.findViewById(R.id.my_account_tv).performClick();
		started(a, LogOnActivity.class);
		// The top-left button opens the sliding menu.
		a.findViewById(R.id.axure_base_top_leftbtn).performClick();
		assertTrue(a.slidingMenu.isMenuShowing());
	}

	static int picture(ToggleButton button) {
		// Returns the drawable resource id that the button's current image was created from.
		return shadowOf(button.getButtonDrawable()).getCreatedFromResId();
	}

	@Test
	public void switchTogglesIsOpenAndItsPicture() {
		// The first screen starts with the switch off. Its click saves isOpen as true, so the
		// second screen, set up afterwards, must read that value and start on.
		ToggleButton off = (ToggleButton) Robolectric.setupActivity(SetActivity.class).findViewById(R.id.account_3g_tb);
		assertEquals(R.drawable.kaiguan_off, picture(off));
		off.performClick();
		assertTrue(Preferences.getPrefer(app).getBoolean("isOpen", false));
		assertEquals(R.drawable.kaiguan_on, picture(off));

		ToggleButton on = (ToggleButton) Robolectric.setupActivity(SetActivity.class).findViewById(R.id.account_3g_tb);
		assertEquals(R.drawable.kaiguan_on, picture(on));
		on.performClick();
		assertFalse(Preferences.getPrefer(app).getBoolean("isOpen", true));
		assertEquals(R.drawable.kaiguan_off, picture(on));
	}

	@Test
	public void clearCacheEmptiesTheCachesAfterTheDialog() throws Exception {
		ArrayList<NewsBean> news = new ArrayList<NewsBean>(Arrays.asList(new NewsBean()));
		// The list caches that clearing must empty, each seeded with one NewsBean.
		String[] lists = { "gentie", "pinglun", "jiefang", "shipin", "shouye", "shanghai", "shanghaitop" };
		for (String key : lists) {
			Utils.write(app, key, news);
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("2026-12-16", news);
		// Two map caches and the read list in GloableData are seeded too, along with one file in
		// the image cache folder.
		Utils.write(app, "tupian", map);
		Utils.write(app, "tupianImage", map);
		GloableData.write(app, "read", new ArrayList<String>(Arrays.asList("14000101")));
		File image = new File(Utils.IMGCACHE, "p1.png");
		image.getParentFile().mkdirs();
		image.createNewFile();

		SetActivity a = Robolectric.setupActivity(SetActivity.class);
		a.findViewById(R.id.delete_catch_tv).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定要删除缓存吗？", shadowOf(ask).getMessage());
		// Nothing is cleared until the dialog's positive button is pressed. Idling then lets the
		// clearing finish and its toast show.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
		for (String key : lists) {
			// Cleared caches read back as empty collections and maps, not as null.
			assertTrue(key, ((Collection<?>) Utils.read(app, key)).isEmpty());
		}
		assertTrue(((Map<?, ?>) Utils.read(app, "tupian")).isEmpty() && ((Map<?, ?>) Utils.read(app, "tupianImage")).isEmpty());
		assertTrue(GloableData.read(app, "read").isEmpty());
		assertFalse(image.exists());
	}

	@Test
	public void updateComparesTheServerVersionWithTheApp() throws Exception {
		SetActivity a = Robolectric.setupActivity(SetActivity.class);
		// The server announces a version and a package name. Version 1 gets the already-latest
		// toast.
		server.setVersion("1", "newsportal-1.apk");
		assertEquals("当前已是最新版本", toastAfterClick(a, R.id.updateVersion_tv));
		// Version 3 with an empty package name gets the update-failed toast.
		server.setVersion("3", "");
		assertEquals("更新失败", toastAfterClick(a, R.id.updateVersion_tv));

		server.setVersion("2", "newsportal-2.apk");
		a.findViewById(R.id.updateVersion_tv).performClick();
		// A ProgressDialog shows during the check, and the wait ends once another dialog, the
		// update prompt, has replaced it.
		await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.soft_update_info), shadowOf(ask).getMessage());
		// Accepting starts an install intent with the apk MIME type. The file it points to is a
		// zip whose version.txt holds 2.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		try (ZipFile apk = new ZipFile(install.getData().getPath())) {
			assertEquals("2", new String(apk.getInputStream(apk.getEntry("version.txt")).readAllBytes()));
		}

		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the check asks whether to open the settings instead of reaching
		// the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		a.findViewById(R.id.updateVersion_tv).performClick();
		assertEquals("无网络连接，现在去设置？", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void favouritesListOpenAndDelete() throws Exception {
		ArrayList<CollectionBean> saved = new ArrayList<CollectionBean>();
		for (int i = 0; i < 2; i++) {
			CollectionBean bean = new CollectionBean();
			// Ids come out as 14000100 and 14000101. Only the first bean gets an image address.
			bean.setContentIndexId("1400010" + i);
			bean.setTitle("标题" + i);
			bean.setDescription("摘要" + i);
			bean.setDate("2026-12-1" + i);
			bean.setLink("http://www.newsportal.example/news/" + i);
			saved.add(bean);
		}
		saved.get(0).setImage("http://img.newsportal.example/news/p1.jpg");
		Utils.write(app, "collection", saved);
		FavoriteActivity a = Robolectric.setupActivity(FavoriteActivity.class);
		ListView list = (ListView) a.findViewById(R.id.shouchang_lv);
		// Populating the list lays out its rows so getChildAt can return them.
		shadowOf(list).populateItems();
		View second = list.getChildAt(1);
		assertEquals("标题1摘要12026-12-11", text(second, R.id.title_tv) + text(second, R.id.content_tv) + text(second, R.id.time_tv));
		// A bean without an image shows default_bg800.
		assertEquals(R.drawable.default_bg800, shadowOf(((ImageView) second.findViewById(R.id.photo_iv)).getDrawable()).getCreatedFromResId());
		ImageView photo = (ImageView) list.getChildAt(0).findViewById(R.id.photo_iv);
		// The first row's picture is loaded from its address after layout, so the test waits for a
		// drawable.
		await(() -> photo.getDrawable() != null);
		assertNotNull(photo.getDrawable());

		// Tapping the picture area opens NewsDetailActivity with the bean's id and link.
		list.getChildAt(0).findViewById(R.id.layout_photo_rl).performClick();
		Intent detail = started(a, NewsDetailActivity.class);
		assertEquals("14000100", detail.getStringExtra("contentIndexId"));
		assertEquals("http://www.newsportal.example/news/0", detail.getStringExtra("link"));
		// Deleting row 0 removes it from both the collection file cache and the adapter, leaving
		// only the second bean.
		list.getChildAt(0).findViewById(R.id.clen_bt).performClick();
		ArrayList<?> left = (ArrayList<?>) Utils.read(app, "collection");
		assertEquals("标题1", ((CollectionBean) left.get(0)).getTitle());
		assertEquals(1, list.getAdapter().getCount());
	}
}
