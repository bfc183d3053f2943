/*
 * Offers a new app version; if the user accepts, it downloads the apk into the SD card directory
 * behind a progress dialog and then opens the system installer on the file. Update is the entry
 * point. DownloadTask does the transfer on a background thread and hands progress and the result
 * back to the main thread. The check button passed in is enabled again when the user declines the
 * offer and when the download ends, whether it succeeded or failed. When there is no new version,
 * a message appears only for a check the user started.
 */
package com.valmelin.mobiletoken.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valmelin.mobiletoken.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：提示下载新版本，下载apk到SD卡后打开安装界面
 */
public class UpdateManager {
	private Context mContext;
	/**
	 * 检查更新的按钮，下载结束或取消后重新可用
	 */
	private Button mButton;
	/**
	 * 用户主动检查时，已是最新版本也要提示
	 */
	private boolean isUserAsk;
	/**
	 * Shared with DownloadTask: created in onPreExecute, updated in onProgressUpdate and dismissed
	 * in onPostExecute.
	 */
	private Dialog mDownloadDialog;
	private TextView mText;
	private ProgressBar mProgress;

	public UpdateManager(Context context, Button button, boolean isUserAsk) {
		this.mContext = context;
		this.mButton = button;
		this.isUserAsk = isUserAsk;
	}

	public void Update(boolean hasNewVersion, final String downloadUrl, final String fileName, float version) {
		if (!hasNewVersion) {
			if (isUserAsk) {
				Utils.toastMessage(mContext, R.string.soft_update_no);
			}
			return;
		}
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.soft_update_title)
				.setMessage(mContext.getString(R.string.soft_update_content, version))
				.setCancelable(false)
				.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new DownloadTask(fileName).execute(downloadUrl);
					}
				})
				.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mButton.setEnabled(true);
					}
				}).show();
	}

	class DownloadTask extends AsyncTask<String, Integer, File> {
		private String fileName;

		public DownloadTask(String fileName) {
			this.fileName = fileName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			View v = LayoutInflater.from(mContext).inflate(R.layout.content_view, null);
			mText = (TextView) v.findViewById(R.id.content_view_text1);
			mProgress = (ProgressBar) v.findViewById(R.id.content_view_progress);
			mDownloadDialog = new AlertDialog.Builder(mContext)
					.setTitle(R.string.soft_update_downloading).setView(v)
					.setCancelable(false).show();
		}

		@Override
		protected File doInBackground(String... urls) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
				// This is -1 when the server sends no length; then no progress is published and
				// the bar stays at its start.
				int length = conn.getContentLength();
				File file = new File(CommonData.SDCARD_PATH, fileName);
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int count = 0;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					count += len;
					if (length > 0) {
						// Percent done after integer division; for example, 2,048 of 5,000 bytes
						// gives 40.
						publishProgress(count * 100 / length);
					}
				}
				out.close();
				in.close();
				conn.disconnect();
				return file;
			} catch (Exception e) {
				MyLog.e(e.getMessage());
				// Any failure returns null, which onPostExecute reports as no network.
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgress.setProgress(values[0]);
			mText.setText(values[0] + "%");
		}

		@Override
		protected void onPostExecute(File file) {
			super.onPostExecute(file);
			// Runs on the main thread, so the dialog and button can be touched directly.
			mDownloadDialog.dismiss();
			mButton.setEnabled(true);
			if (file == null) {
				Utils.toastMessage(mContext, R.string.no_netword);
				return;
			}
			// 打开安装界面
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			// Lets startActivity work even when mContext is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
}
