package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * A title bar entry that is a word ("说明" …), built with its Builder.
 */
public class TextMenu extends Menu<TextView> {
    private String mText;
    private int mPadding;
    private int mTextSize;
    private ColorStateList mTextColor;
    private OnMenuClickListener mListener;

    @Override
    public TextView getMenuView() {
        if (mView == null && mContextRef != null && mContextRef.get() != null) {
            mView = new TextView(mContextRef.get());
            mView.setText(mText);
            mView.setPadding(mPadding, 0, mPadding, 0);
            if (mTextSize > 0) {
                mView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
            }
            if (mTextColor != null) {
                mView.setTextColor(mTextColor);
            }
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onMenuClick(v);
                    }
                }
            });
        }
        return mView;
    }

    public static class Builder {
        private final TextMenu mMenu = new TextMenu();

        public Builder setText(String text) {
            mMenu.mText = text;
            return this;
        }

        public Builder setPadding(int padding) {
            mMenu.mPadding = padding;
            return this;
        }

        public Builder setTextSize(int sp) {
            mMenu.mTextSize = sp;
            return this;
        }

        public Builder setTextColor(ColorStateList color) {
            mMenu.mTextColor = color;
            return this;
        }

        public Builder setOnMenuClickListener(OnMenuClickListener listener) {
            mMenu.mListener = listener;
            return this;
        }

        public TextMenu build() {
            return mMenu;
        }
    }
}
