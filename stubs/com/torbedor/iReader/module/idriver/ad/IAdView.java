// Stand-in for the ad plugin's ad view contract (the ad plugin is not in this build, so no view
// is ever created).
package com.torbedor.iReader.module.idriver.ad;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;

public interface IAdView {
    void setExtras(Bundle extras);

    void transact(Bundle args, Callback callback);

    void onDestroy();
}
