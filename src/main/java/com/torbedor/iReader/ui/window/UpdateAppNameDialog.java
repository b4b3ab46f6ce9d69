/*
 * Builds a bottom-anchored dialog that shows a title and scrollable content with a single confirm
 * button. The constructor inflates the layout, bolds the title and confirm text, and makes the
 * dialog non-cancelable. It also registers a scroll listener that toggles a top and a bottom
 * shadow to show whether more content lies above or below. Confirming dismisses the dialog and
 * then reports APP.EVENT_BUTTON_RIGHT to the optional footer listener. Callers fill in the text
 * afterwards through setTitle and setContent.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

/**
 * 更新应用名称弹窗
 */
public class UpdateAppNameDialog extends BaseDialog {

    private TextView titleView;
    private TextView contentView;
    private TextView confirmView;
    private ScrollView scrollView;
    private View topShadow;
    private View bottomShadow;

    /**
     * The listener is kept in a field so the same instance can be removed from the
     * ViewTreeObserver when the dialog is dismissed.
     */
    private ViewTreeObserver.OnScrollChangedListener mScrollChangedListener;

    /**
     * May be null, in which case confirming only dismisses the dialog.
     */
    private IDefaultFooterListener footerListener;
    public UpdateAppNameDialog(Context context) {
        this(context, null);
    }

    public UpdateAppNameDialog(Context context, IDefaultFooterListener footerListener) {
        super(context, R.style.DialogYesDimEnabled);
        this.footerListener = footerListener;
        // Views are inflated in the constructor, so setTitle and setContent work as soon as the
        // dialog is created, even before it is shown.
        initContent(context);
    }

    private void initContent(Context context) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_update_app_name, null);
        setContentView(view);

        titleView = view.findViewById(R.id.tv_title);
        contentView = view.findViewById(R.id.tv_content);
        confirmView = view.findViewById(R.id.tv_confirm);

        titleView.getPaint().setFakeBoldText(true);
        confirmView.getPaint().setFakeBoldText(true);

        scrollView = view.findViewById(R.id.privacy_scroll_view);
        topShadow = view.findViewById(R.id.privacy_shadow_top);
        bottomShadow = view.findViewById(R.id.privacy_shadow_bottom);
        // The initial state assumes the content starts at the top with more below: the top shadow
        // is hidden and the bottom one shown. Nothing recalculates this until the first scroll
        // event.
        if (topShadow != null) {
            topShadow.setVisibility(View.GONE);
        }
        if (bottomShadow != null) {
            bottomShadow.setVisibility(View.VISIBLE);
        }

        bindScrollListener();
        bindConfirmClick(view);

        // The only way to close the dialog from the UI is the confirm button.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void bindConfirmClick(ViewGroup contentView) {
        if (confirmView != null) {
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first, so the footer listener runs after the dismiss
                    // listener has already removed the scroll listener.
                    dismiss();
                    if (footerListener != null) {
                        footerListener.onEvent(APP.EVENT_BUTTON_RIGHT, null);
                    }
                }
            });
        }

    }

    /**
     * Does nothing if the layout has no scroll view, and in that case no dismiss listener is
     * installed either.
     */
    private void bindScrollListener() {
        if (scrollView == null) return;
        mScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (scrollView == null || contentView == null) return;
                int scrollY = scrollView.getScrollY();
                int scrollHeight = scrollView.getHeight();
                View child = scrollView.getChildAt(0);
                // A missing child counts as zero height, which puts the view at the bottom and
                // hides the bottom shadow.
                int contentHeight = (child != null) ? child.getHeight() : 0;

                if (topShadow != null) {
                    topShadow.setVisibility(scrollY == 0 ? View.GONE : View.VISIBLE);
                }
                if (bottomShadow != null) {
                    // For example, with scrollY 300, a viewport of 500 and content of 800, the sum
                    // 800 reaches 800, so the bottom shadow is hidden. At scrollY 200 the sum is
                    // 700 and the shadow shows.
                    boolean isBottom = (scrollY + scrollHeight) >= contentHeight;
                    bottomShadow.setVisibility(isBottom ? View.GONE : View.VISIBLE);
                }
            }
        };

        if (scrollView.getViewTreeObserver() != null) {
            scrollView.getViewTreeObserver().addOnScrollChangedListener(mScrollChangedListener);
        }
        // Dialog keeps only one OnDismissListener, so a caller that sets its own would replace
        // this cleanup.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (scrollView != null && scrollView.getViewTreeObserver() != null) {
                    scrollView.getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);
                }
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }

    @Override
    protected int getDialogGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected int getDialogHeight() {
        Context context = this.getContext();
        // The dialog is sized to four fifths of the screen height; for example, a 2000px screen
        // gives 1600px. The integer multiplication happens before the division.
        return context != null ? Util.getScreenHeight(context) * 4 / 5 : WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getDialogWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    /**
     * Null-checked because findViewById can return null if the layout lacks the id.
     */
    public void setContent(String content){
       if (contentView != null){
           contentView.setText(content);
       }
    }
    public void setTitle(String title){
        if (titleView != null){
            titleView.setText(title);
        }

    }

}
