/*
 * Wraps android.util.Log under one fixed tag and adds a level prefix to each message. It can also
 * dump a long string to a file. Each logging method does nothing unless isDebug is set.
 */
package com.valmelin.mobiletoken.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class MyLog {
	private final static String tag = "moblietoken";
	private static boolean isDebug = true;

	public static boolean isDebug() {
		return isDebug;
	}

	/**
	 * Private, so only this class can switch logging off.
	 */
	private static void setDebug(boolean isDebug) {
		MyLog.isDebug = isDebug;
	}

	public static void v(String str) {
		if (isDebug)
			Log.v(tag, str);
	}

	public static void i(String msg) {
		if (isDebug)
			Log.i(tag, "i:" + msg);
	}

	public static void w(String msg) {
		if (isDebug)
			Log.w(tag, "w:" + msg);
	}

	public static void e(String err) {
		if (isDebug)
			Log.e(tag, "err:" + err);
	}

	public static void d(String body) {
		if (isDebug)
			Log.d(tag, "d:" + body);
	}

	public static void logFile(String result) {
		if (isDebug) {
			try {
				int length = 1000;
				File file = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "log.txt");
				// Any earlier log.txt at the storage root is removed, so each call leaves only
				// this result in the file.
				if (file.exists()) {
					file.delete();
				}
				FileWriter fw = new FileWriter(file);
				BufferedWriter bufWriter = new BufferedWriter(fw);
				// Writes in 1000-char slices, e.g. 2500 chars give [0,1000), [1000,2000),
				// [2000,2500), while 2000 chars end with an empty slice [2000,2000).
				for (int i = 0; i <= result.length() / length; i++) {
					int start = i * length;
					int end = (i + 1) * length;
					end = end > result.length() ? result.length() : end;
					bufWriter.write(result.substring(start, end));
				}
				bufWriter.close();
				fw.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	public static void outException(Exception e){
		if(isDebug){
			e.printStackTrace();
		}
	}

}
