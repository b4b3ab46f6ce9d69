package com.torbedor.iReader.ui.view.widget.dialog;

import android.content.DialogInterface;

/** A dialog came up. */
public interface OnZYShowListener {
    void onShow(DialogInterface dialog);
}
