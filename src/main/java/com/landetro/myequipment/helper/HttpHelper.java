/*
 * Sends a bodyless POST to the given URL on the calling thread and returns the whole response body
 * as UTF-8 text.
 */
package com.landetro.myequipment.helper;

import com.landetro.myequipment.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步的POST请求，在子线程中调用
 */
public class HttpHelper {

	/**
	 * @return 服务器返回的内容，失败时返回空字符串
	 */
	public static String post(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(encode(url)).openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			LogUtil.e("HttpHelper", "请求失败:" + url + " " + e);
			// Timeouts, HTTP error statuses and bad URLs all land here, so an empty string can
			// mean either failure or an empty body.
			return "";
		}
	}

	/** 地址中的汉字和空格按UTF-8转义 */
	private static String encode(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			// Bytes are signed, so a space (32) is not above ' ' and becomes "%20". Every byte of
			// a multi-byte UTF-8 character is negative, so all of those bytes are escaped too.
			sb.append(b > ' ' ? String.valueOf((char) b) : String.format("%%%02X", b & 0xff));
		}
		return sb.toString();
	}
}
