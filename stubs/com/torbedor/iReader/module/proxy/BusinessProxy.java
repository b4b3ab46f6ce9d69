// Stand-in for the business plugin's proxy contract (the business plugin is not in this build).
package com.torbedor.iReader.module.proxy;

import android.app.Activity;
import android.view.ViewGroup;

import com.torbedor.iReader.module.idriver.business.IReadWidget;

public interface BusinessProxy {
    IReadWidget getReadWidget(Activity activity, ViewGroup root);
}
