// Stand-in for the book store plugin's proxy contract (the plugin is not in this build).
package com.torbedor.iReader.module.proxy;

import android.content.Context;

import com.torbedor.iReader.module.idriver.ad.IPluginView;

public interface BookStoreProxy {
    IPluginView getBookInfoView(Context context);
}
