// Stand-in for the ad plugin's reader proxy contract (the ad plugin is not in this build).
package com.torbedor.iReader.module.proxy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.torbedor.iReader.module.idriver.BackCallable;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.IPluginView;

public interface BookBrowserProxy {

    View getMessageView(Activity activity, Handler handler);

    void showMessageView(Bundle data);

    void transact(Bundle command, Callback callback);

    IPluginView getCoinCountDownView(Context context, Handler handler, Bundle data, BackCallable callable);

    /** The reading theme changed: the plugin's views follow it. */
    void onThemeChange();
}
