package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

import app.promo.VoicePlayInfo;

/**
 * The entrance on the page to the audio edition of the book: its name opens it (the click
 * listener), a play button starts it and a close button hides the entrance.
 */
public class BookBrowserAudioLayout extends LinearLayout {

    public interface OnAudioListener {
        void onPlay();

        void onClose();
    }

    private final TextView nameView;
    private final TextView playView;
    private final TextView closeView;
    private OnAudioListener listener;

    public BookBrowserAudioLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = Util.dipToPixel2(8);
        setPadding(pad, pad, pad, pad);
        nameView = addText(0);
        playView = addText(R.string.audio_entrance_play);
        closeView = addText(R.string.audio_entrance_close);
        playView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPlay();
            }
        });
        closeView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClose();
            }
        });
    }

    private TextView addText(int text) {
        TextView v = new TextView(getContext());
        if (text != 0) {
            v.setText(text);
        }
        v.setPadding(Util.dipToPixel2(6), 0, Util.dipToPixel2(6), 0);
        addView(v);
        return v;
    }

    public void bindAudio(VoicePlayInfo info) {
        nameView.setText(info.bookName);
        int color = ConfigMgr.getInstance().getReadConfig().buildRenderConfig().fontColor;
        nameView.setTextColor(color);
        playView.setTextColor(color);
        closeView.setTextColor(color);
    }

    public void setOnAudioListener(OnAudioListener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
        setOnClickListener(null);
    }
}
