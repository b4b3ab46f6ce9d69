// Stand-in for the ad plugin's splash view contract (the ad plugin is not in this build); the
// welcome screen's own splash views implement it.
package com.torbedor.iReader.module.idriver.ad;

import android.content.Intent;

public interface ISplashView {

    boolean loadAd();

    boolean isClickedAdv();

    boolean isEnterAd();

    void cancelAdlistener();

    Intent getIntent();

    void setAdTimeout(int timeout);

    void showLoading();

    void hideLoading();

    void startNightAnim();
}
