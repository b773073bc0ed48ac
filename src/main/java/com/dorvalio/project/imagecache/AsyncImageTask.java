package com.dorvalio.project.imagecache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * 由 TaskQueue 的工作线程执行：下载 url 的图片，再回到主线程设到 imageView 上。
 */
public class AsyncImageTask implements Runnable {

	private ImageView imageView;
	private String url;

	public AsyncImageTask(ImageView imageView, String url) {
		this.imageView = imageView;
		this.url = url;
	}

	@Override
	public void run() {
		final Bitmap bitmap;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (bitmap != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					imageView.setImageBitmap(bitmap);
				}
			});
		}
	}
}
