/*
 * ImageView that loads images by URL through one BitmapLruCache shared by all instances. On a
 * cache hit loadImage shows the drawable at once; otherwise it clears the view and queues a
 * download on a two-thread pool. The worker decodes the bytes, optionally subsampled to the view's
 * size, and posts back to the main thread. There the bitmap is cached, shown only if the view
 * still wants that URL, and passed to the listener.
 */
package com.dorvalio.project.view;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import uk.co.senab.bitmapcache.BitmapLruCache;
import uk.co.senab.bitmapcache.CacheableBitmapDrawable;
import uk.co.senab.bitmapcache.CacheableImageView;

/**
 * 从网络加载图片的 ImageView：图片按 URL 存在所有实例共用的内存缓存（BitmapLruCache）里，
 * 未命中时在后台线程下载、解码，再回到主线程显示。
 */
public class NetworkedCacheableImageView extends CacheableImageView {

	public interface OnImageLoadedListener {
		void onImageLoaded(CacheableBitmapDrawable result);
	}

	/**
	 * Created lazily from the application context, so the cache holds no Activity.
	 */
	private static BitmapLruCache mCache;

	// 后台下载线程设为守护线程，不拦住进程退出
	private static final ExecutorService mExecutor = Executors.newFixedThreadPool(2, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "NetworkedCacheableImageView");
			thread.setDaemon(true);
			return thread;
		}
	});

	private String mUrl; // 当前要显示的地址，列表行复用后旧的下载结果不再显示

	public NetworkedCacheableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * synchronized so every caller shares a single cache, which is memory-only, sized from the
	 * heap, and has nothing on disk.
	 */
	private static synchronized BitmapLruCache getCache(Context context) {
		if (mCache == null) {
			mCache = new BitmapLruCache.Builder(context.getApplicationContext())
					.setMemoryCacheEnabled(true).setMemoryCacheMaxSizeUsingHeapSize()
					.setDiskCacheEnabled(false).build();
		}
		return mCache;
	}

	/**
	 * 加载 url 的图片。fullSize 为 false 时按控件大小缩小解码。
	 * @return 图片已在缓存中、直接显示时返回 true
	 */
	public boolean loadImage(final String url, final boolean fullSize, final OnImageLoadedListener listener) {
		// Set before any early return, so a download that finishes later for an older URL is not
		// shown in this view.
		mUrl = url;
		final BitmapLruCache cache = getCache(getContext());
		CacheableBitmapDrawable cached = cache.getFromMemoryCache(url);
		if (cached != null) {
			setImageDrawable(cached);
			if (listener != null) {
				listener.onImageLoaded(cached);
			}
			return true;
		}
		// Clears the previous image, so a reused row does not show a stale picture while the new
		// one loads.
		setImageDrawable(null);
		// Width and height are 0 before the first layout; download then skips subsampling and
		// decodes at full size.
		final int reqWidth = fullSize ? 0 : getWidth();
		final int reqHeight = fullSize ? 0 : getHeight();
		mExecutor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = download(url, reqWidth, reqHeight);
				// On failure nothing is posted, so the listener is never called and the view stays
				// empty.
				if (bitmap == null) {
					return;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						CacheableBitmapDrawable drawable = cache.put(url, bitmap);
						if (url.equals(mUrl)) {
							setImageDrawable(drawable);
						}
						if (listener != null) {
							listener.onImageLoaded(drawable);
						}
					}
				});
			}
		});
		return false;
	}

	/** 下载并解码，宽高大于 0 时按 2 的倍数缩小到不小于该尺寸；失败返回 null */
	private static Bitmap download(String url, int reqWidth, int reqHeight) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			is.close();
			conn.disconnect();
			byte[] data = out.toByteArray();

			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (reqWidth > 0 && reqHeight > 0) {
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				int sampleSize = 1;
				// Doubles sampleSize while the image halved once more would still cover the
				// requested size. For example, 2000x1500 for a 400x300 view stops at 4 (500x375),
				// because 8 would give 250x187.
				while (opts.outWidth / (sampleSize * 2) >= reqWidth
						&& opts.outHeight / (sampleSize * 2) >= reqHeight) {
					sampleSize *= 2;
				}
				opts = new BitmapFactory.Options();
				opts.inSampleSize = sampleSize;
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
