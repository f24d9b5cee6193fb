/*
 * Stand-in for the Chileaf heart-rate SDK's callback interface, which no registry serves: the
 * callbacks that MainActivity overrides, written from its callers. WearManager calls them.
 */
package com.android.chileaf.fitness.callback;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface WearManagerCallbacks {

    void onBatteryLevelChanged(BluetoothDevice device, int level);

    void onRssiRead(BluetoothDevice device, int rssi);

    void onDeviceConnected(BluetoothDevice device);

    void onDeviceDisconnected(BluetoothDevice device);

    void onError(BluetoothDevice device, String message, int error);

    void onDeviceNotSupported(BluetoothDevice device);

    /**
     * @param contact  sensor contact, or null when the band does not report it
     * @param energy   energy expended in kilojoules, or null when absent
     * @param rrs      RR intervals in 1/1024 s, or null when absent
     */
    void onHeartRateMeasurementReceived(BluetoothDevice device, int heartRate, Boolean contact, Integer energy,
                                        List<Integer> rrs);

    void onSportReceived(BluetoothDevice device, int type, int value, int scores);

    void onSoftwareVersion(BluetoothDevice device, String version);
}
