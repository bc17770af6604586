/*
 * Bound service that sends a pairing POST request and reports the outcome to a Handler supplied by
 * the caller. A client binds, gets the service through MyBinder.getSercice, then calls getCode
 * with a URL and a handler. The response's errcode is turned into a Message whose what holds a
 * result code and whose obj holds a text.
 */
package com.pb.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pb.utils.JsonAnalyle;

public class HttpService extends Service{
	
	private boolean flag = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder, and every binder returns this same service instance.
		return new MyBinder();
	}
	
	public class MyBinder extends Binder{
		public Service getSercice(){
			return HttpService.this;
		}
	}

	/**
	 * 请求配对接口，结果通过handler返回
	 * @param url
	 * @param context
	 * @param handler
	 */
	public void getCode(String url,final Context context,final Handler handler) {
		HttpUtils httpUtils = new HttpUtils();
		// The connect timeout and the socket timeout are both 120 seconds (1000 * 120 ms).
		httpUtils.configTimeout(1000 * 120);
		httpUtils.configSoTimeout(1000 * 120);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				super.onStart();
				Log.i("123", "空调配对开始了");
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				int code = error.getExceptionCode();
				Log.i("===", "网络失败code" + code);
				Throwable cause = error.getCause();
				Log.i("===", "网络失败" + String.valueOf(cause));
				// A network failure reaches the handler as what -1 with a text in obj. The
				// exception code and cause are only logged.
				Message mes = Message.obtain();
				mes.what = -1;
				mes.obj = "网络访问失败";
				handler.sendMessage(mes);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Log.i("123", "空调配对返回结果了" + response.result);
				//Json解析
				String errCode = JsonAnalyle.getErrcode(response.result, null);
				// Result mapping: "0" gives what 0, while "50017", "50018" and "50028" keep their
				// number as what. "-1" becomes 50023, and any other code becomes 10086, so callers
				// switch on what alone.
				if (errCode.equals("0")) {
					//配对成功
					Message mes = Message.obtain();
					mes.what = 0;
					mes.obj = "配对成功";
					handler.sendMessage(mes);
				} else if (errCode.equals("50017")){
					//网络配对失败
					Message mes = Message.obtain();
					mes.what = 50017;
					mes.obj = "网络异常，配对失败";
					handler.sendMessage(mes);
					Log.i("123", errCode);
				}else if (errCode.equals("50018")) {
					//同组无红外转发器
					Message mes = Message.obtain();
					mes.what = 50018;
					mes.obj = "同组无红外转发器";
					handler.sendMessage(mes);
				}else if (errCode.equals("50028")) {
					//联动红外转发器失败
					Message mes = Message.obtain();
					mes.what = 50028;
					mes.obj = "联动红外转发器失败";
					handler.sendMessage(mes);
				}else if (errCode.equals("-1")) {
					//系统繁忙
					Message mes = Message.obtain();
					mes.what = 50023;
					mes.obj = "系统繁忙";
					handler.sendMessage(mes);
				}else {
					//未知
					Message mes = Message.obtain();
					mes.what = 10086;
					mes.obj = "未知原因";
					handler.sendMessage(mes);
				}
			}
		});
	}
	

	public boolean getFlag() {
		return flag;
	}
}
