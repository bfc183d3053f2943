/*
 * Holds app-wide constants: the external storage root, an action string, preference key names, and
 * server request URLs built by appending query strings to the base address.
 */
package com.valmelin.mobiletoken.utils;

import android.os.Environment;

public class CommonData {
	/**
	 * SD卡路径
	 * */
	public static final String SDCARD_PATH = Environment
			.getExternalStorageDirectory().toString();
	/**
	 * 倒计时通知
	 * */
	public static String COUNTDOWN = "com.valmelin.mobiletoken.countdown";
	/**
	 * 与服器的时间差
	 * */
	public static final String SPANTIME = "spanTime";
	/**
	 * 基本路径
	 * */
	public static String BASE_URL = "https://server.example:9000/";
	/**
	 * 获取系统时间
	 * */
	public static String GET_SYSTEM_TIME = BASE_URL
			+ "?controller=default&action=login&flag=getTime&come_from=4";
	/**
	 * 检验更新
	 * */
	public static String CHECK_FOR_UPDATE = BASE_URL
			+ "?controller=default&action=login&flag=getTokenVersion&come_from=4";
	
	public static final String CONFIG ="config";
}
