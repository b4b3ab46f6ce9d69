package com.torbedor.iReader.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

/**
 * Eye protection: lays a warm, half transparent layer over the whole screen while it runs.
 * The layer needs the overlay permission; without it the service keeps running and shows nothing.
 */
public class ScreenFilterService extends Service {
    /** Warm amber at about 20% opacity. */
    public static final int FILTER_COLOR = 0x33FF9900;

    public View filterView;

    public static void start(Context context) {
        context.startService(new Intent(context, ScreenFilterService.class));
    }

    public static void dismiss(Context context) {
        context.stopService(new Intent(context, ScreenFilterService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showFilter();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        hideFilter();
        super.onDestroy();
    }

    private void showFilter() {
        if (filterView != null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            return;
        }
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        View view = new View(this);
        view.setBackgroundColor(FILTER_COLOR);
        try {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(view, lp);
            filterView = view;
        } catch (RuntimeException e) {
            filterView = null;
        }
    }

    private void hideFilter() {
        if (filterView == null) {
            return;
        }
        try {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(filterView);
        } catch (RuntimeException ignore) {
        }
        filterView = null;
    }
}
