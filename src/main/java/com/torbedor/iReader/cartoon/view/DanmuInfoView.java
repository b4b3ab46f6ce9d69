package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;

/**
 * The line under the cartoon that tells about the page's danmu; hidden while danmu are off.
 */
public class DanmuInfoView extends TextView {

    public DanmuInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDanmuCount(int count) {
        setText(getResources().getString(R.string.cartoon_danmu_count, count));
    }

    public void setHidden(boolean hidden) {
        setVisibility(hidden ? GONE : VISIBLE);
    }
}
