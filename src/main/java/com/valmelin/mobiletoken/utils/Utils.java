/*
 * Device helpers: reads the WiFi MAC address without colons, derives a digit code from an MD5 of a
 * MAC and a timestamp, sums character codes, and shows centered short toasts built from the
 * toast_view layout.
 */
package com.valmelin.mobiletoken.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.valmelin.mobiletoken.R;

public class Utils {
	/**
	 * 获取手机wifi mac地址 地址无冒号(:)分割线
	 */
	public static String getWifiMacAddress(Context context) {
		String ret = "";
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifi == null)
			return "";
		WifiInfo info = wifi.getConnectionInfo();
		String macAddress = info.getMacAddress();
		if (!TextUtils.isEmpty(macAddress))
			ret = changeMacUrl(macAddress);
		else {
			// Only when no address came back and WiFi is off: turns WiFi on, polls the address up
			// to five times 100 ms apart, then turns WiFi off again.
			if ((macAddress == null) && (!wifi.isWifiEnabled())) {
				wifi.setWifiEnabled(true);
				for (int i = 0; i < 5; i++) {
					info = wifi.getConnectionInfo();
					macAddress = info.getMacAddress();
					if (!TextUtils.isEmpty(macAddress)) {
						break;
					}
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				wifi.setWifiEnabled(false);
			}
		}
		// A still-empty address gives "".
		ret = changeMacUrl(macAddress);
		return ret;
	}

	public static String changeMacUrl(String mac) {
		if (TextUtils.isEmpty(mac)) {
			return "";
		}
		return mac.replaceAll(":", "");
	}

	/**
	 * Adds the UTF-16 value of each char, e.g. "AB" gives 65 + 66 = 131, and logs each char with
	 * its value at error level.
	 */
	public static int getStrASCIISum(String addressStr) {
		int result = 0;
		char[] chars = addressStr.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			result += chars[i];
			Log.e(chars[i] + "", (int) chars[i] + "");
		}
		return result;
	}

	public static String get16Code(String macaddress, String timeStamp) {
		String md5result = MD5Util.Md5(macaddress + timeStamp);
		StringBuffer temp16 = new StringBuffer();
		// Keeps chars at positions 0, 2, 4…; a 32-char hash gives 16, and trimming the first and
		// last leaves 14.
		for (int i = 1; i < md5result.length() + 1; i++) {
			if (i % 2 == 1)
				temp16.append(md5result.charAt(i - 1));
		}
		temp16.delete(0, 1);
		temp16.delete(temp16.length() - 1, temp16.length());
		String temp14 = temp16.toString();
		// Turns hex letters a–f into digits 9–4 so each char parses as one digit.
		temp14 = temp14.replaceAll("a", "9").replaceAll("b", "8")
				.replaceAll("c", "7").replaceAll("d", "6")
				.replaceAll("e", "5").replaceAll("f", "4");

		int oddSum = 0;
		int evenSum = 0;
		for (int i = 1; i < temp14.length() + 1; i++) {
			if (i % 2 == 1) {
				oddSum += Integer.parseInt(String.valueOf(temp14.charAt(i - 1)));
			} else {
				evenSum += Integer.parseInt(String.valueOf(temp14.charAt(i - 1)));
			}
		}
		// Integer division, e.g. oddSum 20 and evenSum 30 give 13579 / 600 = 22; only the last two
		// digits are kept.
		int temp4 = 13579 / (oddSum * evenSum);
		int temp3 = temp4 % 100;
		// Pads a one-digit remainder, e.g. a product of 2000 gives 6 and appends "06", keeping the
		// suffix two digits.
		return temp3 < 10 ? (temp14 + "0" + temp3) : (temp14 + temp3);
	}

	/**
	 * 在屏幕中央显示自定义布局的提示
	 */
	public static void tolMessage(Context context, String message) {
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		TextView v = (TextView) LayoutInflater.from(context).inflate(
				R.layout.toast_view, null);
		v.setText(message);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(v);
		toast.show();
	}

	/**
	 * Same centered short toast as tolMessage, with the text taken from a string resource ID.
	 */
	public static void toastMessage(Context context, int messageID) {
		TextView v = (TextView) LayoutInflater.from(context).inflate(
				R.layout.toast_view, null);
		 v.setText(messageID);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(v);
		toast.show();
	}
}
