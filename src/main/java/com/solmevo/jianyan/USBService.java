/*
 * Creates and starts a USBRunning worker when the service is created and stops it on destroy. The
 * worker is kept in a static field that is shared across the process. onBind returns null, so the
 * service cannot be bound.
 */
package com.solmevo.jianyan;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class USBService extends Service {
    private static final String TAG = "USBService";
    public static USBRunning usbRunning;

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");
		
		// Sets the shared MainActivity.infostr to "usb" before the worker starts.
		MainActivity.infostr = "usb";
		usbRunning = new USBRunning(this, null);
		usbRunning.start();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.d(TAG, "onStart");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// The null check covers a destroy that happens when onCreate never assigned the worker.
		if (usbRunning != null) {
			usbRunning.stop();
		}
	}
}
