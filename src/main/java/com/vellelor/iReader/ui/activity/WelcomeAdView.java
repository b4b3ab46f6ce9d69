package com.vellelor.iReader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.FILE;

import app.splash.SplashAd;

/**
 * The app's own splash ad: the picture of the stored splash (SplashAd, key "splash_ad_info").
 * A picture not yet downloaded is fetched for the next start and no ad shows this time. The ad
 * ends (message 22 to the welcome handler) after its show time or the ad timeout, whichever is
 * longer; a tap opens its link and the welcome screen waits for the user to come back.
 */
public class WelcomeAdView extends WelcomeAdViewDummy {
    public static final String SP_KEY_SPLASH = "splash_ad_info";
    public static final long DEFAULT_SHOW_TIME = 3000L;

    public final Activity activity;
    public final Handler handler;
    public final ImageView imageView;
    public SplashAd splashAd;
    public int adTimeout;
    public boolean clickedAdv;
    public boolean enterAd;

    public WelcomeAdView(Activity activity, Handler handler) {
        super(activity, false);
        this.activity = activity;
        this.handler = handler;
        imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setVisibility(View.GONE);
        addView(imageView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openAd();
            }
        });
    }

    @Override
    public boolean loadAd() {
        SplashAd ad = new SplashAd();
        if (!ad.parseJson(SPHelperTemp.getInstance().getString(SP_KEY_SPLASH, "")) || ad.expired
                || !FILE.isExist(ad.localPath)) {
            return false;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(ad.localPath);
        if (bitmap == null) {
            return false;
        }
        splashAd = ad;
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
        long showTime = ad.showTime > 0 ? ad.showTime : DEFAULT_SHOW_TIME;
        handler.sendEmptyMessageDelayed(22, Math.max(showTime, adTimeout));
        return true;
    }

    private void openAd() {
        if (splashAd == null || splashAd.actionData == null) {
            return;
        }
        clickedAdv = true;
        handler.removeMessages(22);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(splashAd.actionData)));
            enterAd = true;
        } catch (RuntimeException e) {
            clickedAdv = false;
            handler.sendEmptyMessage(22);
        }
    }

    @Override
    public boolean isClickedAdv() {
        return clickedAdv;
    }

    @Override
    public boolean isEnterAd() {
        return enterAd;
    }

    @Override
    public void cancelAdlistener() {
        handler.removeMessages(22);
    }

    @Override
    public void setAdTimeout(int timeout) {
        adTimeout = timeout;
    }
}
