package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A dialog without title whose whole look comes from the view given to its builder:
 * ZYDialog.newDialog(context).setGravity(..).setRootView(view).create().
 */
public class ZYDialog extends Dialog {

    public ZYDialog(Context context, int theme) {
        super(context, theme);
    }

    public static Builder newDialog(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context mContext;
        private int mTheme = android.R.style.Theme_Dialog;
        private int mWindowFormat = PixelFormat.UNKNOWN;
        private int mGravity = Gravity.CENTER;
        private boolean mTransparent;
        private boolean mFullScreen;
        private int mWindowWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mContentHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        private View mRootView;
        private View mContent;
        private boolean mCancelable = true;
        private boolean mCanceledOnTouchOutside = true;
        private boolean mSupportDiffScreen;
        private boolean mUseAnimation = true;
        private int mBackgroundResource;

        Builder(Context context) {
            mContext = context;
        }

        public Builder setTheme(int theme) {
            mTheme = theme;
            return this;
        }

        public Builder setWindowFormat(int format) {
            mWindowFormat = format;
            return this;
        }

        /** Without animation the window appears and goes at once. */
        public Builder setUseAnimation(boolean use) {
            mUseAnimation = use;
            return this;
        }

        public Builder setBackgroundResource(int resId) {
            mBackgroundResource = resId;
            return this;
        }

        public Builder setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        /**
         * No window background: only the view is drawn.
         */
        public Builder setTransparent(boolean transparent) {
            mTransparent = transparent;
            return this;
        }

        /**
         * The view reaches the window's edges: no window background and no padding.
         */
        public Builder setDialogViewFullScreen(boolean fullScreen) {
            mFullScreen = fullScreen;
            return this;
        }

        public Builder setWindowWidth(int width) {
            mWindowWidth = width;
            return this;
        }

        /**
         * The view that is the whole dialog.
         */
        public Builder setRootView(View view) {
            mRootView = view;
            return this;
        }

        /**
         * The view shown inside the dialog's frame, at the height set with setContentHeight.
         */
        public Builder setContent(View view) {
            mContent = view;
            return this;
        }

        public Builder setContentHeight(int height) {
            mContentHeight = height;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            mCanceledOnTouchOutside = cancel;
            return this;
        }

        /**
         * The same width on every screen and orientation: at most the screen's shorter side.
         */
        public Builder setSupportDiffScreen(boolean support) {
            mSupportDiffScreen = support;
            return this;
        }

        public ZYDialog create() {
            ZYDialog dialog = new ZYDialog(mContext, mTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = mRootView;
            if (view == null && mContent != null) {
                FrameLayout frame = new FrameLayout(mContext);
                frame.addView(mContent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContentHeight));
                view = frame;
            }
            if (view != null) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                dialog.setContentView(view, new ViewGroup.LayoutParams(mWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(mGravity);
                window.setFormat(mWindowFormat);
                if (mTransparent || mFullScreen) {
                    window.setBackgroundDrawable(new ColorDrawable(0));
                }
                if (mFullScreen) {
                    window.getDecorView().setPadding(0, 0, 0, 0);
                }
                if (mBackgroundResource != 0) {
                    window.setBackgroundDrawableResource(mBackgroundResource);
                }
                if (!mUseAnimation) {
                    window.setWindowAnimations(0);
                }
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = mWindowWidth;
                if (mSupportDiffScreen) {
                    android.util.DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
                    lp.width = Math.min(dm.widthPixels, dm.heightPixels);
                }
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
            }
            return dialog;
        }
    }
}
