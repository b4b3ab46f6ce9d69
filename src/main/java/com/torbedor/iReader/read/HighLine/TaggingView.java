package com.torbedor.iReader.read.HighLine;

import android.content.Context;
import android.widget.TextView;

/** The text of a word tip, measured at once within the given width (mWidth x mHeight). */
public class TaggingView extends TextView {
    public int mWidth;
    public int mHeight;

    public TaggingView(Context context, String message, int width) {
        super(context);
        setText(message);
        setTextColor(0xFF333333);
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }
}
