package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;

/** The one-time hint over the highlight menu's dictionary entry: a tap looks the word up and closes the hint. */
public class DictGuidePopWindow extends PopupWindow {
    public DictGuidePopWindow(Context context, final View.OnClickListener onLookUp) {
        super(context);
        TextView hint = new TextView(context);
        int pad = Math.round(10 * context.getResources().getDisplayMetrics().density);
        hint.setPadding(pad, pad, pad, pad);
        hint.setTextColor(Color.WHITE);
        hint.setBackgroundColor(0xE6222222);
        hint.setText(R.string.dict_guide_tip);
        hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onLookUp.onClick(v);
            }
        });
        setContentView(hint);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }
}
