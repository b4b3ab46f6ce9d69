// Stand-in for the native core's page view (one rendered page; ads are drawn onto it).
package com.torbedor.iReader.JNI.controler;

import android.content.Context;
import android.widget.FrameLayout;

public class PageView extends FrameLayout {
    public PageView(Context context) {
        super(context);
    }
}
