/*
 * Lists the BLE devices around, each once, by name or else by address; choosing one connects it
 * as the heart-rate band through ChileafWearDevice.mManager and closes the screen.
 */
package com.solmevo.jianyan;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ScannerActivity extends Activity {
    /**
     * Rows of mAdapter are added in the same order, so a clicked position is also the device's
     * index here.
     */
    private final List<BluetoothDevice> mDevices = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private BluetoothLeScanner mScanner;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // A device advertises repeatedly; equality by address keeps one row per device.
            if (!mDevices.contains(device)) {
                mDevices.add(device);
                mAdapter.add(device.getName() != null ? device.getName() : device.getAddress());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = new ListView(this);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // ChileafWearDevice.Initialize must have run first, or mManager is null here; the
            // connection carries on in the manager after this screen closes.
            ChileafWearDevice.mManager.connect(mDevices.get(position));
            finish();
        });
        setContentView(list);
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        // With no adapter or Bluetooth off the list stays empty and mScanner stays null, which
        // onDestroy checks.
        if (adapter != null && adapter.isEnabled()) {
            mScanner = adapter.getBluetoothLeScanner();
            mScanner.startScan(mScanCallback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mScanner != null) {
            // Stops with the same callback object that started the scan.
            mScanner.stopScan(mScanCallback);
        }
    }
}
