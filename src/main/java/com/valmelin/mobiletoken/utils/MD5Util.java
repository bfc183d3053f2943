/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 lowercase hex digits, wrapping any
 * checked exception in a RuntimeException.
 */
package com.valmelin.mobiletoken.utils;

import java.security.MessageDigest;

public class MD5Util {
	/**
	 * 字符串(UTF-8)的MD5，32位小写十六进制
	 */
	public static String Md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			return StringMgr.toHex(digest);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
