/*
 * Dialog with the CustomProgressDialog style and the customprogressdialog layout. createDialog is
 * the factory Base1Activity uses for its loading dialog.
 */
package com.dorvalio.project.common;

import android.app.Dialog;
import android.content.Context;

import com.dorvalio.project.module.R;

/** 加载中的对话框 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		return dialog;
	}
}
