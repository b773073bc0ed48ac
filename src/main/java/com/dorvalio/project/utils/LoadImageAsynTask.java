/*
 * AsyncTask that downloads one image. onPreExecute and onPostExecute call the callback on the main
 * thread, and doInBackground runs loadBitmap on a worker thread with the first argument passed to
 * execute.
 */
package com.dorvalio.project.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

/**
 * 异步下载一张图片：execute(url)。下载前后在主线程回调 LoadImageAsynTaskCallback，失败时得到 null。
 */
public class LoadImageAsynTask extends AsyncTask<String, Void, Bitmap> {

	private LoadImageAsynTaskCallback loadImageAsynTaskCallback;

	public LoadImageAsynTask(LoadImageAsynTaskCallback loadImageAsynTaskCallback) {
		this.loadImageAsynTaskCallback = loadImageAsynTaskCallback;
	}

	@Override
	protected void onPreExecute() {
		loadImageAsynTaskCallback.beforeLoadImage();
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Only params[0] is used, so calling execute() with no URL fails in the background with
		// ArrayIndexOutOfBoundsException.
		return loadBitmap(params[0]);
	}

	/** 下载并解码 url 的图片，失败时返回 null */
	public static Bitmap loadBitmap(String url) {
		try {
			// The 10-second connect and read timeouts limit how long a stalled server can hold the
			// worker. Any exception, such as a timeout or a malformed URL, is printed and yields
			// null.
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		loadImageAsynTaskCallback.afterLoadImage(result);
	}

	public interface LoadImageAsynTaskCallback {
		// 加载图片之前
		void beforeLoadImage();

		// 图片加载完成后，失败时 bitmap 为 null
		void afterLoadImage(Bitmap bitmap);
	}
}
