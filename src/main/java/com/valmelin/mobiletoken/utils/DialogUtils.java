/*
 * Wraps a loading dialog that the user cannot cancel, built once in the constructor; show and
 * dismiss act on that same dialog, so one instance can serve repeated waits.
 */
package com.valmelin.mobiletoken.utils;

import android.app.Dialog;
import android.content.Context;

import com.valmelin.mobiletoken.R;

/**
 * 等待对话框(正在加载)
 */
public class DialogUtils {
	private Dialog dialog;

	public DialogUtils(Context context) {
		dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.loading);
		dialog.setCancelable(false);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
