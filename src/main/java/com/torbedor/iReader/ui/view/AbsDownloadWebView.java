package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * A web view whose page can register a script function that hears the progress of app downloads.
 */
public class AbsDownloadWebView extends WebView {
    private ApkCallback mApkCallback;

    public AbsDownloadWebView(Context context) {
        super(context);
    }

    public AbsDownloadWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerApkMethod(ApkCallback callback) {
        mApkCallback = callback;
    }

    public ApkCallback getRegisterApkMethod() {
        return mApkCallback;
    }

    /** The page's function ("Callback") and the one package it follows ("PackageName"; empty: all). */
    public static class ApkCallback {
        public String callbackName;
        public String packageName;

        public void parse(JSONObject json) {
            callbackName = json.optString("Callback", "");
            packageName = json.optString("PackageName", "");
        }

        public boolean isRegistered() {
            return !TextUtils.isEmpty(callbackName);
        }
    }
}
