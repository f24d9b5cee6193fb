/*
 * Stand-in for the Chileaf heart-rate SDK's manager, which no registry serves, written from the
 * project's callers: it connects a band over GATT, enables the standard Heart Rate Measurement
 * notifications and reports each measurement and connection event to the WearManagerCallbacks.
 */
package com.android.chileaf.fitness;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.android.chileaf.fitness.callback.WearManagerCallbacks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Connects a band over GATT, reports connection changes, and then asks for heart-rate
 * notifications once discovery finds the Heart Rate Measurement characteristic; if that
 * characteristic is absent, it reports the device as unsupported instead. connect closes any
 * earlier GATT first, so one connection is held at a time. Each notification's bytes are read by
 * their flag bits into rate, contact, energy and RR values for onHeartRateMeasurementReceived.
 */
public class WearManager {
    private static final UUID HEART_RATE_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    private static final UUID HEART_RATE_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context mContext;
    private final WearManagerCallbacks mCallbacks;
    private BluetoothGatt mGatt;

    public WearManager(Context context, WearManagerCallbacks callbacks) {
        mContext = context;
        mCallbacks = callbacks;
    }

    public void connect(BluetoothDevice device) {
        close();
        mGatt = device.connectGatt(mContext, false, mGattCallback);
    }

    public void disConnect() {
        if (mGatt != null) {
            mGatt.disconnect();
        }
    }

    public void close() {
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                mCallbacks.onError(gatt.getDevice(), "GATT error", status);
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mCallbacks.onDeviceConnected(gatt.getDevice());
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mCallbacks.onDeviceDisconnected(gatt.getDevice());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(HEART_RATE_SERVICE);
            BluetoothGattCharacteristic measurement = service == null ? null
                    : service.getCharacteristic(HEART_RATE_MEASUREMENT);
            if (measurement == null) {
                mCallbacks.onDeviceNotSupported(gatt.getDevice());
                return;
            }
            gatt.setCharacteristicNotification(measurement, true);
            BluetoothGattDescriptor config = measurement.getDescriptor(CLIENT_CONFIG);
            if (config != null) {
                config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(config);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            if (HEART_RATE_MEASUREMENT.equals(characteristic.getUuid())) {
                measurementReceived(gatt.getDevice(), value);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
        }
    };

    /**
     * Reads a Heart Rate Measurement by its flags: bit 0 a 16-bit rate, bits 1 and 2 sensor contact
     * (bit 2 says it is reported), bit 3 energy expended, bit 4 RR intervals; values little-endian.
     */
    private void measurementReceived(BluetoothDevice device, byte[] value) {
        int flags = value[0] & 0xff;
        int offset = 1;
        int heartRate;
        if ((flags & 0x01) != 0) {
            heartRate = uint16(value, offset);
            offset += 2;
        } else {
            heartRate = value[offset] & 0xff;
            offset += 1;
        }
        Boolean contact = (flags & 0x04) != 0 ? (flags & 0x02) != 0 : null;
        Integer energy = null;
        if ((flags & 0x08) != 0) {
            energy = uint16(value, offset);
            offset += 2;
        }
        List<Integer> rrs = null;
        if ((flags & 0x10) != 0) {
            rrs = new ArrayList<>();
            for (; offset + 1 < value.length; offset += 2) {
                rrs.add(uint16(value, offset));
            }
        }
        mCallbacks.onHeartRateMeasurementReceived(device, heartRate, contact, energy, rrs);
    }

    private static int uint16(byte[] value, int offset) {
        return (value[offset] & 0xff) | (value[offset + 1] & 0xff) << 8;
    }
}
