package com.torbedor.iReader.View.box.listener;

import android.view.View;

/**
 * Told of a Line_SeekBar: onSeek while its value moves, adjust once a value is set (the drag
 * ends or a side button was pressed).
 */
public interface ListenerSeek {
    void onSeek(View view, int progress, int max);

    void adjust(View view, int progress, int max);
}
