package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** Dialogs of the shelf pages. */
public final class BookshelfDialogUtil {
    /** A cancel / OK question over activity; listener hears BUTTON_POSITIVE or BUTTON_NEGATIVE. */
    public static void showConfirmDialog(Activity activity, String title, String content,
                                         DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(content)
                .setNegativeButton(android.R.string.cancel, listener)
                .setPositiveButton(android.R.string.ok, listener).show();
    }
}
