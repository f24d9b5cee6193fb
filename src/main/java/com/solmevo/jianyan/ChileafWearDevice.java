/*
 * The heart-rate band's shared state: the manager that MainActivity's heart-rate calls and
 * ScannerActivity use, and the connection flag and heart rate that the callbacks set.
 */
package com.solmevo.jianyan;

import android.content.Context;

import com.android.chileaf.fitness.WearManager;
import com.android.chileaf.fitness.callback.WearManagerCallbacks;

public class ChileafWearDevice {
    public static WearManager mManager;
    public static boolean mDeviceConnected = false;
    public static int heartrate = 0;

    public static void Initialize(Context context, WearManagerCallbacks callbacks) {
        mManager = new WearManager(context, callbacks);
    }

    /**
     * Leaves mManager in place.
     */
    public static void InitData() {
        mDeviceConnected = false;
        heartrate = 0;
    }
}
