package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The line under the cartoon that tells about the page's danmu; hidden while danmu are off.
 */
public class DanmuInfoView extends TextView {

    public DanmuInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHidden(boolean hidden) {
        setVisibility(hidden ? GONE : VISIBLE);
    }
}
