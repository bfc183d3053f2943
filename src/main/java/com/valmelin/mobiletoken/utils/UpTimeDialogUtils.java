/*
 * Builds a dialog the user cannot cancel, with a progress bar, a title and one button taken from
 * one layout, and exposes the three views so callers can change them as work goes on. The button
 * forwards to the MyOnClick callback stored by setMyOnClick, so the callback must be set before
 * the button can be pressed.
 */
package com.valmelin.mobiletoken.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valmelin.mobiletoken.R;

/**
 * 带进度、标题和一个按钮的对话框；按钮的动作由调用者通过setMyOnClick设置
 */
public class UpTimeDialogUtils {
	private Dialog dialog;
	public ProgressBar progressBar1;
	public TextView title;
	public Button button;
	private MyOnClick myOnClick;

	public interface MyOnClick {
		void onClick();
	}

	public UpTimeDialogUtils(Context context) {
		dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.updata_time);
		dialog.setCancelable(false);
		progressBar1 = (ProgressBar) dialog.findViewById(R.id.progressBar1);
		title = (TextView) dialog.findViewById(R.id.title);
		button = (Button) dialog.findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the field at click time, so a later setMyOnClick replaces the action.
				myOnClick.onClick();
			}
		});
	}

	public void setMyOnClick(MyOnClick myOnClick) {
		this.myOnClick = myOnClick;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
