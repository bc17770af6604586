/*
 * Service stub: onBind returns null, so binding gives clients no interface.
 */
package com.pb.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class TestService extends Service{

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	class MyBinder extends Binder{
		
		
	}
	

}
