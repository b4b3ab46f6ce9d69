package com.torbedor.iReader.View.box.listener;

import android.view.View;

/** Told when a Line_SlideText row is clicked. */
public interface ListenerSlideText {
    void onSlideClick(View view);
}
