package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.Model.TouFangBackConfirmBean.BodyBean;

import promote.RecommendManager;

/**
 * The delivery channel's exit window: the recommendation's title and text, with the exit and
 * stay buttons, at the bottom of the screen.
 */
public class WindowTouFangBackConfirm extends WindowBase {
    /** Exit or stay; a listener may take the exit and the recommendation's own action apart instead. */
    public interface OnBottomBtnClickListener {
        default void onBottomBtnClick(View v, boolean backBtn) {
            if (backBtn) {
                onExitClick(true);
            }
        }

        default void onExitClick(boolean exit) {
        }

        default void onRightButtonClick(RecommendManager.ViewType viewType, int index, List<BodyBean.RecommendBookBean.RecommendBookItemBean> books) {
        }
    }

    private OnBottomBtnClickListener mListener;
    private String mTitle;
    private String mContent;
    private int mIndex;
    private LinearLayout mPanel;

    public WindowTouFangBackConfirm(Context context) {
        super(context);
    }

    /** Takes the texts of the current recommendation (index: the chapter its preview shows); built when shown. */
    public void setContentView(Context context, int index, String bookId) {
        mIndex = index;
        BodyBean data = RecommendManager.getInstance().getData();
        mTitle = data == null ? null : data.title;
        mContent = data == null ? null : data.content;
    }

    public void setOnBottomBtnClickListener(OnBottomBtnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void build(int id) {
        super.build(id);
        mPanel = new LinearLayout(getContext());
        mPanel.setOrientation(LinearLayout.VERTICAL);
        mPanel.setBackgroundColor(Color.WHITE);
        int pad = Util.dipToPixel2(16);
        mPanel.setPadding(pad, pad, pad, pad);
        mPanel.addView(text(mTitle, 0xFF333333));
        mPanel.addView(text(mContent, 0xFF666666));
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.addView(button("退出阅读", true), new LinearLayout.LayoutParams(0, Util.dipToPixel2(44), 1));
        buttons.addView(button("继续阅读", false), new LinearLayout.LayoutParams(0, Util.dipToPixel2(44), 1));
        mPanel.addView(buttons);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mPanel.setLayoutParams(lp);
        addRoot(mPanel);
    }

    private TextView text(String text, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color);
        return view;
    }

    private TextView button(String text, boolean backBtn) {
        TextView view = text(text, backBtn ? 0xFF666666 : 0xFFE8554D);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onBottomBtnClick(v, backBtn);
                if (!backBtn) {
                    RecommendManager m = RecommendManager.getInstance();
                    mListener.onRightButtonClick(m.getViewType(), mIndex, m.getRecommendBookBean().books);
                }
            }
        });
        return view;
    }

    @Override
    public boolean contains(float x, float y) {
        return mPanel != null && y >= mPanel.getTop();
    }
}
