package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;

/**
 * The brightness bar of the reading menus: a slider from 0 to 100.
 */
public class WindowReadBright extends WindowBase {

    public boolean isImmersive;
    private final SeekBar mSeekBar;
    private final CheckBox mSysCheck;
    private final TextView mEyes;
    private int mMin;
    private ListenerBright mListener;

    public WindowReadBright(Context context) {
        super(context);
        mSeekBar = new SeekBar(context);
        mSeekBar.setMax(100);
        mSysCheck = new CheckBox(context);
        mSysCheck.setText(R.string.bright_follow_system);
        mEyes = new TextView(context);
        mEyes.setText(R.string.bright_protect_eyes);
        mEyes.setPadding(16, 8, 16, 8);
        mEyes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick();
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mListener != null) {
                    mListener.onChangeBright(progress + mMin);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mSysCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSwitchSys(mSysCheck.isChecked());
                }
            }
        });
    }

    /** The slider from min to max at progress; sysBright: the screen follows the system's brightness. */
    public void init(int max, int min, int progress, int step, boolean sysBright) {
        mMin = min;
        mSeekBar.setMax(Math.max(0, max - min));
        mSeekBar.setKeyProgressIncrement(Math.max(1, step));
        mSeekBar.setProgress(progress - min);
        mSysCheck.setChecked(sysBright);
    }

    public void setListenerBright(ListenerBright listener) {
        mListener = listener;
    }

    public void onChangeSysSwitch(boolean on) {
        mSysCheck.setChecked(on);
    }

    public void setEnableSysBright(boolean enabled) {
        mSysCheck.setChecked(enabled);
    }

    /** The eye-protection button's look for its state: a background and a text colour ("#aarrggbb"). */
    public void setEyeProctectBg(int background, String textColor) {
        mEyes.setBackgroundResource(background);
        mEyes.setTextColor(Color.parseColor(textColor));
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
        for (View view : new View[]{mSysCheck, mEyes}) {
            if (view.getParent() != null) {
                ((LinearLayout) view.getParent()).removeView(view);
            }
            bar.addView(view);
        }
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
