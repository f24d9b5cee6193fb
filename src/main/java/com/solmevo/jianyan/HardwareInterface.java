/*
 * The equipment link that MainActivity drives through HardwareService.mHardInterface: a BLE scan
 * that lists the devices found, a GATT connection whose notifications go to ZTYNAPI.DataRead, and
 * sendData, which writes commands to the device (or to the USB receiver with the USB type). The
 * static flags are the state that MainActivity's getters poll.
 */
package com.solmevo.jianyan;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solmevo.jianyandevice.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HardwareInterface {
    private static final String TAG = "HardwareInterface";
    /**
     * The Client Characteristic Configuration descriptor defined by the Bluetooth standard;
     * onServicesDiscovered writes the enable-notification value into it so the device starts
     * sending.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Set together with connectOver by connectEnded here and in USBRunning; true only once
     * services were discovered or the USB interface claimed.
     */
    public static boolean connectSuccess = false;
    /**
     * Turns true when a connection attempt ends either way; nothing in this class sets it back to
     * false.
     */
    public static boolean connectOver = false;
    /**
     * When true, connectDevice shows no progress dialog.
     */
    public static boolean hideConnect = false;
    /**
     * Gates two things: HardwareService starts a scan on creation only while it is true, and
     * onScanResult connects the saved device only while it is true.
     */
    public static boolean autoScan = true;
    /**
     * Set by SetDeviceType; names the key "BTaddress" + deviceType under which the last connected
     * address is saved.
     */
    public static String deviceType;

    private final Context mContext;
    private final BluetoothAdapter mBluetoothAdapter;
    /**
     * Each instance parses with its own ZTYNAPI; both scan records and GATT notifications go
     * through it.
     */
    private final ZTYNAPI mApi = new ZTYNAPI();
    /**
     * Devices in the order first seen, each once; the name and address lists index into it the
     * same way.
     */
    private final List<BluetoothDevice> mDevices = new ArrayList<>();
    /**
     * At most one open connection; connectDevice closes the previous one before opening the next.
     */
    private BluetoothGatt mGatt;
    /**
     * The first writable characteristic found by discovery; null from connectDevice until then,
     * and sendData drops commands while it is null.
     */
    private BluetoothGattCharacteristic mWriteCharacteristic;
    /**
     * Created and dismissed only inside runOnUiThread.
     */
    private ProgressDialog mConnectDialog;

    public HardwareInterface(Context context) {
        mContext = context;
        mBluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * Reads the type HardwareService holds, so sendData's USB routing follows whatever
     * ConnectDevice last chose.
     */
    public static HardwareType GetHardwareType() {
        return HardwareService.mHardwareType;
    }

    /**
     * With Bluetooth off, a scan asks MainActivity to have it enabled; the answer comes back there
     * under REQUEST_ENABLE_BT.
     */
    public void scanLeDevice(boolean on) {
        // No adapter or Bluetooth off: nothing is scanned even when on is true, and a request to
        // stop does nothing.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            if (on && MainActivity.mActivity != null) {
                MainActivity.mActivity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                        MainActivity.REQUEST_ENABLE_BT);
            }
            return;
        }
        if (on) {
            // An unfiltered scan, so every advertising device reaches onScanResult, and
            // repeatedly.
            mBluetoothAdapter.getBluetoothLeScanner().startScan(mScanCallback);
        } else {
            mBluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
        }
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            ScanRecord record = result.getScanRecord();
            // Scale parsing runs before the duplicate check, so every broadcast, repeats from a
            // known device included, refreshes the readings while isLLCUse is set.
            if (ZTYNDevice.isLLCUse && record != null) {
                byte[] data = record.getBytes();
                // The same test as DataRead's scale branch, which does not keep the address.
                boolean scale = data.length >= 31 && data[0] == 0x02 && data[1] == 0x01 && data[2] == 0x06
                        && mApi.CheckData(data, 23, 30);
                mApi.DataRead(data);
                if (scale) {
                    // Only a record passing that test replaces the address; others leave the
                    // previous one.
                    ZTYNDevice.llcAddress = device.getAddress();
                }
            }
            // BluetoothDevice equality is by address, so a device is listed and considered for
            // auto-connect once per HardwareInterface.
            if (mDevices.contains(device)) {
                return;
            }
            mDevices.add(device);
            Log.i(TAG, "found " + device.getName() + " " + device.getAddress());
            // Matches the address onServicesDiscovered saved, so a new session reconnects the last
            // device as soon as it advertises.
            if (autoScan && device.getAddress().equals(savedAddress())) {
                connectDevice(device.getAddress());
            }
        }
    };

    /**
     * With deviceType "bike" the key is "BTaddressbike"; with deviceType null Java's concatenation
     * gives "BTaddressnull".
     */
    private String savedAddress() {
        return mContext.getSharedPreferences("data", Context.MODE_PRIVATE).getString("BTaddress" + deviceType, "");
    }

    public String[] GetBluetoothDeviceNameList() {
        String[] names = new String[mDevices.size()];
        for (int i = 0; i < names.length; i++) {
            String name = mDevices.get(i).getName();
            // A missing name becomes "" so the array keeps one entry per device, matching
            // GetBluetoothDeviceAddressList index for index.
            names[i] = name == null ? "" : name;
        }
        return names;
    }

    public String[] GetBluetoothDeviceAddressList() {
        String[] addresses = new String[mDevices.size()];
        for (int i = 0; i < addresses.length; i++) {
            addresses[i] = mDevices.get(i).getAddress();
        }
        return addresses;
    }

    public void connectDevice(String address) {
        // Scan results arrive off the UI thread, so the dialog work is posted to it; the old
        // dialog is closed first so only one is showing.
        if (!hideConnect && MainActivity.mActivity != null) {
            final Context activity = MainActivity.mActivity;
            MainActivity.mActivity.runOnUiThread(() -> {
                closeConnectView();
                mConnectDialog = ProgressDialog.show(activity, null, activity.getString(R.string.connecting), true);
            });
        }
        // Only the newest connection stays open; close releases the earlier client.
        if (mGatt != null) {
            mGatt.close();
        }
        // Cleared so sendData drops commands until the new device's services are discovered.
        mWriteCharacteristic = null;
        // autoConnect false asks for a direct connection; the outcome arrives in mGattCallback.
        mGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(mContext, false, mGattCallback);
    }

    private void closeConnectView() {
        if (mConnectDialog != null) {
            mConnectDialog.dismiss();
            mConnectDialog = null;
        }
    }

    /**
     * Flags first, then the dialog is closed on the UI thread; callers are the GATT failure paths
     * and the end of discovery.
     */
    private void connectEnded(boolean success) {
        connectSuccess = success;
        connectOver = true;
        if (MainActivity.mActivity != null) {
            MainActivity.mActivity.runOnUiThread(this::closeConnectView);
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.i(TAG, "onConnectionStateChange status:" + status + " state:" + newState);
            // Success moves on to discovery; any other status or state, a later disconnection
            // included, ends the attempt with failure.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else {
                connectEnded(false);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                connectEnded(false);
                return;
            }
            BluetoothGattCharacteristic notify = null;
            // Across services in order, keeps the first notifying and the first writable
            // characteristic; one characteristic may fill both.
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    int properties = characteristic.getProperties();
                    if (notify == null && (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        notify = characteristic;
                    }
                    if (mWriteCharacteristic == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        mWriteCharacteristic = characteristic;
                    }
                }
            }
            if (notify != null) {
                // Notifications need both steps: the local enable routes them to this callback,
                // and the descriptor write tells the device to send.
                gatt.setCharacteristicNotification(notify, true);
                BluetoothGattDescriptor config = notify.getDescriptor(CLIENT_CONFIG);
                if (config != null) {
                    config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(config);
                }
            }
            BluetoothDevice device = gatt.getDevice();
            // Kept for GetDeviceName; a device without a name gives "".
            ZTYNDevice.deviceName = device.getName() == null ? "" : device.getName();
            // Saved under the same deviceType key that savedAddress reads.
            mContext.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                    .putString("BTaddress" + deviceType, device.getAddress()).apply();
            // Reported as success even when neither characteristic was found; sendData then drops
            // commands.
            connectEnded(true);
        }

        // Android 13 and later call the form with the value; earlier versions the one without.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            mApi.DataRead(value);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Older Android calls this form; it forwards the characteristic's current value to the
            // form above.
            onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
        }
    };

    /**
     * Leaves connectSuccess and connectOver as they are.
     */
    public void DisconnectDevice() {
        if (mGatt != null) {
            mGatt.disconnect();
            mGatt.close();
            mGatt = null;
        }
    }

    public void sendData(byte[] data) {
        // With USB chosen, commands go to the receiver, or nowhere when USBService has no running
        // link; BLE state is not consulted.
        if (GetHardwareType() == HardwareType.USB) {
            if (USBService.usbRunning != null) {
                USBService.usbRunning.sendData(data);
            }
            return;
        }
        // Without a connection or a writable characteristic the command is dropped without notice.
        if (mGatt != null && mWriteCharacteristic != null) {
            mWriteCharacteristic.setValue(data);
            mGatt.writeCharacteristic(mWriteCharacteristic);
        }
    }
}
