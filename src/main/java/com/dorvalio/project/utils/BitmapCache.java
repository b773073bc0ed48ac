/*
 * Process-wide singleton that maps resource ids to soft references of decoded bitmaps. getBitmap
 * returns the cached bitmap; if the garbage collector cleared it or it was recycled, it decodes
 * the resource again and caches the result.
 */
package com.dorvalio.project.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/** 以软引用缓存图片；缺失或已回收时重新解码一份 */
public class BitmapCache {
	private static BitmapCache cache;
	private final HashMap<Integer, SoftReference<Bitmap>> refs = new HashMap<Integer, SoftReference<Bitmap>>();

	/**
	 * synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized BitmapCache getInstance() {
		if (cache == null) {
			cache = new BitmapCache();
		}
		return cache;
	}

	public void addCacheBitmap(Bitmap bmp, int key) {
		refs.put(key, new SoftReference<Bitmap>(bmp));
	}

	public Bitmap getBitmap(int resId, Context context) {
		SoftReference<Bitmap> ref = refs.get(resId);
		Bitmap bmp = ref == null ? null : ref.get();
		if (bmp == null || bmp.isRecycled()) {
			bmp = BitmapFactory.decodeResource(context.getResources(), resId);
			addCacheBitmap(bmp, resId);
		}
		return bmp;
	}
}
