package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows the page that introduces free reading mode, with a close button over its corner.
 */
public class FreeModeDialog extends Dialog {

    private final TextView mCloseView;

    public FreeModeDialog(Context context, String url) {
        super(context, android.R.style.Theme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout root = new FrameLayout(context);
        WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient());
        webView.setBackgroundColor(Color.TRANSPARENT);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mCloseView = new TextView(context);
        mCloseView.setText("\u00d7");
        mCloseView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        mCloseView.setTextColor(Color.WHITE);
        mCloseView.setGravity(Gravity.CENTER);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
        root.addView(mCloseView, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * What the close button does; by default it closes the dialog.
     */
    public void setOnCloseListener(View.OnClickListener listener) {
        mCloseView.setOnClickListener(listener);
    }
}
