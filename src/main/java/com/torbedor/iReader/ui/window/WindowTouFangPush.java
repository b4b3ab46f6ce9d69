package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

/** The new-user voucher notice of the delivery channel, naming the book it came with. */
public class WindowTouFangPush extends WindowBase {
    private final String mBookName;
    private final Runnable mOnClose;
    private LinearLayout mPanel;

    public WindowTouFangPush(Context context, String bookName, Runnable onClose) {
        super(context);
        mBookName = bookName;
        mOnClose = onClose;
    }

    @Override
    public void build(int id) {
        super.build(id);
        mPanel = new LinearLayout(getContext());
        mPanel.setOrientation(LinearLayout.VERTICAL);
        mPanel.setBackgroundColor(Color.WHITE);
        int pad = Util.dipToPixel2(16);
        mPanel.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(getContext());
        text.setTextColor(0xFF333333);
        text.setText("《" + mBookName + "》新人代金券已领取");
        mPanel.addView(text);
        TextView ok = new TextView(getContext());
        ok.setText("知道了");
        ok.setGravity(Gravity.CENTER);
        ok.setTextColor(0xFFE8554D);
        ok.setOnClickListener(v -> close());
        mPanel.addView(ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(44)));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mPanel.setLayoutParams(lp);
        addRoot(mPanel);
    }

    @Override
    public void close() {
        super.close();
        mOnClose.run();
    }

    @Override
    public boolean contains(float x, float y) {
        return mPanel != null && y >= mPanel.getTop() && y <= mPanel.getBottom();
    }
}
