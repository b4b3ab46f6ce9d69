package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * The brightness bar of the reading menus: a slider from 0 to 100.
 */
public class WindowReadBright extends WindowBase {

    public boolean isImmersive;
    private final SeekBar mSeekBar;

    public WindowReadBright(Context context) {
        super(context);
        mSeekBar = new SeekBar(context);
        mSeekBar.setMax(100);
    }

    /**
     * The bar holding the slider, for a menu that shows it inside its own panel.
     */
    LinearLayout createBar() {
        if (mSeekBar.getParent() != null) {
            ((LinearLayout) mSeekBar.getParent()).removeView(mSeekBar);
        }
        LinearLayout bar = new LinearLayout(getContext());
        bar.addView(mSeekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return bar;
    }

    /**
     * Sets the slider to the system's screen brightness, as a PDF page follows the system light.
     */
    public void showPDFSystemLight() {
        int level;
        try {
            level = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            level = 255 / 2;
        }
        mSeekBar.setProgress(level * 100 / 255);
    }
}
