/*
 * Shows one image, whose address arrives as the "url" intent extra, and lets the user close the
 * screen or save the image to the gallery. onCreate queues an AsyncImageTask that fills the image
 * view. The save button starts a dialog and a background thread running storeImage, which
 * downloads through getImageStream. That thread reports back through handler with 2 for success or
 * -2 for failure, and the handler closes the dialog and shows a toast.
 */
package com.dorvalio.project.module.news.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dorvalio.frame.base.Base1Activity;
import com.dorvalio.project.common.Constants;
import com.dorvalio.project.imagecache.AsyncImageTask;
import com.dorvalio.project.imagecache.TaskQueue;
import com.dorvalio.project.module.R;
import com.dorvalio.project.utils.ImagerManager;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 * 查看大图
 * 
 */
public class MaxPhotoActivity extends Base1Activity implements View.OnClickListener {

	Button act_maxPhoto_btn_close;
	Button act_maxPhoto_btn_save;
	ImageView act_maxPhoto_iv_image;
	String url = "";
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_max_photo);
		// A missing extra leaves url null, which skips the image load here and makes the save
		// button do nothing.
		url = getIntent().getStringExtra("url");
		act_maxPhoto_btn_close = (Button) findViewById(R.id.act_maxPhoto_btn_close);
		act_maxPhoto_btn_save = (Button) findViewById(R.id.act_maxPhoto_btn_save);
		act_maxPhoto_btn_close.setOnClickListener(this);
		act_maxPhoto_btn_save.setOnClickListener(this);
		act_maxPhoto_iv_image = (ImageView) findViewById(R.id.act_maxPhoto_iv_image);
		if (url != null) {
			AsyncImageTask task = new AsyncImageTask(act_maxPhoto_iv_image, url);
			TaskQueue.getInstance().addTask(task);
		}
	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_maxPhoto_btn_close:
			finish();
			break;
		case R.id.act_maxPhoto_btn_save:
			if (url == null)
				break; // 没有图片地址，无可保存
			// The file name is the last path segment, so "a/b/c.jpg" gives "c.jpg"; split drops
			// trailing empty pieces, so "a/b/" gives "b".
			String[] s = url.split("/");
			final String nname = s[s.length - 1];
			File result = new File(Environment.getExternalStorageDirectory()
					+ "/DCIM/Camera/" + nname);
			if (result.exists()) {
				showToast("已保存至相册");
			} else {
				DialogShow();
				new Thread() {
					public void run() {
						storeImage(url);
					};
				}.start();
			}
			break;

		}
	}


	/**
	 * Opens an HTTP connection, decodes the response body into a Bitmap, and closes the stream and
	 * disconnects in finally, even when decoding throws; BitmapFactory.decodeStream returns null
	 * for data it cannot decode.
	 */
	public Bitmap getImageStream(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		InputStream is = conn.getInputStream();
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			is.close();
			conn.disconnect();
		}
	}

	/**
	 * 将图片存储到相册
	 * @param url
	 */
	private void storeImage(String url) {
		try {
			Bitmap bitmap = getImageStream(url);
			String[] s = url.split("/");
			final String nname = s[s.length - 1];
			final File result = new File(Environment
					.getExternalStorageDirectory() + "/DCIM/" + nname);
			Uri u = ImagerManager.addImage(getContentResolver(), "Camera",
					System.currentTimeMillis(), "Camera", nname, bitmap,
					result);
			// A null Uri from addImage counts as failure; on success the Uri is broadcast as a new
			// picture before the handler is told.
			if (u == null) {
				handler.sendEmptyMessage(-2);
			} else {
				Intent intent = new Intent("com.android.camera.NEW_PICTURE", u);
				sendBroadcast(intent);
				handler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Every exception, network errors included, ends in the failure message, so the dialog
			// opened by onClick is still closed.
			handler.sendEmptyMessage(-2);
		}
	}
	
	/**
	 * Created with the activity on the main thread, this Handler runs handleMessage there, so the
	 * worker thread can close the dialog and show toasts through it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				DialogCancle();
				showToast("已保存至相册");
				break;
			case -2:
				DialogCancle();
				showToast("保存失败");
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		Constants.PAGE = "";
	}
}
