package com.torbedor.iReader.online.ui;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * A screen showing a page of the app's servers: the page's web view, the view its pull-down
 * refresh follows, and the hooks the page's events call.
 */
public abstract class ActivityOnlineBase extends ActivityBase {
    public CustomWebView webView;
    public View swipeableView;

    /** Puts the page's parent in order again after the page changed its views. */
    public abstract void scheduleParentFix();

    /** Whether the page is drawn under a see-through status bar. */
    public boolean isSupportTranslucentBar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (isSupportTranslucentBar()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
    }

    /** The screen went into or out of a split screen. */
    public void onCustomMultiWindowChanged(boolean isInMultiWindowMode) {
        APP.isInMultiWindowMode = isInMultiWindowMode;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        onCustomMultiWindowChanged(isInMultiWindowMode);
    }

    /** The page has loaded: the loading dialog goes. */
    public void onPageLoadFinished() {
        hideProgressDialog();
    }
}
