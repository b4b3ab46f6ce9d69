// Stand-in for the plugins' view contract (no plugin is in this build): a view driven by command bundles.
package com.torbedor.iReader.module.idriver.ad;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;

public interface IPluginView {
    void transact(Bundle command, Callback callback);

    void onPause();

    void onResume();
}
