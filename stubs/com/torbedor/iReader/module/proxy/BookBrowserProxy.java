// Stand-in for the ad plugin's reader proxy contract (the ad plugin is not in this build).
package com.torbedor.iReader.module.proxy;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

public interface BookBrowserProxy {

    View getMessageView(Activity activity, Handler handler);
}
