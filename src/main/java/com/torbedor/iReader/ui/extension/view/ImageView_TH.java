package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

/** A menu icon that is dimmed while night mode is on. */
public class ImageView_TH extends android.widget.ImageView {

    public ImageView_TH(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            setColorFilter(Util.getNightModeColorFilter());
        } else {
            clearColorFilter();
        }
    }
}
