/*
 * Entry screen that prepares the device identity and the clock offset, then moves on to
 * MainActivity. After the first run it forwards straight to MainActivity and finishes. If no
 * offset is stored, it fetches the server time in the background and records how far that is from
 * the local clock. If no MAC address is stored, it reads the Wi-Fi MAC. When no serial number
 * exists yet, it derives one from the MAC and the current time, then saves the config.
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
import com.valmelin.mobiletoken.utils.HttpUtils;
import com.valmelin.mobiletoken.utils.MyLog;
import com.valmelin.mobiletoken.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WelcomeActivity extends Activity implements OnClickListener {

	/**
	 * Shared static formatter, used only in onPostExecute, which runs on the UI thread.
	 */
	private static final SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private BaseApplication application;
	private Button begin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);

		application = (BaseApplication) this.getApplication();
		begin = (Button)findViewById(R.id.begin);
		begin.setOnClickListener(this);
		// finish() does not end onCreate, so the steps below still run. GetSysTimeTask may
		// complete after this activity is gone, and it writes only to the application object.
		if(application.isFirstTime == false){
			Intent intent = new Intent(WelcomeActivity.this,MainActivity.class);
			startActivity(intent);
			finish();
		}
		
		if (application.spanTime == 0) {
			new GetSysTimeTask().execute();
		}
		if (TextUtils.isEmpty(application.macaddress)) {
			try{
				application.macaddress = Utils.getWifiMacAddress(WelcomeActivity.this);
				if(TextUtils.isEmpty(application.serialNumber)){
					// GetSysTimeTask is still running at this point, so on a first pass spanTime
					// is usually 0 and the seed is plain local millis. The serial number is
					// generated once and then kept.
					application.serialNumber = Utils.get16Code(application.macaddress, System.currentTimeMillis()+application.spanTime+"");
				}
				application.saveConfig();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.begin:
			Intent intent = new Intent(WelcomeActivity.this,MainActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}

	class GetMacAddTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				application.macaddress = result;
				if(TextUtils.isEmpty(application.serialNumber)){
					application.serialNumber = Utils.get16Code(application.macaddress, System.currentTimeMillis()+application.spanTime+"");
				}
				application.saveConfig();
			}
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... arg0) {
			String message = "";
			try {
				message= Utils.getWifiMacAddress(WelcomeActivity.this);
			} catch (Exception e) {
				MyLog.e(e.getMessage());
			}
			return message;
		}

	}

	class GetSysTimeTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = JSON.parseObject(result);
					String systimeStr = jsonObject.getString("serverTime");
					// The formatter has no time zone set, so the text is read in the device's
					// default zone. Text that does not match the pattern throws, and spanTime
					// stays unchanged.
					Date systime = dateFormater.parse(systimeStr);
					// Offset between the server clock and the local clock
					application.spanTime = systime.getTime()
							- System.currentTimeMillis();
					application.saveSpanTime(application.spanTime);

					MyLog.e("serverTime = " + systimeStr);
					MyLog.e("nowtime = "
							+ dateFormater.format(new Date(System
									.currentTimeMillis())));
					MyLog.e("spanTime = " + application.spanTime);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			// On failure "" is returned and ignored, so spanTime stays 0 and the fetch runs again
			// on the next launch.
			String message = "";
			try {
				Map<String, Object> param = new HashMap<String, Object>();
				message = HttpUtils.httpRequestServer(CommonData.GET_SYSTEM_TIME,
						param);
			} catch (Exception e) {
				MyLog.e(e.getMessage());
			}
			return message;
		}

	}
}
