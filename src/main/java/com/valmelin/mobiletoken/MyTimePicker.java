/*
 * Lets the user set the hour and minute of the calibrated clock while keeping its current date.
 * The picker starts at the calibrated time in 24-hour form. Confirming adds the gap between the
 * chosen time and the current calibrated minute to application.spanTime, saves it and returns
 * RESULT_OK.
 */
package com.valmelin.mobiletoken;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyTimePicker extends Activity {
	private TimePicker timePicker;
	private Button button;
	private Button cancle;
	private BaseApplication application;
	private int hour;
	private int min;
	private static final SimpleDateFormat dateFormater2 = new SimpleDateFormat("HH:mm");
	private static final SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private long time1;
	private long time2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.timepicker);
		application=(BaseApplication) getApplication();
		 button=(Button)findViewById(R.id.Mybutton);
		 cancle = (Button)findViewById(R.id.cancle);
		 cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		 timePicker=(TimePicker) findViewById(R.id.mytimePicker);
		 // The 24-hour view makes hourOfDay run 0–23, which matches the HH pattern used to read
		 // and rebuild the time.
		 timePicker.setIs24HourView(true); 
		 Date date=new Date(System.currentTimeMillis()+application.spanTime);
			String dataFormat=dateFormater2.format(date);
			String times[]=dataFormat.split(":");
			hour=Integer.parseInt(times[0]);
			 min=Integer.parseInt(times[1]);
			 timePicker.setCurrentHour(hour);
			 timePicker.setCurrentMinute(min);

			 timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
				@Override
				public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
					hour=hourOfDay;
					min=minute;	
				}
			});
		
			 button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String  mhour=hour+"";
						String  mmin=min+"";
						if(hour<10){
							mhour="0"+hour;
						}
						if(min<10){
							mmin="0"+min;
						}
						
						// Recomputed at confirm time, so minutes spent in the dialog do not skew
						// the difference.
						Date date=new Date(System.currentTimeMillis()+application.spanTime);
						String dataFormat=dateFormater.format(date);
						
						  String times[]=dataFormat.split(" ");
							
						  // Keeps the calibrated date and swaps in the chosen hour and minute, so
						  // picking an earlier hour moves the clock back within the same day.
						  time2=dateFormater.parse(times[0]+" "+mhour+":"+mmin).getTime();
						  // Both values are truncated to the minute, so the seconds stay as they
						  // were. At calibrated 14:20:40, choosing 15:05 adds 45 min = 2,700,000
						  // ms and the clock then reads 15:05:40.
						  time1=dateFormater.parse(dataFormat).getTime();
						  application.spanTime+=time2-time1;
						application.saveSpanTime(application.spanTime);
						setResult(RESULT_OK);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		

	}
	
}
