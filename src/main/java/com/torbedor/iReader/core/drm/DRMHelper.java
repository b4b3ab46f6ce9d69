package com.torbedor.iReader.core.drm;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.http.HttpChannel;

import app.drm.DrmTimeStampCallback;

/**
 * Asks the server for its time, against which the DRM tokens of serialized books are checked.
 */
public class DRMHelper {
    private DrmTimeStampCallback mCallback;

    public void setCallback(DrmTimeStampCallback callback) {
        mCallback = callback;
    }

    public void start() {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((http, event, data) -> {
            if (mCallback == null) {
                return;
            }
            if (event == HttpChannel.EVENT_STRING) {
                mCallback.onSuccess(String.valueOf(data));
            } else if (event == HttpChannel.EVENT_ERROR) {
                mCallback.onError(String.valueOf(data));
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_BASE_PHP + "/drm/timestamp"));
    }
}
