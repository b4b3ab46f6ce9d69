package com.torbedor.iReader.Platform.Share;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

/**
 * The recommendation line of the share sheet: the sentence that goes on a shared book picture and
 * a "change" button that picks the next one.
 */
public class ShareRecommendView extends LinearLayout {
    private final TextView mText;
    private final TextView mChange;

    public ShareRecommendView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = Util.dipToPixel2(context, 20);
        setPadding(pad, Util.dipToPixel2(context, 16), pad, 0);
        mText = new TextView(context);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mText.setTextColor(getResources().getColor(R.color.item_h1_text_color));
        mText.setSingleLine();
        addView(mText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mChange = new TextView(context);
        mChange.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mChange.setText(R.string.share_recommend_change);
        addView(mChange, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnChangeClickListener(View.OnClickListener listener) {
        mChange.setOnClickListener(listener);
    }

    public void setRecommendText(String text) {
        mText.setText(text);
    }

    public String getRecommendText() {
        return mText.getText().toString();
    }
}
