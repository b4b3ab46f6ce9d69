package com.torbedor.iReader.online.ui;

import android.app.Activity;
import android.content.MutableContextWrapper;
import android.os.Looper;
import android.webkit.WebView;

import com.torbedor.iReader.app.APP;

/**
 * The in-app web page screen.
 */
public class ActivityWeb extends Activity {

    /** A web view made ahead of time, so that the first page opens without the engine start-up. */
    public static WebView preloadedView;

    /** Main thread only: creates the spare web view once. */
    public static void preload() {
        if (preloadedView != null || Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }
        try {
            preloadedView = new WebView(new MutableContextWrapper(APP.getAppContext()));
        } catch (RuntimeException e) {
            preloadedView = null;
        }
    }
}
