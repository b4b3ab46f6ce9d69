package com.torbedor.ReadComponent.TtsModule.Tts.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The box shown while the reading-aloud plugin or its voice data downloads: a status line and a
 * cancel button.
 */
public class TTSDownloadPluginView extends LinearLayout {
    public final TextView statusText;
    public final Button cancelButton;

    public TTSDownloadPluginView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        statusText = new TextView(context);
        statusText.setTextColor(Color.DKGRAY);
        addView(statusText);
        cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setVisibility(GONE);
        addView(cancelButton);
    }
}
