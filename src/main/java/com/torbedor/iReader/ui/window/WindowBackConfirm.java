package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;

/**
 * The book offered when leaving the reader: a title, its picture and the exit and go-look
 * buttons, at the bottom of the screen.
 */
public class WindowBackConfirm extends WindowBase {
    public interface OnBottomBtnClickListener {
        void onExitClick();

        void onGoLookClick();

        void onPicClick();
    }

    protected static final int EXIT = 0;
    protected static final int GO_LOOK = 1;
    protected static final int PIC = 2;
    private OnBottomBtnClickListener mListener;
    protected LinearLayout mPanel;
    protected TextView mTitle;
    protected ImageView mImage;
    protected TextView mGoLook;

    public WindowBackConfirm(Context context) {
        super(context);
    }

    @Override
    public void build(int id) {
        super.build(id);
        mPanel = new LinearLayout(getContext());
        mPanel.setOrientation(LinearLayout.VERTICAL);
        mPanel.setBackgroundColor(Color.WHITE);
        int pad = Util.dipToPixel2(16);
        mPanel.setPadding(pad, pad, pad, pad);
        mTitle = new TextView(getContext());
        mTitle.setTextColor(0xFF333333);
        mPanel.addView(mTitle);
        mImage = new ImageView(getContext());
        mImage.setBackgroundColor(0xFFDDDDDD);
        mImage.setOnClickListener(v -> onButton(PIC));
        mPanel.addView(mImage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(120)));
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.addView(button("退出阅读", EXIT), new LinearLayout.LayoutParams(0, Util.dipToPixel2(44), 1));
        mGoLook = button("去看看", GO_LOOK);
        buttons.addView(mGoLook, new LinearLayout.LayoutParams(0, Util.dipToPixel2(44), 1));
        mPanel.addView(buttons);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addRoot(mPanel);
        mPanel.setLayoutParams(lp);
    }

    private TextView button(String text, int which) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(which == EXIT ? 0xFF666666 : 0xFFE8554D);
        view.setOnClickListener(v -> onButton(which));
        return view;
    }

    protected void onButton(int which) {
        if (mListener == null) {
            return;
        }
        if (which == EXIT) {
            mListener.onExitClick();
        } else if (which == GO_LOOK) {
            mListener.onGoLookClick();
        } else {
            mListener.onPicClick();
        }
    }

    @Override
    public boolean contains(float x, float y) {
        return mPanel != null && y >= mPanel.getTop();
    }

    public void setOnBottomBtnClickListener(OnBottomBtnClickListener listener) {
        mListener = listener;
    }

    public void setTvTitle(String title) {
        if (!TextUtils.isEmpty(title) && mTitle != null) {
            mTitle.setText(title);
        }
    }

    /** Shows the picture at url (kept in the cover folder); without one the placeholder stays. */
    public void setImageResource(String url) {
        if (TextUtils.isEmpty(url) || mImage == null) {
            return;
        }
        final String path = PATH.getCoverDir() + MD5.md5(url);
        VolleyLoader.getInstance().get(url, path, new ImageListener() {
            @Override
            public void onResponse(ImageContainer container, boolean isImmediate) {
                if (container.mBitmap != null && !container.mBitmap.isRecycled()) {
                    mImage.setImageBitmap(container.mBitmap);
                }
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
            }
        });
    }
}
