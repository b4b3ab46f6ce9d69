// Stand-in for the business plugin's proxy (plugin not installed: it has no read widget to give).
package com.torbedor.iReader.module.proxy;

import android.app.Activity;
import android.view.ViewGroup;

import com.torbedor.iReader.module.idriver.business.IReadWidget;

public class BusinessProxyImpl implements BusinessProxy {
    @Override
    public IReadWidget getReadWidget(Activity activity, ViewGroup root) {
        return null;
    }
}
