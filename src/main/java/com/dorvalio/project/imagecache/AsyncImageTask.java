/*
 * Loads one bitmap through LoadImageAsynTask on the thread that runs it, usually the TaskQueue
 * worker. It then hands the bitmap to the image view on the main looper.
 */
package com.dorvalio.project.imagecache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.dorvalio.project.utils.LoadImageAsynTask;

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
		// Blocks until the download ends, which is why this runs off the main thread.
		final Bitmap bitmap = LoadImageAsynTask.loadBitmap(url);
		// A null result leaves the view showing whatever it had before.
		if (bitmap != null) {
			// Views may only be changed on the main thread, so the bitmap is posted there.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					imageView.setImageBitmap(bitmap);
				}
			});
		}
	}
}
