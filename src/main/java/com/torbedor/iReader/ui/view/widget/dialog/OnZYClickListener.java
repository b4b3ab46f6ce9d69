package com.torbedor.iReader.ui.view.widget.dialog;

import android.view.View;

/** A view of a dialog was tapped. */
public interface OnZYClickListener {
    void onClick(ZYDialog dialog, View view);
}
