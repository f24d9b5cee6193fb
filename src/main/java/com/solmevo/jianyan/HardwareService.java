/*
 * Runs the equipment connection chosen by ConnectDevice: on creation it clears the readings and
 * creates the shared HardwareInterface, then starts USBService for USB or a scan for BLE; on
 * destroy it stops the scan, the device connection and USBService.
 */
package com.solmevo.jianyan;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class HardwareService extends Service {
    private static final String TAG = "HardwareService";
    public static HardwareType mHardwareType = HardwareType.None;
    public static HardwareInterface mHardInterface;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate type:" + mHardwareType);
        ZTYNDevice.InitDeviceData();
        mHardInterface = new HardwareInterface(this);
        if (mHardwareType == HardwareType.USB) {
            startService(new Intent(this, USBService.class));
        } else if (mHardwareType == HardwareType.BLE && HardwareInterface.autoScan) {
            mHardInterface.scanLeDevice(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        if (mHardInterface != null) {
            mHardInterface.scanLeDevice(false);
            mHardInterface.DisconnectDevice();
        }
        stopService(new Intent(this, USBService.class));
        mHardInterface = null;
    }
}
