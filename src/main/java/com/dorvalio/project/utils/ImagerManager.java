/*
 * Saves a bitmap into the shared image collection. It builds MediaStore metadata, inserts a row to
 * get a Uri, then writes the JPEG file. If compression reports failure it deletes the row again,
 * and any failure returns null.
 */
package com.dorvalio.project.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore.Images;

/**
 * 把图片存进相册。
 */
public class ImagerManager {

	/**
	 * 在 MediaStore.Images 中登记一张图片，再把 source 以 JPEG 写到 file 所在目录下的 directory 子目录
	 * （如 /sdcard/DCIM/Camera/filename，即调用方判断“已保存”时查看的路径）。
	 * @return 新记录的 Uri，失败时为 null
	 */
	public static Uri addImage(ContentResolver cr, String title, long dateTaken, String directory,
			String filename, Bitmap source, File file) {
		// Only the parent folder of file is used; the name of file itself plays no part in where
		// the image goes.
		File dir = new File(file.getParentFile(), directory);
		File target = new File(dir, filename);

		ContentValues values = new ContentValues(5);
		values.put(Images.Media.TITLE, title);
		values.put(Images.Media.DISPLAY_NAME, filename);
		values.put(Images.Media.DATE_TAKEN, dateTaken);
		values.put(Images.Media.MIME_TYPE, "image/jpeg");
		if (Build.VERSION.SDK_INT >= 29) {
			// Android 10 起不能直接写 _data，用相对路径指明同一位置（如 DCIM/Camera/）
			values.put(Images.Media.RELATIVE_PATH, file.getParentFile().getName() + "/" + directory + "/");
		} else {
			values.put(Images.Media.DATA, target.getAbsolutePath());
		}

		OutputStream out = null;
		try {
			// The row is inserted before the file is written, which is why the compression-failure
			// branch below deletes it again.
			Uri uri = cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
			if (uri == null) {
				return null;
			}
			dir.mkdirs();
			out = new FileOutputStream(target);
			// Quality 100 is the highest JPEG setting, but the output is still lossy.
			if (!source.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				cr.delete(uri, null, null);
				return null;
			}
			return uri;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
