package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The sale page shown in place of a paid chapter.
 */
public class CartoonSaleView extends FrameLayout {

    /** The screen that takes this view's pay taps. */
    public interface PayClickListener {
        void onPayClick(String type);

        void onBatchBuyClick(String name);
    }

    public CartoonSaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
