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
import android.view.SurfaceHolder;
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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	StubServer server;
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		server = StubServer.start();
		StatusesAPI.posted.clear();
		WXAPIFactory.sent.clear();
		RennClient.sent.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static boolean ticked(Activity a, int id) {
		return a.findViewById(id).isShown();
	}

	@Test
	public void districtsComeBackTickedToggleAndSave() throws Exception {
		Preferences.getPrefer(app).putString("location", "12,01");
		app.getSharedPreferences("baidu_location", 0).edit().putString("district", "徐汇区").commit();
		SetLocationActivity a = Robolectric.setupActivity(SetLocationActivity.class);
		await(() -> ticked(a, R.id.xh_iv));
		assertTrue(ticked(a, R.id.puxq_iv) && ticked(a, R.id.hp_iv));
		assertFalse(ticked(a, R.id.cn_iv));
		a.findViewById(R.id.cn_bt).performClick();
		assertEquals("黄浦区", toastAfterClick(a, R.id.hp_bt));
		assertTrue(ticked(a, R.id.cn_iv));
		assertFalse(ticked(a, R.id.hp_iv));
		assertEquals("已保存", toastAfterClick(a, R.id.commit_bt));
		assertEquals("12,02,03", Preferences.getPrefer(app).getString("location", ""));

		for (int id : new int[] { R.id.puxq_bt, R.id.xh_bt, R.id.cn_bt }) {
			a.findViewById(id).performClick();
		}
		assertEquals("您还没有选择区县", toastAfterClick(a, R.id.commit_bt));
		assertEquals("", Preferences.getPrefer(app).getString("location", "x"));
	}

	@Test
	public void recommendGoesToPortalWeiboWeChatAndRenren() throws Exception {
		RecommendActivity a = Robolectric.setupActivity(RecommendActivity.class);
		String text = "推荐一款好用的新闻客户端";
		assertEquals("请先登录", toastAfterClick(a, R.id.shtwb_iv));
		started(a, LogInActivity.class);

		a.share.edit().putString("username", "13800000000").putString("uid", "1").putString("nickname", "小明").commit();
		assertEquals("发布成功", toastAfterClick(a, R.id.shtwb_iv));
		assertEquals(text, server.posts().get(0).getString("content"));
		assertEquals("小明", server.posts().get(0).getString("nickname"));
		assertNotNull(server.posts().get(0).getString("picture"));

		ShadowToast.reset();
		a.findViewById(R.id.xnwb_iv).performClick();
		await(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.xnwb_iv).performClick();
		await(() -> StatusesAPI.posted.size() == 2);
		assertEquals(StatusesAPI.posted.get(0).get("token"), StatusesAPI.posted.get(1).get("token"));
		assertEquals(text, StatusesAPI.posted.get(1).get("text"));
		assertTrue(new java.io.File(StatusesAPI.posted.get(1).get("pic")).exists());

		a.findViewById(R.id.wxhy_iv).performClick();
		await(() -> WXAPIFactory.sent.size() == 1);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.sent.get(0).scene);
		assertEquals(text, WXAPIFactory.sent.get(0).message.title);

		ShadowToast.reset();
		a.findViewById(R.id.rrw_iv).performClick();
		await(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		UploadPhotoParam photo = (UploadPhotoParam) RennClient.sent.get(0);
		assertEquals(text, photo.description);
		assertTrue(photo.file.length() > 0);

		type(a, R.id.tuijian_ed, "");
		assertEquals("推荐内容不能为空", toastAfterClick(a, R.id.wxhy_iv));
	}

	/** An NV21 preview frame of the camera's size showing the text as a QR code. */
	static byte[] frame(String text, Camera.Size size) throws Exception {
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height / 2, size.height / 2);
		byte[] yuv = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(yuv, (byte) 255);
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				if (qr.get(x, y)) {
					yuv[(y + 20) * size.width + x + 40] = 0;
				}
			}
		}
		return yuv;
	}

	static ShadowCamera previewOf(CaptureActivityPortrait a) {
		SurfaceView view = (SurfaceView) a.findViewById(R.id.preview_view);
		SurfaceHolder holder = view.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Camera camera = ReflectionHelpers.getField(a, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		return shadowOf(camera);
	}

	@Test
	public void scanDecodesAQrCodeInAPreviewFrame() throws Exception {
		CaptureActivityPortrait a = Robolectric.setupActivity(CaptureActivityPortrait.class);
		ShadowCamera camera = previewOf(a);
		Camera.Size size = ReflectionHelpers.<Camera>getField(a, "camera").getParameters().getPreviewSize();
		camera.invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		assertFalse(a.isFinishing());
		camera.invokePreviewCallback(frame("http://www.newsportal.example/app", size));
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.newsportal.example/app", view.getDataString());
		assertTrue(a.isFinishing());

		CaptureActivityPortrait b = Robolectric.setupActivity(CaptureActivityPortrait.class);
		previewOf(b).invokePreviewCallback(frame("member 2046", size));
		AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("member 2046", shadowOf(shown).getMessage());
		assertFalse(b.isFinishing());
	}
}
