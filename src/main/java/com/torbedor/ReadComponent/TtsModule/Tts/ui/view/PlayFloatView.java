package com.torbedor.ReadComponent.TtsModule.Tts.ui.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;

import com.torbedor.iReader.read.Config.ConfigMgr;

import app.playback.PlayFloatManager;

/**
 * The floating button of the book being read aloud: its cover, shown while a book plays or is paused.
 */
public class PlayFloatView extends ImageView {

    public PlayFloatView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
        setBackgroundColor(Color.GRAY);
    }

    /** The cover file to show; a missing file leaves the plain background. */
    public void setCoverPath(String path) {
        setImageBitmap(path == null ? null : BitmapFactory.decodeFile(path));
    }

    public void setPlayState(int state) {
        setVisibility(state == PlayFloatManager.STATE_NONE ? GONE : VISIBLE);
    }

    /** Dims the cover in night mode. */
    public void onThemeChanged(boolean changed) {
        if (changed) {
            setColorFilter(ConfigMgr.getInstance().getGeneralConfig().mEnableNight ? 0x66000000 : 0);
        }
    }
}
