/*
 * Settings screen that sends each button to its own screen and checks for a newer release. On the
 * first launch it clears and saves the first-time flag, then opens the serial-number screen once.
 * The update check runs as an AsyncTask. onPreExecute shows a waiting dialog. doInBackground
 * queries the update endpoint. onPostExecute runs on the UI thread, compares the returned version
 * with the installed one and passes the outcome to UpdateManager.
 */
package com.valmelin.mobiletoken;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valmelin.mobiletoken.utils.CommonData;
import com.valmelin.mobiletoken.utils.DialogUtils;
import com.valmelin.mobiletoken.utils.HttpUtils;
import com.valmelin.mobiletoken.utils.MyLog;
import com.valmelin.mobiletoken.utils.UpTimeDialogUtils;
import com.valmelin.mobiletoken.utils.UpdateManager;

import java.util.HashMap;

public class SettingActivity extends Activity implements OnClickListener {

	private Button calibration_time;
	private Button check_the_serialnumber;
	private Button startup_password;
	private Button help;
	private Button check_for_update;


	private DialogUtils dialogUtils;

	private UpdateManager updateManager;
	private UpTimeDialogUtils commonDialog;
	private BaseApplication application;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		dialogUtils = new DialogUtils(this);
		
		commonDialog = new UpTimeDialogUtils(this);
		commonDialog.setMyOnClick(new UpTimeDialogUtils.MyOnClick() {
			@Override
			public void onClick() {
				commonDialog.dismiss();
			}
		});
		
		application = (BaseApplication) getApplication();
		calibration_time = (Button) findViewById(R.id.calibration_time);
		check_the_serialnumber = (Button) findViewById(R.id.check_the_serialnumber);
		startup_password = (Button) findViewById(R.id.startup_password);
		help = (Button) findViewById(R.id.help);
		check_for_update = (Button) findViewById(R.id.check_for_update);
		updateManager = new UpdateManager(this,check_for_update,true);

		calibration_time.setOnClickListener(this);
		check_the_serialnumber.setOnClickListener(this);
		startup_password.setOnClickListener(this);
		help.setOnClickListener(this);
		check_for_update.setOnClickListener(this);
		
		// The flag is cleared and saved through saveConfig before the serial-number screen starts,
		// so that screen opens automatically only once.
		if (application.isFirstTime) {
			application.isFirstTime = false;
			application.saveConfig();
			Intent intent = new Intent(SettingActivity.this, SerialNumberActivity.class);
			startActivity(intent);
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calibration_time:
			Intent calibrationTime = new Intent(SettingActivity.this,CalibrationTimeActivity.class);
			startActivity(calibrationTime);
			break;
		case R.id.check_the_serialnumber:
			Intent intent = new Intent(SettingActivity.this, SerialNumberActivity.class);
			startActivity(intent);
			break;
		case R.id.help:
			Intent help = new Intent(SettingActivity.this,HelpActivity.class);
			startActivity(help);
			break;
		case R.id.check_for_update:
			new UpDateTask(application).execute();
			// Disabling the button blocks a second check while one is running. Every outcome in
			// onPostExecute turns it back on, except when a newer version goes to UpdateManager.
			check_for_update.setEnabled(false);
			break;
		}
	}

	/**
	 * An AsyncTask can execute only once, so each click builds a new instance.
	 */
	class UpDateTask extends AsyncTask<Integer, Integer, String> {
		private BaseApplication app;

		public UpDateTask(BaseApplication app) {
			this.app = app;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			MyLog.e(result);
			dialogUtils.dismiss();
			try {
				// An empty result comes from a failed or empty request in doInBackground. It is
				// shown as a network problem in commonDialog.
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = JSON.parseObject(result);

					// Versions are compared as floats. A server "1.3" against an installed
					// versionName of "1.2" gives 1.3 > 1.2 and starts a download whose file name
					// holds the current millis. A versionName such as "1.2.1" makes parseFloat
					// throw, and the catch only turns the button back on.
					float version =jsonObject.getFloatValue("version");
					String downloadUrl = jsonObject.getString("downloadUrl");
					float currentVersion = Float.parseFloat(app.versionName);
					if (version > currentVersion) {
						updateManager.Update(true,downloadUrl,"mobiltoken_"+System.currentTimeMillis()+".apk",version);
					} else {
						updateManager.Update(false,null,null,version);
						check_for_update.setEnabled(true);
					}
				}else{
					commonDialog.show();
					commonDialog.progressBar1.setVisibility(View.GONE);
					commonDialog.button.setText(R.string.back);
					commonDialog.title.setText(R.string.no_netword);
					check_for_update.setEnabled(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				check_for_update.setEnabled(true);
			}
		}

		protected void onPreExecute() {
			super.onPreExecute();
			dialogUtils.show();
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Starting from "" means any exception returns an empty string, which onPostExecute
			// reports as no network.
			String message = "";
			try {
				HashMap<String, Object> param = new HashMap<String, Object>();
				message = HttpUtils.httpRequestServer(CommonData.CHECK_FOR_UPDATE, param);
			} catch (Exception e) {
				MyLog.e(e.getMessage());
			}
			return message;
		}
	}

}
