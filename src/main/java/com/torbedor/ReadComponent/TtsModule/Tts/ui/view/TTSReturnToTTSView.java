package com.torbedor.ReadComponent.TtsModule.Tts.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

/** The button that brings the reader back to where the book is being read aloud. */
public class TTSReturnToTTSView extends TextView {

    public TTSReturnToTTSView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xCC1E6FD9);
        setPadding(Util.dipToPixel2(10), 0, Util.dipToPixel2(10), 0);
        setText(R.string.str_tts_return_tips);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
