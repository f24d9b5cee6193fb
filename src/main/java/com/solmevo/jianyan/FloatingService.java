/*
 * Shows the live readings of the connected equipment (player 1's speed and heart rate) in a small
 * view over other apps while it runs; StartFloatData starts it once the overlay permission is held.
 */
package com.solmevo.jianyan;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.solmevo.jianyandevice.R;

public class FloatingService extends Service {
    private static final long REFRESH_MS = 500;

    private WindowManager mWindowManager;
    private TextView mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            // Empty until some equipment was started and ZTYNDevice holds readings.
            ZTYNDevice[] players = ZTYNDevice.ztyn_player;
            mView.setText(players == null || players[0] == null ? ""
                    : getString(R.string.float_data, players[0].devicespeed, players[0].heartrate));
            mHandler.postDelayed(this, REFRESH_MS);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mView = new TextView(this);
        mView.setTextColor(Color.WHITE);
        mView.setBackgroundColor(0xAA000000);
        mView.setPadding(16, 8, 16, 8);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        mWindowManager.addView(mView, params);
        mRefresh.run();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mRefresh);
        mWindowManager.removeView(mView);
    }
}
