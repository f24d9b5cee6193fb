/*
 * Drives the floating overlay through a full cycle on the activity that BridgeTest sets up.
 * Starting it without overlay permission shows the authorize toast and opens the
 * overlay-permission settings screen. Granting permission and returning that result starts
 * FloatingService, whose readings view stays empty until device values are set and the main looper
 * runs. Stopping the overlay and destroying the service removes the view, and a later start
 * launches the service again.
 */
package com.solmevo.jianyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.solmevo.jianyandevice.R;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

public class FloatingDataTest extends BridgeTest {

    @Test
    public void theOverlayShowsTheReadingsOnceThePermissionIsGranted() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        activity.StartFloatData();
        assertEquals(activity.getString(R.string.authorize), ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.authorize_success), ShadowToast.getTextOfLatestToast());
        ServiceController<FloatingService> overlay = runStartedService();
        ShadowWindowManagerImpl windows = Shadow.extract(overlay.get().getSystemService(Context.WINDOW_SERVICE));
        // The readings view is taken to be the last view the service added to the window manager.
        TextView readings = (TextView) windows.getViews().get(windows.getViews().size() - 1);
        assertEquals("", readings.getText().toString());

        // InitDeviceData resets the player data before the values are set. Idling the main looper
        // for one second lets any main-thread work posted within that time update the view.
        ZTYNDevice.InitDeviceData();
        ZTYNDevice.ztyn_player[0].devicespeed = 12.5f;
        ZTYNDevice.ztyn_player[0].heartrate = 98;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // float_data is formatted with the same speed and heart rate, in the same order, so 12.5
        // and 98 must appear exactly as the service formats them.
        assertEquals(overlay.get().getString(R.string.float_data, 12.5f, 98), readings.getText().toString());

        activity.StopFloatData();
        overlay.destroy();
        assertFalse(windows.getViews().contains(readings));

        activity.StartFloatData();
        assertEquals(FloatingService.class.getName(), runStartedService().get().getClass().getName());
    }
}
