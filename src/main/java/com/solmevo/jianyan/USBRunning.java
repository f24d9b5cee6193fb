/*
 * The USB receiver link that USBService runs: it opens the device, claims its bulk interface and
 * feeds every read to ZTYNAPI.DataRead on a reading thread; sendData writes commands to it.
 */
package com.solmevo.jianyan;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Iterator;

public class USBRunning implements Runnable {
    private static final String TAG = "USBRunning";
    /**
     * Action of the broadcast that requestPermission sends back with the user's answer.
     */
    private static final String ACTION_USB_PERMISSION = "com.solmevo.jianyan.USB_PERMISSION";

    private final Context mContext;
    private final UsbManager mUsbManager;
    private final ZTYNAPI mApi = new ZTYNAPI();
    private UsbDevice mDevice;
    private UsbDeviceConnection mConnection;
    private UsbInterface mInterface;
    private UsbEndpoint mEndpointIn;
    private UsbEndpoint mEndpointOut;
    private UsbRequest mRequest;
    private Thread mThread;
    /**
     * Written by stop on the caller's thread and read by the reading loop, hence volatile.
     */
    private volatile boolean mRunning = false;

    /**
     * A null device means the first one attached.
     */
    public USBRunning(Context context, UsbDevice device) {
        mContext = context;
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        mDevice = device;
    }

    /**
     * Steps in order: pick a device, check permission, find a bulk interface, open and claim it,
     * report success, start reading; each failing step reports failure through connectEnded and
     * returns.
     */
    public void start() {
        if (mDevice == null) {
            // The first device in the manager's map iteration.
            Iterator<UsbDevice> devices = mUsbManager.getDeviceList().values().iterator();
            if (devices.hasNext()) {
                mDevice = devices.next();
            }
        }
        if (mDevice == null) {
            Log.i(TAG, "no USB device");
            connectEnded(false);
            return;
        }
        if (!mUsbManager.hasPermission(mDevice)) {
            // The attempt ends here; the next ConnectDevice(2) finds the permission granted.
            mUsbManager.requestPermission(mDevice, PendingIntent.getBroadcast(mContext, 0,
                    new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE));
            connectEnded(false);
            return;
        }
        // Stops at the first interface with both a bulk IN and a bulk OUT endpoint; later
        // interfaces are not looked at.
        for (int i = 0; i < mDevice.getInterfaceCount() && mEndpointOut == null; i++) {
            UsbInterface usbInterface = mDevice.getInterface(i);
            UsbEndpoint in = null;
            UsbEndpoint out = null;
            for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                // Interrupt, control and isochronous endpoints are skipped.
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = endpoint;
                } else {
                    out = endpoint;
                }
            }
            // An interface with bulk endpoints in only one direction is not chosen.
            if (in != null && out != null) {
                mInterface = usbInterface;
                mEndpointIn = in;
                mEndpointOut = out;
            }
        }
        if (mInterface != null) {
            mConnection = mUsbManager.openDevice(mDevice);
        }
        // With no suitable interface mConnection stays null and this fails; claimInterface with
        // force true detaches any kernel driver first.
        if (mConnection == null || !mConnection.claimInterface(mInterface, true)) {
            Log.i(TAG, "USB device not opened");
            connectEnded(false);
            return;
        }
        // Success is reported before reading begins, so frames only arrive once ZT_ConnectOver
        // already reads true.
        connectEnded(true);
        // The request exists before the reading thread starts, so no read is missed.
        mRequest = new UsbRequest();
        mRequest.initialize(mConnection, mEndpointIn);
        mRunning = true;
        mThread = new Thread(this, TAG);
        mThread.start();
    }

    /**
     * The same flags HardwareInterface.connectEnded sets, without a dialog to close.
     */
    private void connectEnded(boolean success) {
        HardwareInterface.connectSuccess = success;
        HardwareInterface.connectOver = true;
    }

    @Override
    public void run() {
        // Local copies keep the loop on the connection and request it started with, even after
        // stop clears mConnection.
        UsbDeviceConnection connection = mConnection;
        UsbRequest request = mRequest;
        // One packet per read; an endpoint with max packet size 14 gives a 14-byte buffer.
        ByteBuffer buffer = ByteBuffer.allocate(mEndpointIn.getMaxPacketSize());
        while (mRunning) {
            buffer.clear();
            // A request that cannot be queued, or a wait that returns anything but this request,
            // ends the loop.
            if (!request.queue(buffer) || connection.requestWait() != request) {
                break;
            }
            // position is the count of bytes received; flip then get copies just those.
            byte[] data = new byte[buffer.position()];
            buffer.flip();
            buffer.get(data);
            // Zero-length reads are not passed on.
            if (data.length > 0) {
                mApi.DataRead(data);
            }
        }
        // The reading thread closes its own request after leaving the loop.
        request.close();
    }

    public void stop() {
        // Clearing the flag ends the loop at its next check; the interface is then released and
        // the connection closed.
        mRunning = false;
        if (mThread != null) {
            mThread.interrupt();
        }
        if (mConnection != null) {
            mConnection.releaseInterface(mInterface);
            mConnection.close();
            mConnection = null;
        }
    }

    public void sendData(byte[] data) {
        UsbDeviceConnection connection = mConnection;
        if (connection != null) {
            // Blocks for up to 1000 ms; the transferred count is ignored, and with no open
            // connection the command is dropped.
            connection.bulkTransfer(mEndpointOut, data, data.length, 1000);
        }
    }
}
