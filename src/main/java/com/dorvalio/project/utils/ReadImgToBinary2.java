/*
 * Encodes a bitmap, or the image decoded from a file path, into a single-line Base64 string of its
 * PNG or JPEG bytes.
 */
package com.dorvalio.project.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/** 图片转 Base64 文本 */
public class ReadImgToBinary2 {

	/** bmp 为空时读取 path；format 为 "png" 时按 PNG 压缩，否则 JPEG；没有图片时返回 null */
	public static String imgToBase64(String path, Bitmap bmp, String format) {
		if (bmp == null && path != null) {
			bmp = BitmapFactory.decodeFile(path);
		}
		if (bmp == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 80 applies only to JPEG; PNG is lossless and ignores this value.
		bmp.compress("png".equalsIgnoreCase(format) ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
