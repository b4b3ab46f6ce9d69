package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.widget.ImageView;

public class ImageViewWithDefaultPlaceHolder extends ImageView {
    public ImageViewWithDefaultPlaceHolder(Context context) {
        super(context);
    }
}
