package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;

/**
 * Asked when leaving a paid chapter: a picture leading to the offer, and a close button.
 */
public class WindowPayCloseBackConfirm extends WindowBackConfirm {
    public interface OnPayCloseViewClickListener {
        void onExitClick();

        void onPicClick();
    }

    private OnPayCloseViewClickListener mListener;

    public WindowPayCloseBackConfirm(Context context) {
        super(context);
    }

    @Override
    public void build(int id) {
        super.build(id);
        mTitle.setVisibility(View.GONE);
        mGoLook.setVisibility(View.GONE);
    }

    @Override
    protected void onButton(int which) {
        if (mListener == null) {
            return;
        }
        if (which == PIC) {
            mListener.onPicClick();
        } else {
            mListener.onExitClick();
        }
    }

    public void setOnPayCloseViewClickListener(OnPayCloseViewClickListener listener) {
        mListener = listener;
    }
}
