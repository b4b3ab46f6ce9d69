package com.torbedor.ReadComponent.TtsModule.Tts.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

/**
 * The tip shown over a book that can be read aloud: double-tap the text to listen from there; its
 * close button is set by the reader.
 */
public class TTSDoubleClickTipsView extends LinearLayout {
    public final ImageView closeButton;

    public TTSDoubleClickTipsView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xCC333333);
        int pad = Util.dipToPixel2(8);
        setPadding(pad, pad / 2, pad / 2, pad / 2);
        TextView tip = new TextView(context);
        tip.setTextColor(Color.WHITE);
        tip.setText(R.string.tts_double_click_tips);
        addView(tip);
        closeButton = new ImageView(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        addView(closeButton, new LayoutParams(Util.dipToPixel2(20), Util.dipToPixel2(20)));
    }

    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
