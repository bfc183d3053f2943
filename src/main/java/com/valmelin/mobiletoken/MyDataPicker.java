/*
 * Lets the user shift the calibrated clock by whole days. The picker starts on today's calibrated
 * date. Confirming adds the difference between the chosen date and that date to
 * application.spanTime, saves it and returns RESULT_OK; cancel finishes without a result.
 */
package com.valmelin.mobiletoken;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyDataPicker extends Activity {
	private Button button=null;
	private DatePicker datePicker=null;
	private Button cancle;
	private int mYear;
	private int mDayOfMonth;
	private int mMonthOfYear;
	private BaseApplication application;
	private static final SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
	private long time1;
	private long time2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.datapicker);
		 application=(BaseApplication) getApplication();
		button=(Button)findViewById(R.id.Mybutton);
		 cancle = (Button)findViewById(R.id.cancle);
		 cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		datePicker=(DatePicker)findViewById(R.id.MyDatapicker);
		Date date=new Date(System.currentTimeMillis()+application.spanTime);
		String dataFormat=dateFormater.format(date);
		String  times[]=dataFormat.split("-");
		try {
			// time1 is midnight of the calibrated date in the default time zone, because the
			// format keeps only the day.
			time1=dateFormater.parse(dataFormat).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		 mYear=Integer.parseInt(times[0]);
		 mMonthOfYear=Integer.parseInt(times[1]);
		 mDayOfMonth=Integer.parseInt(times[2]);
		// DatePicker months run 0–11, so the stored 1–12 month is lowered here and raised again in
		// the listener.
		datePicker.init(mYear, mMonthOfYear-1, mDayOfMonth, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
				mYear=year;
				mMonthOfYear=monthOfYear+1;
				mDayOfMonth=dayOfMonth;
			}
		});
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String month=mMonthOfYear+"";
				String day=mDayOfMonth+"";
				// Zero-padding makes the string match the yyyy-MM-dd pattern used to parse it.
				if(mMonthOfYear<10){
					 month="0"+mMonthOfYear;
				}
				if(mDayOfMonth<10){
					 day="0"+mDayOfMonth;
				}
				try {
					time2=dateFormater.parse(mYear+"-"+month+"-"+day).getTime();
					// Both times are midnights, so only whole days are added and the time of day
					// is kept. For example, moving from the 5th to the 7th of the same month adds
					// 2 × 86,400,000 = 172,800,000 ms when no daylight-saving change falls
					// between.
					application.spanTime+=time2-time1;
					application.saveSpanTime(application.spanTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
