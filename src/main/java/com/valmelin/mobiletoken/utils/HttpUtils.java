/*
 * Sends a map of parameters as a URL-encoded form POST and returns the whole response body as
 * UTF-8 text. Keys and values are percent-encoded as UTF-8, with values passed through
 * String.valueOf. The connection is always disconnected, even when a timeout or an HTTP error
 * status makes getInputStream throw.
 */
package com.valmelin.mobiletoken.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {
	/**
	 * 以表单(POST)把参数发给服务器，返回应答正文(UTF-8)；没有应答时抛出异常，调用者按无网络处理。
	 */
	public static String httpRequestServer(String url, Map<String, Object> params) throws Exception {
		StringBuilder form = new StringBuilder();
		// Map iteration order sets the field order; an empty map sends an empty body.
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (form.length() > 0) {
				form.append("&");
			}
			form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Allows ten seconds each for connecting and for reading, after which the call throws.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
