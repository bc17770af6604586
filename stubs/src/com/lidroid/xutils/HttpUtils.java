/*
 * Stand-in for xUtils 2's HttpUtils (not served by any registry): sends the request for real with
 * HttpURLConnection on a worker thread and delivers the callback on the main looper, as xUtils does.
 * Only the members that the app calls.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class HttpUtils {

	/** One token for each request sent whose callback has not run yet; runs and tests wait on it. */
	public static final Set<Object> pending = Collections.synchronizedSet(new HashSet<Object>());

	private int timeout = 15000;
	private int soTimeout = 15000;

	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public HttpUtils configSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
		return this;
	}

	/**
	 * Returns nothing, unlike xUtils, whose send returns an HttpHandler through which the request
	 * can be cancelled.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		final Object token = new Object();
		pending.add(token);
		callBack.onStart();
		new Thread() {
			@Override
			public void run() {
				String body = null;
				HttpException error = null;
				try {
					body = request(method, url);
				} catch (HttpException e) {
					error = e;
				}
				final String result = body;
				final HttpException failure = error;
				main.post(new Runnable() {
					@SuppressWarnings("unchecked")
					public void run() {
						try {
							if (failure == null) {
								callBack.onSuccess(new ResponseInfo<T>((T) result));
							} else {
								callBack.onFailure(failure, failure.getMessage());
							}
						} finally {
							pending.remove(token);
						}
					}
				});
			}
		}.start();
	}

	private String request(HttpRequest.HttpMethod method, String url) throws HttpException {
		int code = 0;
		try {
			StringBuilder escaped = new StringBuilder();
			for (byte b : url.getBytes("UTF-8")) {
				escaped.append(b > ' ' ? String.valueOf((char) b) : String.format("%%%02X", b & 0xff));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(escaped.toString()).openConnection();
			connection.setRequestMethod(method.name());
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(soTimeout);
			code = connection.getResponseCode();
			if (code >= 300) {
				throw new HttpException(code, connection.getResponseMessage());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (HttpException e) {
			throw e;
		} catch (Exception e) {
			throw new HttpException(code, e);
		}
	}
}
