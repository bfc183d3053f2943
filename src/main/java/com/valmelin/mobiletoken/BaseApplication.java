/*
 * Keeps app-wide state that activities reach by casting getApplication(): the screen size and
 * version info read at startup, plus values loaded from two SharedPreferences files. spanTime is
 * the millisecond offset that the activities add to System.currentTimeMillis() to get the
 * calibrated clock. It is read here at startup and written back through saveSpanTime after each
 * calibration.
 */
package com.valmelin.mobiletoken;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Display;
import android.view.WindowManager;

import com.valmelin.mobiletoken.utils.CommonData;

public class BaseApplication extends Application{
	
	 public String serialNumber;
	 public String macaddress;
	 public int displayWidth=0;
	 public int displayHeight=0;
	 public boolean isFirstTime;
	 public int versionCode;
	 public String versionName;
	 /**
	  * Zero is the default when nothing is stored, and it leaves the device clock uncorrected.
	  */
	 public long spanTime;

	@Override
	public void onCreate() {
		WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		 Display display = wm.getDefaultDisplay(); 
		 displayWidth=display.getWidth();
		 displayHeight=display.getHeight();
			try {
				PackageManager manageMgr = this.getPackageManager();
				PackageInfo packageInfo = manageMgr.getPackageInfo(getPackageName(), 0);
				 versionCode=packageInfo.versionCode;
				 versionName=packageInfo.versionName;
				 initAPP();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	/**
	 * Copies the stored values into the public fields. Absent keys yield 0 for the offset, empty
	 * strings for the text fields, and true for isFirstTime.
	 */
	public void initAPP(){
		//保存的时间差
		 SharedPreferences	settings = getApplicationContext().getSharedPreferences(CommonData.SPANTIME, MODE_PRIVATE);	
		 spanTime=settings.getLong(CommonData.SPANTIME, 0);
		SharedPreferences	settings1 = getApplicationContext().getSharedPreferences(CommonData.CONFIG, MODE_PRIVATE);	
		 macaddress= settings1.getString("macaddress", "");
		 isFirstTime= settings1.getBoolean("isFirstTime", true);
		 serialNumber= settings1.getString("serialNumber", "");
	
	}

	
	
	/**
	 * Persists only the argument, not the field, so callers assign application.spanTime first to
	 * keep memory and storage in agreement.
	 */
	public void saveSpanTime(long spanTime){
		
		// 保存数据
		SharedPreferences	settings = getApplicationContext().getSharedPreferences(CommonData.SPANTIME, MODE_PRIVATE);	
		
	
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(CommonData.SPANTIME, spanTime);
		// commit writes synchronously, so the value is stored before the calling activity goes on
		// to finish or broadcast.
		editor.commit();
		
	}
	
	/**
	 * Writes the current field values. A change to macaddress, isFirstTime or serialNumber
	 * survives a restart only if this is called after it.
	 */
	public void saveConfig(){
		SharedPreferences	settings = getApplicationContext().getSharedPreferences(CommonData.CONFIG, MODE_PRIVATE);
		// 保存数据
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("macaddress", macaddress);
		editor.putBoolean("isFirstTime", isFirstTime);
		editor.putString("serialNumber", serialNumber);
		editor.commit();
	}
	

}
