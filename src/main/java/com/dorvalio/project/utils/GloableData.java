/*
 * Provides shared UI and device helpers: a loading dialog with a 10-second timeout, a no-network
 * prompt, network-type detection, and serialization of string lists to private files. The loading
 * dialog and its timer live in static fields. Callers build the dialog with getRequestDg, show it,
 * then call startDialog. Either cancleDialog or the timer closes it. write and read use the same
 * path rule, so a list saved under a name is read back by that name.
 */
package com.dorvalio.project.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Handler;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dorvalio.project.module.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GloableData {
	/**
	 * Holds the dialog most recently built by getRequestDg. startDialog's task and cancleDialog
	 * act on this instance.
	 */
	public static Dialog dgloading;
	public static Timer timer;
	// Weather names; each entry matches the icon at the same index in weathersIconID
	public static String[] weathers = { "阴天-12", "阴", "晚上冰雹", "晚上雨", "晚上", "雾",
			"雷阵雨", "雷电", "冰雹", "彩虹", "多云", "晴雨", "台风", "雪", "晴", "小雨" };

	/**
	 * This array and weathers both hold 16 entries, so an index valid for one is valid for the
	 * other.
	 */
	public static int[] weathersIconID = { R.drawable.yintian_12, R.drawable.yintian,
			R.drawable.wangshangbingbao, R.drawable.wanshangyu,
			R.drawable.wanshang, R.drawable.wumei,
			R.drawable.leizhenyu, R.drawable.leidian,
			R.drawable.bingbao, R.drawable.caihong, R.drawable.duoyun,
			R.drawable.qingyu, R.drawable.taifeng, R.drawable.xue,
			R.drawable.qing, R.drawable.xiaoyu };
	
	
	/**
	 * Each call builds a new dialog and replaces dgloading. The caller still has to call show().
	 */
	public static Dialog getRequestDg(Context cxt) {
		dgloading = new Dialog(cxt, R.style.MyDialog);
		LinearLayout layout = new LinearLayout(cxt);
		layout.setBackgroundColor(cxt.getResources()
				.getColor(R.color.transparent));
		ProgressBar bar = new ProgressBar(cxt);
		layout.addView(bar);
		dgloading.setContentView(layout);
		// This blocks only outside taps. The back key can still cancel the dialog, since
		// setCancelable is left at its default.
		dgloading.setCanceledOnTouchOutside(false);
		return dgloading;
	}

	public static Dialog getNoInternetDg(final Context context) {
		return new AlertDialog.Builder(context)
				.setTitle("提示").setMessage("无网络连接，现在去设置？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// The settings screen is opened only when the context is an Activity. For
						// any other Context, the button just closes the prompt.
						if (context instanceof  Activity){
							Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
							((Activity)context).startActivity(intent);
						}
					}
				}).create();
	}

	/**
	 * Cancelling an earlier timer first keeps one pending timeout at most, so repeated calls
	 * restart the 10-second countdown.
	 */
	public static void startDialog(final Context context) {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				// If the dialog was already closed by cancleDialog, the task does nothing and no
				// toast appears.
				if (dgloading != null && dgloading.isShowing()) {
					dgloading.dismiss();
					timeOut(context);
				}
			}
		}, 10000);

	}

	public static void timeOut(final Context context) {
		// TimerTask runs on the timer's own thread, so the toast is posted to the main looper.
		Handler han = new Handler(context.getMainLooper());
		han.post(new Runnable() {
			public void run() {
				Toast.makeText(context, "网速较慢或服务器无数据.请稍后重试", 400).show();
			}
		});
	}

	/**
	 * The timer is left running. Its task later finds the dialog not showing and exits.
	 */
	public static void cancleDialog() {
		try {
			if (dgloading != null && dgloading.isShowing()) {
				dgloading.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when there is no active network or it is not connected. In that case the
	 * settings prompt is shown, but only for an Activity that is not finishing; otherwise it is
	 * built and dropped.
	 */
	public static boolean checkNetwork(final Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			Dialog nointenetDg = getNoInternetDg(context);
			if (context instanceof Activity
					&& !((Activity) context).isFinishing()) {
				nointenetDg.show();
			}
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Returns "2G/3G", "wifi" or an empty string. Wi-Fi is tested second, so when both are up the
	 * result is "wifi".
	 */
	public static String CheckNetworkState(Context context) {
		String stateString = "";
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// A device without the radio (a Wi-Fi-only tablet) has no info for it: that type is down.
		NetworkInfo mobileInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		State mobile = mobileInfo == null ? null : mobileInfo.getState();

		NetworkInfo wifiInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		State wifi = wifiInfo == null ? null : wifiInfo.getState();

		if (mobile == State.CONNECTED || mobile == State.CONNECTING)

			stateString = "2G/3G";

		if (wifi == State.CONNECTED || wifi == State.CONNECTING)

			stateString = "wifi";
		return stateString;
	}

	/**
	 * Serializes the list to a file with the given name in the app's files directory, replacing
	 * any earlier content. Failures are only printed, so the caller cannot tell whether the write
	 * succeeded.
	 */
	public static void write(Context mContext, String name, ArrayList<String> list) {
		ObjectOutputStream oos = null;
		try {
			File f=new File(mContext.getFilesDir() + File.separator + name);
			oos = new ObjectOutputStream(new FileOutputStream(f));
			oos.writeObject(list);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Returns the list saved by write under the same name. Returns null when the file is absent
	 * and also on any read or cast failure, because the catch is empty.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<String> read(Context mContext, String name) {
		ObjectInputStream ois = null;
		try {
			File f=new File(mContext.getFilesDir() + File.separator + name);
			if(!f.exists()){
				return null;
			}
			ois = new ObjectInputStream(new FileInputStream(f));
			return (ArrayList<String>) ois.readObject();
		} catch (Exception e) {
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
