package com.torbedor.iReader.utils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

/**
 * The welfare (rewards) message of the current session: fetched once after start-up (or after
 * clearWelfareMsg, e.g. when the network comes back) and kept for the welfare tab.
 */
public class WelfareMsgManager {

    /** One welfare message: its text, the page it leads to, and its id. */
    public static class WelfareMsgBean {
        public String id;
        public String title;
        public String url;
    }

    public static volatile WelfareMsgBean welfareMsg;
    public static volatile boolean fetching;

    public static void clearWelfareMsg() {
        welfareMsg = null;
    }

    /** Fetches the message when none is kept and no fetch runs. */
    public static void fetchWelfareMsgWhenBoot() {
        if (welfareMsg != null || fetching) {
            return;
        }
        fetching = true;
        HttpRequest request = new HttpRequest();
        request.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object result) {
                fetching = false;
                if (what != HttpEvent.EVENT_STRING) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(String.valueOf(result));
                    JSONObject body = json.optJSONObject("body");
                    if (json.optInt("code", -1) == 0 && body != null) {
                        WelfareMsgBean bean = new WelfareMsgBean();
                        bean.id = body.optString("id", "");
                        bean.title = body.optString("title", "");
                        bean.url = body.optString("url", "");
                        welfareMsg = bean;
                    }
                } catch (Exception e) {
                    LOG.e(e);
                }
            }
        });
        request.getUrlString(URL.appendURLParam(URL.URL_BASE_PHP + "/welfare/msg"));
    }
}
