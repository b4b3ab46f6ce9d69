package com.torbedor.iReader.knowledge.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

/**
 * The floating button over the page after a jump to a knowledge entry: a tap goes back to where
 * reading was (the position kept in its tag), closeView hides it.
 */
public class KnowledgeFloatView extends FrameLayout {
    public TextView closeView;

    public KnowledgeFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFFFFFFF);
        TextView label = new TextView(context);
        label.setText(R.string.knowledge_back);
        label.setTextColor(0xFF333333);
        label.setGravity(Gravity.CENTER_VERTICAL);
        int pad = Util.dipToPixel2(8);
        label.setPadding(pad, pad, Util.dipToPixel2(32), pad);
        addView(label);
        closeView = new TextView(context);
        closeView.setText("×");
        closeView.setTextColor(0xFF999999);
        closeView.setGravity(Gravity.CENTER);
        addView(closeView, new LayoutParams(Util.dipToPixel2(32), LayoutParams.MATCH_PARENT, Gravity.END));
    }
}
