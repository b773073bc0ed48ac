/*
 * Drives an app update. checkUpdate posts a confirm dialog to the main thread, and confirming
 * opens a progress dialog and starts a download thread. That thread streams the package to
 * external storage and messages mHandler, which moves the bar for each chunk. After a complete
 * download, mHandler closes the dialog and opens the package installer. cancelUpdate is the only
 * signal from the UI back to the thread.
 */
package com.dorvalio.project.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.dorvalio.project.common.Constants;
import com.dorvalio.project.module.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件更新：询问后下载 Constants.SETTING_VERSION_URL 的安装包，显示进度，下载完成后交给安装程序。
 * 可以在任何线程上调用，对话框都在主线程上显示。
 */
public class UpdateManager {
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;

	private final Context mContext;
	private File apkFile;
	private int progress;
	/**
	 * volatile so the download loop sees the write from the cancel button without further
	 * synchronization.
	 */
	private volatile boolean cancelUpdate;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * Bound to the main Looper, so handleMessage touches views on the UI thread even though the
	 * messages come from the download thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// progress is written by the download thread and read here, so a message may show
				// a newer value than the one current when it was sent; the bar then just jumps
				// ahead.
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		mContext = context;
	}

	/** 询问是否更新 */
	public void checkUpdate() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(mContext).setTitle(R.string.soft_update_title)
						.setMessage(R.string.soft_update_info)
						.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								showDownloadDialog();
							}
						}).setNegativeButton(R.string.soft_update_later, null).create().show();
			}
		});
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext).setTitle(R.string.soft_updating).setView(v)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This only sets the flag. The loop stops at its next check and the finish
						// message is skipped, so the partial file stays on disk.
						cancelUpdate = true;
					}
				}).create();
		mDownloadDialog.show();
		new Thread() {
			@Override
			public void run() {
				downloadApk();
			}
		}.start();
	}

	/** 下载到 SD 卡的 download 目录 */
	private void downloadApk() {
		try {
			String url = Constants.SETTING_VERSION_URL;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// getContentLength returns -1 when the server sends no length, and progress then stays
			// 0.
			int length = conn.getContentLength();
			File dir = new File(Environment.getExternalStorageDirectory(), "download");
			dir.mkdirs();
			// The file name is the text after the last slash of the URL; for example, .../app.apk
			// is saved as download/app.apk.
			apkFile = new File(dir, url.substring(url.lastIndexOf('/') + 1));
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apkFile);
			byte[] buf = new byte[4096];
			int count = 0;
			for (int n; !cancelUpdate && (n = is.read(buf)) > 0;) {
				fos.write(buf, 0, n);
				count += n;
				// For example, after 40960 of 204800 bytes: 40960 * 100 / 204800 = 20.
				progress = length > 0 ? count * 100 / length : 0;
				mHandler.sendEmptyMessage(DOWNLOAD);
			}
			fos.close();
			is.close();
			if (!cancelUpdate) {
				mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
