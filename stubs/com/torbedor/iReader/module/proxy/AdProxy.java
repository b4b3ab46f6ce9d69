// Stand-in for the ad plugin's proxy contract (the ad plugin is not in this build).
package com.torbedor.iReader.module.proxy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.ad.ISplashView;

public interface AdProxy {

    ISplashView getSplashView(Activity activity, Handler handler);

    Bundle getPopExitWindowParams();

    IAdView getAdView(String position, Activity activity, Handler handler);

    /** Tells the plugin the reader opened (1) or closed (2), for the spacing of its reward videos. */
    void updateShowRewardVideoInterval(int scene);

    /** Runs an ad action (e.g. a reward video) and replies through callback. */
    void transact(Bundle args, Callback callback);

    void reportRewardVideoMonitor(String monitorType, String position, String bookId, String traceId, long time);
}
