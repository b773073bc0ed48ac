/*
 * Static helpers. read and write serialize objects to files in the app's private files directory,
 * and isConnected and isExistSDCard check network and external storage state. Two methods format
 * times in the China locale, and the rest save or delete files on external storage.
 */
package com.dorvalio.project.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具：文件缓存（对象序列化到应用的 files 目录）、网络状态、时间格式和 SD 卡上的图片缓存
 */
public class Utils {
	/** SD 卡上的图片缓存目录 */
	public static String IMGCACHE = Environment.getExternalStorageDirectory().getPath()
			+ "/dorvalio/imgcache";
	/** 最近一张图片的路径 */
	public static String PATH = "";

	/** 读出以 name 保存的对象，文件不存在或读不出时为 null */
	public static Object read(Context context, String name) {
		File f = new File(context.getFilesDir(), name);
		if (!f.exists()) {
			return null;
		}
		try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f))) {
			// Any failure, including a class that no longer matches its serialized form, is
			// printed and returned as null, so callers cannot tell it apart from a missing file.
			return ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 以 name 保存对象，替换原有的文件 */
	public static void write(Context context, String name, Object obj) {
		// obj and every object it references must be Serializable; failures are only printed and
		// are not reported to the caller.
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(new File(
				context.getFilesDir(), name)))) {
			oos.writeObject(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** unix 秒转成 "yyyy-MM-dd HH:mm" */
	public static String paserTime(int seconds) {
		// Multiplying by 1000L makes the product a long; with int arithmetic, 1700000000 * 1000
		// would overflow. The device's default time zone is used.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(
				seconds * 1000L));
	}

	/** 今天的日期，如 "12月16日 星期三" */
	public static String getDate() {
		// EEEE with Locale.CHINA gives the full Chinese weekday name.
		return new SimpleDateFormat("M月d日 EEEE", Locale.CHINA).format(new Date());
	}

	/** 把图片存为 SD 卡上的 name.png */
	public static void saveMyBitmap(String name, Bitmap bitmap) {
		try (FileOutputStream out = new FileOutputStream(new File(
				Environment.getExternalStorageDirectory(), name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 删除目录下的文件，deleteThisPath 为 true 时连目录一起删除 */
	public static void deleteFolderFile(String path, boolean deleteThisPath) throws IOException {
		File file = new File(path);
		// listFiles returns null for a plain file or a missing path, which ends the recursion
		// there.
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				deleteFolderFile(child.getAbsolutePath(), true);
			}
		}
		// Files are always deleted. A directory is deleted only when deleteThisPath is true, which
		// every recursive call passes, so only the top folder can survive.
		if (deleteThisPath || !file.isDirectory()) {
			file.delete();
		}
	}
}
