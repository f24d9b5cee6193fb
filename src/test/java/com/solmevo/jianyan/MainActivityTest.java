/*
 * Exercises MainActivity's bridge calls one area at a time. The areas are: starting and stopping
 * HardwareService together with the band connection; location permission, location-setting and
 * Bluetooth-enable checks; picking a photo; launching another app by package; clearing stored
 * addresses; hiding the keyboard; and reporting the package name. Most checks use the activity
 * that BridgeTest sets up. The lifecycle test and the second half of the permission test build
 * their own MainActivity, so that setup runs under the conditions those tests arrange.
 */
package com.solmevo.jianyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solmevo.jianyandevice.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends BridgeTest {

    @Test
    public void resumeWithATypeStartsTheServiceAndDestroyStopsItAndTheBand() {
        // Set before the activity is built, so the service start seen after setup happens with BLE
        // already chosen.
        HardwareService.mHardwareType = HardwareType.BLE;
        ActivityController<MainActivity> unity = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(HardwareService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        unity.get().InitHeartRateDevice();
        BluetoothDevice band = device("AA:BB:CC:00:00:09", "HW");
        // The band connects through ChileafWearDevice's shared manager, and the GATT checked is
        // the first one created for this device. Reporting its connection is what makes
        // GetHeartRateDeviceConnect true.
        ChileafWearDevice.mManager.connect(band);
        BluetoothGatt gatt = shadowOf(band).getBluetoothGatts().get(0);
        shadowOf(gatt).notifyConnection(band.getAddress());
        assertTrue(unity.get().GetHeartRateDeviceConnect());

        // Destroying the activity must both stop HardwareService and drop the band's GATT
        // connection.
        unity.pause().stop().destroy();
        assertEquals(HardwareService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertFalse(shadowOf(gatt).isConnected());
        assertFalse(unity.get().GetHeartRateDeviceConnect());
    }

    @Test
    public void permissionsLocationAndBluetoothAnswers() throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        // With location mode off, CheckPermission requests permission under
        // PERMISSION_LOCATION_STATE and also opens the location source settings.
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
        activity.CheckPermission();
        assertEquals(MainActivity.PERMISSION_LOCATION_STATE, shadow.getLastRequestedPermission().requestCode);
        assertFalse(activity.GetBTPermission());
        assertFalse(activity.isLocationEnabled());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadow.getNextStartedActivity().getAction());
        // Granting coarse location through the result callback alone is enough for GetBTPermission
        // to become true.
        activity.onRequestPermissionsResult(MainActivity.PERMISSION_LOCATION_STATE,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.GetBTPermission());

        // Granted already, with location on: nothing is asked and nothing opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // A fresh activity is built after the permissions are granted. Activities that setup
        // started are cleared, so anything left afterward could only come from CheckPermission.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(again).clearNextStartedActivities();
        again.CheckPermission();
        assertTrue(again.GetBTPermission());
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertNull(shadowOf(again).getNextStartedActivity());

        // A scan with Bluetooth off asks to enable it; a refusal is shown.
        shadowOf(adapter).setEnabled(false);
        connectDevice(1);
        ShadowActivity.IntentForResult enable = shadow.getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_ENABLE_BT, enable.requestCode);
        shadow.receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void takeLocalPhotoOpensThePickerAndReturnsThePickedPath() {
        activity.TakeLocalPhoto();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Before any pick, the path getter gives the empty string.
        assertEquals("", activity.GetPhotoPath());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/DCIM/run.png")));
        // GetPhotoPath gives the path of the returned URI, without the file scheme.
        assertEquals("/sdcard/DCIM/run.png", activity.GetPhotoPath());
    }

    @Test
    public void startAppLaunchesAnInstalledPackageAndToastsAMissingOne() {
        ResolveInfo game = new ResolveInfo();
        game.activityInfo = new ActivityInfo();
        game.activityInfo.packageName = "com.example.game";
        game.activityInfo.name = "com.example.game.Main";
        // Only this package has a launcher intent registered, so StartAPP resolves it to
        // com.example.game.Main. The unregistered package falls back to the noinstall toast.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.game"), game);
        activity.StartAPP("com.example.game");
        assertEquals("com.example.game.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.StartAPP("com.example.missing");
        assertEquals(activity.getString(R.string.noinstall), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smallCallsClearDataHideTheKeyboardAndNameThePackage() {
        // With the device type set to bike, the value stored under BTaddressbike in the "data"
        // preferences is what GetConnectedAddress returns. After ClearLocalData, it returns the
        // empty string.
        activity.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("BTaddressbike", "AA").commit();
        activity.SetDeviceType("bike");
        assertEquals("AA", activity.GetConnectedAddress());
        activity.ClearLocalData();
        assertEquals("", activity.GetConnectedAddress());

        // The field is given focus and the keyboard is shown first, so HideSoftKeyboard has a
        // visible keyboard to hide.
        EditText field = new EditText(activity);
        activity.setContentView(field);
        shadowOf(activity).setCurrentFocus(field);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(field, 0);
        activity.HideSoftKeyboard();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        // The package name reported is the application id, which differs from the package of the
        // imported R class.
        assertEquals("com.solmevo.jianyan", activity.GetPackageName());
    }
}
