package com.torbedor.iReader.ui.view.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small bubble that points readers to the members' channel: a title and a line of text; a tap
 * on it runs the given click listener.
 */
public class VipTipPopWindow extends PopupWindow {

    public VipTipPopWindow(Context context, String title, String description, View.OnClickListener onClick) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xE6222222);
        bg.setCornerRadius(8 * density);
        content.setBackground(bg);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        content.addView(titleView);
        TextView descView = new TextView(context);
        descView.setText(description);
        descView.setTextColor(0xCCFFFFFF);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        content.addView(descView);
        content.setOnClickListener(onClick);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }
}
