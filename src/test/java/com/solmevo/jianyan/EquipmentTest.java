/*
 * Exercises the equipment bridge through MainActivity's Unity methods: starting and stopping
 * HardwareService, BLE scanning with reconnection of the saved device, the USB receiver, each
 * frame layout the getters read, commands sent back to devices, and scale broadcasts read during a
 * scan. Frames are written out as bytes, delivered by BridgeTest's notify or the shadow USB
 * connection, and checked only through the activity's getters.
 */
package com.solmevo.jianyan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.util.UUID;

public class EquipmentTest extends BridgeTest {

    /** An 18-byte '#'…'$' frame of the given type, with its checksum in byte 16. */
    static byte[] frame18(int type, int... body) {
        byte[] frame = new byte[18];
        frame[0] = 0x23;
        for (int i = 0; i < body.length; i++) {
            frame[1 + i] = (byte) body[i];
        }
        frame[13] = (byte) type;
        frame[17] = 0x24;
        // Summing signed bytes leaves the same low 8 bits as an unsigned sum, so the cast stores
        // the sum of bytes 0 to 15 modulo 256.
        int sum = 0;
        for (int i = 0; i < 16; i++) {
            sum += frame[i];
        }
        frame[16] = (byte) sum;
        return frame;
    }

    BluetoothGatt connectBle(String address, String name) throws Exception {
        // Only the first call starts HardwareService; later ones reuse its interface, whose
        // connectDevice closes the earlier connection.
        if (HardwareService.mHardInterface == null) {
            connectDevice(1);
        }
        BluetoothDevice device = device(address, name);
        activity.ConnectBluetoothDevice(address);
        // Random UUIDs work because HardwareInterface picks characteristics by their properties.
        return acceptConnection(device, UUID.randomUUID(), UUID.randomUUID());
    }

    @Test
    public void connectDeviceRunsHardwareServiceAndStopDeviceEndsIt() throws Exception {
        ServiceController<HardwareService> service = connectDevice(1);
        assertEquals("ConnectDevice:1", activity.GetInfoStr());
        assertEquals(HardwareType.BLE, HardwareInterface.GetHardwareType());
        assertNotNull(HardwareService.mHardInterface);
        // Nothing has connected yet, so both flags are still false.
        assertFalse(activity.ZT_ConnectSuccess());
        assertFalse(activity.ZT_ConnectOver());

        activity.StopDevice();
        // StopDevice only requests the stop; the test destroys the service itself so that
        // onDestroy runs and clears mHardInterface.
        assertEquals(HardwareService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertNull(HardwareService.mHardInterface);
    }

    @Test
    public void bleDevicesAreListedConnectedAndTheSavedOneReconnected() throws Exception {
        ServiceController<HardwareService> service = connectDevice(1);
        BluetoothDevice bike = device(BIKE, "ZT-Bike");
        // The bike advertises twice but is listed once, and OTHER's null name is listed as "".
        advertise(bike, null);
        advertise(device(OTHER, null), null);
        advertise(bike, null);
        assertArrayEquals(new String[]{"ZT-Bike", ""}, activity.GetBluetoothDeviceNameList());
        assertArrayEquals(new String[]{BIKE, OTHER}, activity.GetBluetoothDeviceAddressList());

        // The address will be saved under "BTaddressbike", the key the later auto-scan reads.
        activity.SetDeviceType("bike");
        activity.ConnectBluetoothDevice(BIKE);
        // hideConnect is still false, so connecting shows the progress dialog.
        Dialog connectView = ShadowDialog.getLatestDialog();
        assertTrue(connectView.isShowing());
        assertFalse(activity.ZT_ConnectOver());
        acceptConnection(bike, UUID.randomUUID(), UUID.randomUUID());
        assertTrue(activity.ZT_ConnectSuccess());
        assertTrue(activity.ZT_ConnectOver());
        // connectEnded closed the dialog once discovery finished.
        assertFalse(connectView.isShowing());
        assertEquals("ZT-Bike", activity.GetDeviceName());
        assertEquals(BIKE, activity.GetConnectedAddress());

        activity.DisconnectBluetoothDevice();
        assertFalse(activity.ZT_ConnectSuccess());
        // After a disconnect success turns false while over stays true.
        assertTrue(activity.ZT_ConnectOver());

        // A new session finds the saved device while auto-scanning and connects it, view hidden.
        activity.StopDevice();
        service.destroy();
        // With the view hidden the auto-connect adds no dialog, so the shown count stays at the
        // first one.
        activity.HideConnectView(true);
        // A fresh HardwareService makes a new HardwareInterface with an empty device list, so the
        // bike counts as newly found.
        connectDevice(1);
        advertise(bike, null);
        // A second connectGatt on the bike shows the saved address was reconnected.
        assertEquals(2, shadowOf(bike).getBluetoothGatts().size());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void usbReceiverFramesReachTheGettersAndResistanceFramesReachIt() throws Exception {
        // Address 0x81 has the IN direction bit set and 0x01 does not; both are bulk with 14-byte
        // packets, which sizes USBRunning's read buffer.
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 14, 0);
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 14, 0);
        UsbInterface receiver = new UsbInterface(0, 0, "receiver", 0xff, 0, 0);
        receiver.setEndpoints(new Parcelable[]{in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "default", 0, 50);
        configuration.setInterfaces(new Parcelable[]{receiver});
        UsbDevice usb = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1a86, 0x7523, 0, 0, 0, "ZT", "receiver",
                "1.0", new UsbConfiguration[]{configuration}, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // true grants permission, so start gets past the permission request.
        shadowOf(manager).addOrUpdateUsbDevice(usb, true);

        connectDevice(2);
        // The services run synchronously, so start has already reported by the next line.
        ServiceController<USBService> usbService = runStartedService();
        assertTrue(activity.ZT_ConnectSuccess());
        assertTrue(activity.ZT_ConnectOver());
        // The connection is private to USBRunning and read by reflection to reach its shadow.
        UsbDeviceConnection connection = ReflectionHelpers.getField(USBService.usbRunning, "mConnection");
        // A 14-byte frame: 0x68, type 0xD3, speeds 30 and 45, then a last byte holding the low
        // byte of the sum of the others, 104 + 211 + 75 = 390, stored as 134.
        shadowOf(connection).writeIncomingData(bytes(0x68, 0xD3, 30, 45, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x68 + 0xD3 + 75));
        // The frame is read on USBRunning's own thread, so this polls up to 100 times at 50 ms
        // before asserting.
        for (int i = 0; i < 100 && activity.ZT_GetDeviceSpeed((short) 1) != 45; i++) {
            Thread.sleep(50);
        }
        assertEquals(45, activity.ZT_GetDeviceSpeed((short) 1), 0);
        // The short argument selects the player: 0 reads 30 and 1 reads 45.
        assertEquals(30, activity.ZT_GetDeviceSpeed((short) 0), 0);
        assertEquals(0xD3, activity.ZT_GetDeviceType());

        activity.SetResistance(3, 1);
        byte[] sent = new byte[14];
        // SetResistance goes through sendData's USB branch to bulkTransfer; exactly 14 bytes are
        // expected on the outgoing stream.
        new DataInputStream(shadowOf(connection).getOutgoingDataStream()).readFully(sent);
        assertArrayEquals(bytes('h', 1, 0xD3, 2, 3, 1, 0, 0, 0, 0, 0, 0), java.util.Arrays.copyOf(sent, 12));
        int sum = 0;
        for (int i = 0; i < 13; i++) {
            sum += sent[i];
        }
        // The last byte is the low byte of the signed sum of the 13 bytes before it.
        assertEquals((byte) sum, sent[13]);
        usbService.destroy();
    }

    @Test
    public void everyFrameLayoutFromAConnectedDeviceShowsInTheGetters() throws Exception {
        BluetoothGatt rower = connectBle(BIKE, "ZT-Rower");
        // In this D1 frame byte 1 gives pull force 80, bytes 2 and 3 give tempo 0x012C = 300, byte
        // 4 heart rate 95 and byte 14 the state 5.
        notify(rower, frame18(0xD1, 80, 0x01, 0x2C, 95, 98, 77, 1, 0x02, 0x58, 0x00, 0x64, 60, 0, 5));
        short p = 0;
        assertEquals(0xD1, activity.ZT_GetDeviceType());
        assertEquals(80, activity.ZT_GetPullForce(p));
        assertEquals(300, activity.ZT_GetTempo(p));
        assertEquals(95, activity.ZT_GetHeartrate(p));
        assertEquals(5, activity.ZT_GetSpoAndHeartrateState(p));

        // D0 layout: byte 1 heart rate 120, bytes 2 and 3 speed 0x00FA = 250, byte 5 resistance 8,
        // byte 6 speed signal 3.
        notify(rower, frame18(0xD0, 120, 0x00, 0xFA, 0x04, 8, 3));
        assertEquals(120, activity.ZT_GetHeartrate(p));
        assertEquals(250, activity.ZT_GetDeviceSpeed(p), 0);
        assertEquals(8, activity.ZT_GetCurrentResistance(p));
        assertEquals(3, activity.ZT_GetSpeedSignal(p));

        // D2 reads speed from bytes 2 and 3, 0x0064 = 100, and resistance from byte 5.
        notify(rower, frame18(0xD2, 130, 0x00, 0x64, 0x00, 9, 4));
        assertEquals(100, activity.ZT_GetDeviceSpeed(p), 0);
        assertEquals(9, activity.ZT_GetCurrentResistance(p));

        // A 10-byte frame ending in 0x25 reads as type 0xD6 with one speed per player, and
        // ZT_GetDeviceData returns its bytes as lowercase hex separated by spaces.
        notify(rower, bytes(0x23, 12, 34, 0x21, 0x02, 0x01, 0x10, 0x04, 0x00, 0x25));
        assertEquals(0xD6, activity.ZT_GetDeviceType());
        assertEquals(12, activity.ZT_GetDeviceSpeed(p), 0);
        assertEquals(34, activity.ZT_GetDeviceSpeed((short) 1), 0);
        assertEquals(150, activity.ZT_GetYKQKeys(p, (short) 9));
        assertEquals("23 0c 22 21 02 01 10 04 00 25", activity.ZT_GetDeviceData());

        // A 16-byte frame with 0x24 and 0x25 at bytes 13 and 14 reads as type 0xD0, with byte 1 as
        // the speed.
        notify(rower, bytes(0x23, 77, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x24, 0x25, 0));
        assertEquals(0xD0, activity.ZT_GetDeviceType());
        assertEquals(77, activity.ZT_GetDeviceSpeed(p), 0);

        // Connecting a second device closes the rower's connection; the frames below come from
        // rope.
        BluetoothGatt rope = connectBle(OTHER, "ZhiTiYN_JSH01");
        notify(rope, bytes(0x23, 40, 0xFF, 0xFE, 0, 90, 1, 0, 0, 10, 0, 20, 0, 30, 0x85, 0, 45, 0x24));
        assertEquals(0xD5, activity.ZT_GetDeviceType());
        assertEquals(40, activity.ZT_GetPullForce(p));
        // 0xFF 0xFE in bytes 2 and 3 read as the signed value -2.
        assertEquals(-2, activity.ZT_GetRingXAngle(p));
        assertEquals(30, activity.ZT_GetLegZAngle(p));
        // Byte 14 is 0x85 = 128 + 5, the two values the pass-id and key getters return.
        assertEquals(5, activity.ZT_GetPassid(p));
        assertEquals(128, activity.ZT_GetKeys(p, (short) 0));
    }

    @Test
    public void bleCommandsReachTheConnectedDevice() throws Exception {
        BluetoothGatt bike = connectBle(BIKE, "ZT-Bike");
        activity.SetResistance(7);
        // Commands go out as 16-byte frames between '#' and '$', command byte then value: 1 for
        // resistance, 5 for SendRingDuiMa.
        assertArrayEquals(bytes('#', 1, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, '$'), shadowOf(bike).getLatestWrittenBytes());
        activity.SendRingDuiMa(3);
        assertArrayEquals(bytes('#', 5, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, '$'), shadowOf(bike).getLatestWrittenBytes());

        notify(bike, frame18(0xD1, 80, 0, 20));
        // After pull force 80 has arrived, InitRowingData sends resistance 0 and clears the pull
        // force.
        activity.InitRowingData();
        assertArrayEquals(bytes('#', 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, '$'), shadowOf(bike).getLatestWrittenBytes());
        assertEquals(0, activity.ZT_GetPullForce((short) 0));
    }

    @Test
    public void aScaleBroadcastSeenWhileScanningFillsTheLaLiChengValues() throws Exception {
        connectDevice(1);
        activity.StartUseLaLiCheng();
        // With auto-connect off, onScanResult connects no saved device while the scale is being
        // read.
        assertFalse(HardwareInterface.autoScan);
        // Flags, then manufacturer data that holds the scale's reading in bytes 23 to 30.
        byte[] record = bytes(0x02, 0x01, 0x06, 0x1B, 0xFF, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                1, 0x01, 0xF4, 0x02, 0x03, 0x21, 0, 0);
        // Byte 30 is the low byte of the sum of bytes 23 to 29: 1 + 1 + 244 + 2 + 3 + 33 = 284,
        // stored as 28.
        record[30] = (byte) (1 + 0x01 + 0xF4 + 0x02 + 0x03 + 0x21);
        advertise(device(BIKE, "LLC"), record);
        // One more makes that byte wrong, so OTHER's broadcast leaves the address and the readings
        // as the first one set them.
        record[30]++;
        advertise(device(OTHER, "other"), record);

        assertEquals(BIKE, activity.GetLLCAddress());
        // 500 is 0x01F4 from bytes 24 and 25, and 515 is 0x0203 from bytes 26 and 27.
        assertEquals(500, activity.GetLLCWeight());
        assertEquals(515, activity.GetLLCResistor());
        assertEquals(1, activity.GetLLCUnit());
        assertEquals(1, activity.GetLLCDecimals());
        assertEquals(2, activity.GetLLCDataType());

        activity.StopUseLaLiCheng();
        assertFalse(ZTYNDevice.isLLCUse);
        activity.InitLLCData();
        assertEquals("", activity.GetLLCAddress());
        assertEquals(0, activity.GetLLCWeight());
    }
}
