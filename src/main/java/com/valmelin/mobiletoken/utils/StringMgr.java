/*
 * Encrypts text with AES in CBC mode and turns bytes into lowercase hex; MD5Util uses toHex as
 * well.
 */
package com.valmelin.mobiletoken.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StringMgr {
	/**
	 * AES-128/CBC/PKCS5Padding加密，key为32位十六进制(即16字节)，iv为16个字符；返回小写十六进制密文
	 */
	public static String Aes128Encode(String content, String key, String iv) throws Exception {
		byte[] keyBytes = new byte[16];
		for (int i = 0; i < 16; i++) {
			// Reads two hex digits per byte, so the key needs at least 32 characters; any extra
			// characters are ignored, and a pair that is not hex throws NumberFormatException.
			keyBytes[i] = (byte) Integer.parseInt(key.substring(i * 2, i * 2 + 2), 16);
		}
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"),
				new IvParameterSpec(iv.getBytes("UTF-8")));
		return toHex(cipher.doFinal(content.getBytes("UTF-8")));
	}

	static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			// Masking gives 0 to 255, so every byte becomes exactly two digits; for example, -1
			// becomes ff.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
