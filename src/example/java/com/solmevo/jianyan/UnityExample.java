/*
 * The start: plays the Unity game's part and no more. It launches MainActivity as Android does,
 * calls a few of its public methods the way a Unity script does and prints what they return.
 * Run by the README's start command; the default test run leaves it out.
 */
package com.solmevo.jianyan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() {
        MainActivity unity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("GetPackageName: " + unity.GetPackageName());

        unity.SetWXAppID("wx0123456789abcdef");
        unity.RegisterToWX();
        System.out.println("CheckWXInstall: " + unity.CheckWXInstall() + ", GetWXCode: " + unity.GetWXCode());

        unity.ConnectDevice(1);
        // Android runs the service that ConnectDevice starts.
        Application app = RuntimeEnvironment.getApplication();
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(HardwareService.class, service).create().startCommand(0, 1);
        unity.ScanBluetoothDevice(true);
        System.out.println("GetInfoStr: " + unity.GetInfoStr());
        System.out.println("ZT_ConnectOver: " + unity.ZT_ConnectOver());
        System.out.println("GetBluetoothDeviceNameList: " + unity.GetBluetoothDeviceNameList().length + " devices");
    }
}
