/*
 * Holds at most one static progress dialog at a time. Showing a dialog replaces the current one,
 * and closing is posted to the main Looper before the dialog is touched.
 */
package com.dorvalio.project.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** 全局唯一的进度对话框；关闭可以在任何线程上调用 */
public class ProgressDialogUtil {
	private static ProgressDialog dialog;

	public static void showProgressDialog(Context context) {
		closeDialog();
		dialog = ProgressDialog.show(context, null, "加载中...", true, true);
	}

	public static void closeProgressDialog() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				closeDialog();
			}
		});
	}

	private static void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			try {
				// dismiss may throw, for example when the dialog's window is already gone; the
				// reference is cleared either way.
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		dialog = null;
	}
}
