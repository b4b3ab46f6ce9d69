// Stand-in for the ad plugin's ad position manager contract (no ad plugin here: nothing creates
// one).
package com.torbedor.iReader.module.idriver.ad;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;

public interface IAdPosManager {
    /** The ids to show for the given page state under "param_ad_id", or null. */
    Bundle needShowAd(Bundle args);

    void loadAd(Activity activity, Bundle args);

    void transact(Bundle args, Callback callback);

    void onDestroy();
}
