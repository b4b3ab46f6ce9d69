/*
 * Shows a login consent popup with agree and cancel buttons and a message that links to the user
 * agreement and the privacy policy. A caller passes an Activity and the agree-button text, and
 * optionally an agree listener, to a show overload. That overload stores them in fields and calls
 * show(), which inflates the layout, wires it in setupContent and builds a dialog that cannot be
 * cancelled. Either button dismisses the popup and clears the dialog field, so canShow and
 * isShowing report it as closed again.
 */
package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import web.WebOpener;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import java.lang.ref.WeakReference;

import app.popup.BaseFragmentPopup;

public class UILoginPrivacyAlertWindow extends BaseFragmentPopup<BaseFragment> {
    /**
     * A weak reference so the popup does not keep the Activity alive. show() returns without doing
     * anything if the Activity has been collected or is finishing.
     */
    private WeakReference<Activity> activityRef;
    private ZYDialog dialog;
    /**
     * A default label. Both show overloads overwrite it with the caller's text, even when that
     * text is null.
     */
    private String agreeText = "同意并登录";

    public UILoginPrivacyAlertWindow(BaseFragment fragment) {
        super(fragment);
    }

    public interface OnAgreeListener {
        void agree();
    }

    private OnAgreeListener agreeListener;

    /**
     * This overload leaves agreeListener unchanged, so a listener set by an earlier call stays
     * active.
     */
    public void show(Activity activity, String agreeBtnText) {
        if (activity == null) {
            return;
        }
        activityRef = new WeakReference<>(activity);
        agreeText = agreeBtnText;
        show();
    }

    public void show(Activity activity, String agreeBtnText, OnAgreeListener agreeBtnListener) {
        if (activity == null) {
            return;
        }
        activityRef = new WeakReference<>(activity);
        agreeText = agreeBtnText;
        agreeListener = agreeBtnListener;
        show();
    }

    @Override
    public boolean canShow() {
        // The popup can show again when there is no dialog or the current one is hidden.
        return dialog == null || !dialog.isShowing();
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // The field is cleared even when the dialog was null, so isShowing returns false right
        // after dismiss.
        dialog = null;
    }

    @Override
    public void show() {
        // Precondition: one of the show(Activity, ...) overloads must have run first, because
        // activityRef stays null until one of them sets it.
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View contentView = View.inflate(activity, R.layout.dialog_login_alert, null);

        setupContent(contentView);

        // Touches outside the dialog and the back key are both disabled, so only the two buttons
        // close it.
        dialog = ZYDialog.newDialog(activity)
                .setTheme(R.style.DialogYesDimEnabled)
                .setRootView(contentView)
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .setContentHeight(WindowManager.LayoutParams.WRAP_CONTENT)
                .create();
        dialog.show();
    }

    private void setupContent(View contentView) {
        TextView tvAlertContent = contentView.findViewById(R.id.tv_alert_login_content);
        TextView tvAlertAgree = contentView.findViewById(R.id.tv_alert_login_continue);
        TextView tvAlertCancel = contentView.findViewById(R.id.tv_alert_login_cancel);
        tvAlertAgree.setText(agreeText);
        // The agree callback runs before dismiss, so it runs while the dialog is still showing.
        tvAlertAgree.setOnClickListener((view) -> {
            if (agreeListener != null) {
                agreeListener.agree();
            }
            dismiss();
        });
        tvAlertCancel.setOnClickListener((view) -> {
            dismiss();
        });

        // 协议
        int color = Color.parseColor("#D9000000");
        // The span offsets below are hard-coded character indices into this text. Indices 7 to 13
        // cover the first bracketed title, brackets included. Index 13 is the joining character.
        // Indices 14 to 22 cover the second bracketed title through the end of the 22-character
        // string. Changing the text means recomputing these offsets.
        SpannableString spannableString = new SpannableString("请阅读同意青木《用户协议》和《隐私协议政策》");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Debounces repeated taps through Util.inQuickClick before opening the agreement
                // page.
                if (Util.inQuickClick()) {
                    return;
                }
                WebOpener.open(URL.URL_AGREEMENT);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Sets the link color to the same color as the ForegroundColorSpan and removes the
                // default underline.
                ds.linkColor = color;
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan, 7, 13, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(color), 7, 13, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (Util.inQuickClick()) {
                    return;
                }
                WebOpener.open(URL.URL_PRIVACY);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.linkColor = color;
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan2, 14, 22, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(color), 14, 22, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        tvAlertContent.setText(spannableString);
        // A transparent highlight hides the selection tint that appears when a link is pressed.
        tvAlertContent.setHighlightColor(Color.TRANSPARENT);
        // Without LinkMovementMethod, the ClickableSpans would never receive touch events.
        tvAlertContent.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
