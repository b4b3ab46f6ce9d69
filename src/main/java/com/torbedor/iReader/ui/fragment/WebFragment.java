package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * A page of the online store or another web page inside the main screen. The address comes in
 * the arguments under "url".
 */
public class WebFragment extends BaseFragment {
    public static final String KEY_URL = "url";

    public CustomWebView webView;

    public static WebFragment newInstance(Bundle args) {
        WebFragment fragment = new WebFragment();
        fragment.setArguments(args == null ? new Bundle() : new Bundle(args));
        return fragment;
    }

    public String getUrl() {
        Bundle args = getArguments();
        return args == null ? null : args.getString(KEY_URL);
    }

    /** The page's view; null before onCreateView and after onDestroy. */
    public CustomWebView getWebView() {
        return webView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (webView != null) {
            webView.destroy();
        }
        webView = new CustomWebView(getActivity());
        String url = getUrl();
        if (url != null && url.length() > 0) {
            webView.loadUrl(url);
        }
        return webView;
    }

    @Override
    public boolean onBackPress() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onBackPress();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
