/*
 * Shows the calibrated date and time and lets the user correct the app's clock offset, either by
 * fetching the server time or by picking a date or time in MyDataPicker or MyTimePicker. Every
 * correction ends up in application.spanTime and in storage. Automatic calibration broadcasts the
 * CommonData.COUNTDOWN action itself, and picker changes trigger the same broadcast from
 * onActivityResult; HomeActivity listens for it to regenerate its code. A Timer ticks once a
 * second off the main thread and posts to mHandler, which redraws the time on the main thread.
 */
package com.valmelin.mobiletoken;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valmelin.mobiletoken.utils.CommonData;
import com.valmelin.mobiletoken.utils.HttpUtils;
import com.valmelin.mobiletoken.utils.MyLog;
import com.valmelin.mobiletoken.utils.UpTimeDialogUtils;
import com.valmelin.mobiletoken.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CalibrationTimeActivity extends Activity implements View.OnClickListener{
	private Button time1;
	private Button time2;
	private Button auto_calibration_time;
	private Button diy_calibration_time;
	private BaseApplication application;
	private UpTimeDialogUtils dialogUtils;
	private GetSysTimeTask getSysTimeTask;
	private static final SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy年MM月dd日");
	private static final SimpleDateFormat dateFormater2 = new SimpleDateFormat("HH:mm:ss");
	private static final SimpleDateFormat dateFormater3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calibration_time);
		dialogUtils=new UpTimeDialogUtils(this);
		// The dialog's single button both cancels an in-flight server request and closes the
		// dialog, so a cancelled task's onPostExecute never applies a late result.
		dialogUtils.setMyOnClick(new UpTimeDialogUtils.MyOnClick() {
			@Override
			public void onClick() {
				if(getSysTimeTask!=null&&getSysTimeTask.getStatus()==AsyncTask.Status.RUNNING){
					getSysTimeTask.cancel(true);
				}
				dialogUtils.dismiss();
			}
		});
		 application=(BaseApplication) getApplication();
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTimer = new Timer();
		mTimerTask = new MyTimerTask();
		// First tick after 1000 ms, then every 1000 ms. mTimerInterval is already set here because
		// field initializers run before onCreate.
		mTimer.schedule(mTimerTask, mTimerInterval,mTimerInterval);
		 time1=(Button) findViewById(R.id.time1);
		 time2=(Button) findViewById(R.id.time2);
		 auto_calibration_time=(Button) findViewById(R.id.auto_calibration_time);
		 diy_calibration_time=(Button) findViewById(R.id.diy_calibration_time);
			time1.setOnClickListener(this);
			time2.setOnClickListener(this);
			auto_calibration_time.setOnClickListener(this);
			diy_calibration_time.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch(id){
			case R.id.time1:
				// Both pickers share the request code UPDATA_TIME, so onActivityResult treats them
				// alike.
				Intent datePicker=new Intent(this,MyDataPicker.class);
				startActivityForResult(datePicker, UPDATA_TIME);
				break;
			case R.id.time2:
				Intent timePicker=new Intent(this,MyTimePicker.class);
				startActivityForResult(timePicker, UPDATA_TIME);
				break;
			case R.id.auto_calibration_time:
				// Cancelling any running task before starting a new one keeps a single request in
				// flight, so two responses cannot both write spanTime.
				if(getSysTimeTask!=null&&getSysTimeTask.getStatus()==AsyncTask.Status.RUNNING){
					getSysTimeTask.cancel(true);
				}
				getSysTimeTask=new GetSysTimeTask();
				getSysTimeTask.execute();
				break;
			case R.id.diy_calibration_time:
				Intent timePicker1=new Intent(this,MyTimePicker.class);
				startActivityForResult(timePicker1, UPDATA_TIME);
				break;
		
		}
	}
	

	
	
	
	
	
	/**
	 * Fetches the server time in the background and turns it into the offset between the server
	 * and device clocks. The dialog shows progress, then either closes on success or switches to a
	 * no-network message with a back button.
	 */
	class GetSysTimeTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			dialogUtils.show();
			dialogUtils.progressBar1.setVisibility(View.VISIBLE);
			dialogUtils.button.setText(R.string.cancle);
			dialogUtils.title.setText(R.string.calibrationtimeing);
		}
		
		@Override
		protected String doInBackground(Integer... values) {
			String s = "";
			try {
				Map<String, Object> params = new HashMap<String, Object>();
				// On an exception, s stays empty, which onPostExecute handles the same way as no
				// response.
				s = HttpUtils.httpRequestServer(CommonData.GET_SYSTEM_TIME, params);
			} catch (Exception e) {
				MyLog.e(e.getMessage());
			}
			
			return s;
		}
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			try{
				if(!TextUtils.isEmpty(s) ){
					JSONObject jsonObject = JSON.parseObject(s);
					String timestamp=jsonObject.getString("serverTime");
					// serverTime must match yyyy-MM-dd HH:mm:ss and is read in the device's
					// default time zone.
					long time=dateFormater3.parse(timestamp).getTime();
					// The offset is server time minus device time. For example, server 10:00:05
					// against device 10:00:00 gives spanTime = +5000 ms, so every later display
					// adds 5 s.
					application.spanTime=time-System.currentTimeMillis();
					application.saveSpanTime(application.spanTime);
					 time1.setText(dateFormater.format(new Date(System.currentTimeMillis()+application.spanTime)));
					 time2.setText(dateFormater2.format(new Date(System.currentTimeMillis()+application.spanTime)));
					 dialogUtils.dismiss();
					 Utils.toastMessage(CalibrationTimeActivity.this, R.string.cbtime_succ);
					 Intent reloadSucc=new Intent();
					 reloadSucc.setAction(CommonData.COUNTDOWN);
					 // Tells receivers such as HomeActivity to recompute with the new offset.
					 sendBroadcast(reloadSucc);
				}else{
					dialogUtils.progressBar1.setVisibility(View.GONE);
					dialogUtils.button.setText(R.string.back);
					dialogUtils.title.setText(R.string.no_netword);
				}
			}catch(Exception e){
				dialogUtils.dismiss();
			e.printStackTrace();
			}
		}
	
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Redraws both lines on return from a picker, because the pickers change spanTime and the
		// timer only updates time2.
		time1.setText(dateFormater.format(new Date(System.currentTimeMillis()+application.spanTime)));
		time2.setText(dateFormater2.format(new Date(System.currentTimeMillis()+application.spanTime)));
		}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The pickers set RESULT_OK when the user confirms. Their cancel buttons finish without a
		// result, so nothing is broadcast.
		if(resultCode == RESULT_OK&&requestCode==UPDATA_TIME){
					 Intent reloadSucc=new Intent();
				 reloadSucc.setAction(CommonData.COUNTDOWN);
				 sendBroadcast(reloadSucc);
				}
		
	}
	
	

	// Timer 
	public Timer mTimer;                                         
	public MyTimerTask mTimerTask;   
	public int mTimerInterval = 1000;
	private static final int UPDATA_TIME=20001;
	private static final int COUNTDOWN=10001;
	/**
	 * Created on the main thread along with the activity, so messages posted from the Timer thread
	 * are handled where views may be touched.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			int what = msg.what;
			// Dropping queued copies of the same tick stops a backlog from redrawing several times
			// in a row.
			mHandler.removeMessages(what);
			switch(what){
			case COUNTDOWN:
				time2.setText(dateFormater2.format(new Date(System.currentTimeMillis()+application.spanTime)));
				break;
			}
		}
	
	};
	
	/**
	 * Runs on the Timer's background thread and only posts COUNTDOWN. It never touches views
	 * directly.
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			Message msg = mHandler.obtainMessage(COUNTDOWN);
			msg.sendToTarget();
			
		}
	}
	
	 @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        if(mTimerTask != null)
	        {
	        	mTimerTask.cancel();
	        	mTimerTask = null;
	        }
	        // Stops the Timer thread so that no more ticks reach the handler after the activity is
	        // gone.
	        mTimer.cancel();
	    }
}
