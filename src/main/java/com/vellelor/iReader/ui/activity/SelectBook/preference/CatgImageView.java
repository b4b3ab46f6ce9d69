package com.vellelor.iReader.ui.activity.SelectBook.preference;

import android.content.Context;
import android.widget.ImageView;

/** A category's picture in the picker, fitted into its square. */
public class CatgImageView extends ImageView {
    public CatgImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
