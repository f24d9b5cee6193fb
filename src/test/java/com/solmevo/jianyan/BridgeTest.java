/*
 * Base for the bridge tests: each test starts from reset statics, a shadow Bluetooth adapter
 * switched on and a freshly launched MainActivity, then plays Android and the devices through the
 * helpers. connectDevice starts and runs HardwareService, device and advertise make devices appear
 * in the running scans, acceptConnection completes the newest GATT connection including discovery,
 * and notify delivers a frame to it. The helpers follow the order Android would give: a service
 * must have been started before runStartedService takes it, and a connection requested before
 * acceptConnection answers it.
 */
package com.solmevo.jianyan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.UUID;

/**
 * Launches MainActivity as Android does, runs the services that it starts, and plays BLE devices
 * through Robolectric's Bluetooth shadows. The bridge keeps its state in statics, reset here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTest {
    /**
     * Two fixed addresses, so a test can tell which device was kept, listed or connected.
     */
    static final String BIKE = "AA:BB:CC:00:00:01";
    static final String OTHER = "AA:BB:CC:00:00:02";
    /**
     * The same descriptor HardwareInterface looks for; without it onServicesDiscovered could
     * enable notifications only locally.
     */
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    MainActivity activity;
    BluetoothAdapter adapter;

    @Before
    public void launch() {
        // Statics outlive each test in the same process, so they are reset before MainActivity is
        // launched.
        HardwareService.mHardwareType = HardwareType.None;
        HardwareService.mHardInterface = null;
        HardwareInterface.connectSuccess = false;
        HardwareInterface.connectOver = false;
        HardwareInterface.hideConnect = false;
        HardwareInterface.autoScan = true;
        HardwareInterface.deviceType = null;
        ZTYNDevice.ztyn_player = null;
        Context app = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // With the adapter on, scanLeDevice starts a shadow scan instead of asking MainActivity to
        // enable Bluetooth.
        shadowOf(adapter).setEnabled(true);
        // setup takes the activity through create, start and resume, as a launch does.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the next service that the app started, as Android would. */
    @SuppressWarnings("unchecked")
    <T extends Service> ServiceController<T> runStartedService() throws ClassNotFoundException {
        // Each call takes the next started intent in order, so calls must match the services
        // started; with none left the intent is null and the next line throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // create then startCommand with flags 0 and start id 1, the lifecycle Android gives a
        // started service.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** ConnectDevice(type) from Unity, with the HardwareService that it starts run. */
    ServiceController<HardwareService> connectDevice(int type) throws ClassNotFoundException {
        activity.ConnectDevice(type);
        return runStartedService();
    }

    BluetoothDevice device(String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // This shadow name is what HardwareInterface lists; a null name makes a nameless device.
        shadowOf(device).setName(name);
        return device;
    }

    /** The device's advertisement reaching every running scan. */
    void advertise(BluetoothDevice device, byte[] record) {
        // A null record gives a result without a ScanRecord, which HardwareInterface's scale
        // parsing skips; RSSI -60 and timestamp 0 are not read by it.
        ScanResult result = new ScanResult(device, record == null ? null : ScanRecord.parseFromBytes(record), -60, 0);
        // Every callback registered with the shadow scanner receives the result,
        // HardwareInterface's and any other running scan.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** The device accepts the latest GATT connection, offering a service with a notifying and a writable characteristic. */
    BluetoothGatt acceptConnection(BluetoothDevice device, UUID serviceId, UUID notifyId) {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // The last entry is the newest connectGatt call, so a reconnect is answered on its new
        // connection.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService service = new BluetoothGattService(serviceId, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The notifying characteristic is added first because notify reads characteristic 0 of
        // service 0.
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(notifyId,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        shadowOf(gatt).addDiscoverableService(service);
        // Reports the connection to the GATT callback, which starts discovery and reaches
        // onServicesDiscovered before this returns, as EquipmentTest's checks right after it rely
        // on.
        shadowOf(gatt).notifyConnection(device.getAddress());
        return gatt;
    }

    /** A notification from the device: what its first notifying characteristic sends. */
    static void notify(BluetoothGatt gatt, byte[] value) {
        BluetoothGattCharacteristic characteristic = gatt.getServices().get(0).getCharacteristics().get(0);
        // Calls the three-argument callback form directly, the one HardwareInterface passes on to
        // DataRead.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, value);
    }

    /** Bytes from ints, for frames written as numbers. */
    static byte[] bytes(int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low 8 bits: 0xD3 becomes -45 and 390 becomes -122.
            data[i] = (byte) values[i];
        }
        return data;
    }
}
