package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * 主播卡片上的直播状态：直播中时文字闪动
 */
public class LivingStreamerView extends TextView {

    public LivingStreamerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLivingStr(String text) {
        setText(text);
    }

    public void startPlay() {
        AlphaAnimation blink = new AlphaAnimation(1f, 0.3f);
        blink.setDuration(600);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        startAnimation(blink);
    }

    public void stopPlay() {
        clearAnimation();
    }
}
