/*
 * Checks the heart-rate band path from choosing a band to reading it. The scanner screen lists
 * each advertised device once, by name or by address. Picking an entry finishes the screen, and
 * once the screen is destroyed no scan callback is left. The band's connection is accepted on the
 * heart-rate service and measurement characteristic. Notifications are then read according to
 * their flags byte, and disconnecting clears the rate and closes the GATT.
 */
package com.solmevo.jianyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.UUID;

public class HeartRateTest extends BridgeTest {

    /** InitHeartRateDevice, the scanner screen, and the band chosen from its list, which accepts. */
    BluetoothGatt chooseBand() {
        activity.InitHeartRateDevice();
        activity.ShowHRDeviceScanningDialog();
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), screen.getComponent().getClassName());
        ActivityController<ScannerActivity> scanner = Robolectric.buildActivity(ScannerActivity.class, screen).setup();
        BluetoothDevice band = device(BIKE, "HW401");
        advertise(band, null);
        advertise(device(OTHER, null), null);
        // The band advertises twice but is listed once, so the list holds 2 entries, and the
        // unnamed device is shown by its address OTHER.
        advertise(band, null);
        ListView list = (ListView) shadowOf(scanner.get()).getContentView();
        assertEquals(2, list.getCount());
        assertEquals("HW401", list.getItemAtPosition(0));
        assertEquals(OTHER, list.getItemAtPosition(1));
        shadowOf(list).performItemClick(0);
        assertTrue(scanner.get().isFinishing());
        scanner.pause().stop().destroy();
        // Destroying the scanner must leave no LE scan callback registered on the adapter.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        return acceptConnection(band, UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"),
                UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"));
    }

    @Test
    public void aChosenBandConnectsAndItsHeartRateShows() {
        BluetoothGatt band = chooseBand();
        assertTrue(activity.GetHeartRateDeviceConnect());
        // The latest bytes written to the band must begin with 1.
        assertTrue(shadowOf(band).getLatestWrittenBytes()[0] == 1);
        // Flags 0x00 select an 8-bit rate, so the next byte, 72, is the rate.
        notify(band, bytes(0x00, 72));
        assertEquals(72, activity.GetHeartRateDeviceHR());

        activity.DisconnectHeartRateDevice();
        assertFalse(activity.GetHeartRateDeviceConnect());
        // Disconnecting resets the reported rate to 0, not the last value read.
        assertEquals(0, activity.GetHeartRateDeviceHR());
        assertTrue(shadowOf(band).isClosed());
    }

    @Test
    public void measurementsAreReadByTheirFlags() {
        BluetoothGatt band = chooseBand();
        // Flags 0x01 select a 16-bit little-endian rate, so 0x2C + 0x01 * 256 = 300.
        notify(band, bytes(0x01, 0x2C, 0x01));
        assertEquals(300, activity.GetHeartRateDeviceHR());
        // 8-bit rate after sensor contact, energy and two RR intervals.
        notify(band, bytes(0x1E, 80, 0x10, 0x00, 0x00, 0x03, 0x10, 0x03));
        // Bit 0 of 0x1E is clear, so the rate is the single byte 80 and the trailing bytes must
        // not change it.
        assertEquals(80, activity.GetHeartRateDeviceHR());
    }
}
