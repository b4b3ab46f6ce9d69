/*
 * Callback for web view events: onWebViewEvent receives the view, one of the EVENT_ codes below as
 * what, and an extra object that depends on the event.
 */
package com.torbedor.iReader.online.ui;

/**
 * webview事件回调
 * 
 * 
 */
public interface OnWebViewEventListener {
    static public final int EVENT_ON_ERROR          = 0;
    static public final int EVENT_ON_START          = 1;
    static public final int EVENT_ON_LOAD_RESOURCE  = 2;
    static public final int EVENT_ON_FINISH         = 3;
    static public final int EVENT_ON_RECV_TITLE     = 4;
    static public final int EVENT_ON_HIDE_PROGRESS  = 5;

    void onWebViewEvent(CustomWebView view, int what, Object extra);
}
