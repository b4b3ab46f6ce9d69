package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.batch.ui.view.BookCoverView;

/**
 * A row of the price-remind list: cover, then name, price and remind count, then the action
 * button (read now / buy now).
 */
public class PriceRemindItem extends LinearLayout {
    public final BookCoverView coverView;
    public final TextView nameView;
    public final TextView priceView;
    public final TextView remindView;
    public final TextView actionView;

    public PriceRemindItem(Context context) {
        super(context);
        float dp = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * dp);
        setPadding(pad, pad, pad, pad);
        coverView = new BookCoverView(context);
        addView(coverView, new LayoutParams((int) (48 * dp), (int) (64 * dp)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(pad, 0, pad, 0);
        nameView = new TextView(context);
        priceView = new TextView(context);
        remindView = new TextView(context);
        texts.addView(nameView);
        texts.addView(priceView);
        texts.addView(remindView);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        actionView = new TextView(context);
        addView(actionView);
    }
}
