/*
 * Opens the camera once the preview surface exists and asks for one preview frame at a time.
 * onPreviewFrame either hands decoded text to handleResult or asks for another frame. The camera
 * is released when the surface goes away, so it is held only while the preview is visible.
 */
package com.dorvalio.project.module.set.scan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorvalio.project.module.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 竖屏扫描二维码：相机预览帧逐帧交给 zxing 解码，直到读出结果。
 * 网址用浏览器打开，其他文字显示出来。
 */
public class CaptureActivityPortrait extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * One reader is reused for every frame and reset after each attempt.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		try {
			camera = Camera.open();
			// Rotates only what is shown on screen. The frame bytes passed to onPreviewFrame stay
			// in the sensor's landscape layout.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			// With a one-shot callback, frames do not pile up while one is being decoded. Each
			// failed decode asks for exactly one more.
			camera.setOneShotPreviewCallback(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 二维码不受方向影响，横向的预览帧直接解码；没读出时等下一帧 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width,
							size.height, false))));
			// After a success no new frame is requested, so scanning stops.
			handleResult(result.getText());
		} catch (ReaderException e) {
			// No code found in this frame, so ask for the next one.
			cam.setOneShotPreviewCallback(this);
		} finally {
			reader.reset();
		}
	}

	private void handleResult(String text) {
		// Only http and https text is opened as a link. Anything else, including bare domains,
		// goes to the dialog.
		if (text.startsWith("http://") || text.startsWith("https://")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
			finish();
			return;
		}
		// Because the dialog cannot be cancelled, the only way out is its button, which closes the
		// page.
		new AlertDialog.Builder(this).setTitle("扫描结果").setMessage(text)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setCancelable(false).show();
	}
}
