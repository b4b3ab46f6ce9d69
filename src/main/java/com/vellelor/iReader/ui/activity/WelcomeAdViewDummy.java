package com.vellelor.iReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.torbedor.iReader.module.idriver.ad.ISplashView;
import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * The splash without an ad: a plain screen, with a loading circle on a new install while the
 * first start-up work runs. It never loads or shows an ad.
 */
public class WelcomeAdViewDummy extends FrameLayout implements ISplashView {
    public static final int NIGHT_COLOR = 0xFF1A1A1A;

    public final boolean newInstall;
    public final ProgressBar loadingView;

    public WelcomeAdViewDummy(Context context, boolean newInstall) {
        super(context);
        this.newInstall = newInstall;
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(newInstall ? View.VISIBLE : View.GONE);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public boolean loadAd() {
        return false;
    }

    @Override
    public boolean isClickedAdv() {
        return false;
    }

    @Override
    public boolean isEnterAd() {
        return false;
    }

    @Override
    public void cancelAdlistener() {
    }

    @Override
    public Intent getIntent() {
        return null;
    }

    @Override
    public void setAdTimeout(int timeout) {
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void startNightAnim() {
        setBackgroundColor(ConfigMgr.getInstance().getGeneralConfig().mEnableNight ? NIGHT_COLOR : Color.WHITE);
    }
}
