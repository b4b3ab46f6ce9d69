package com.torbedor.iReader.bookLibrary.model;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.URL;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.http.HttpRequest;
import app.http.JsonAnswerListener;

/**
 * The book store channels of one publish key: fetched from the server and kept (in memory and in
 * the preferences) for the store tabs. KEY_BOOKSTORE_PUBLISH is the key of the store itself; it
 * changes with the personal recommendation choice.
 */
public class ChannelManager {
    public static final String KEY_DEFAULT = "default";
    public static String KEY_BOOKSTORE_PUBLISH = "PR202204";

    private static final Map<String, ChannelManager> INSTANCES = new HashMap<String, ChannelManager>();

    public final String publishKey;
    public volatile String channelData;
    public HttpRequest request;

    private ChannelManager(String publishKey) {
        this.publishKey = publishKey;
    }

    public static ChannelManager getInstance() {
        return getInstance(KEY_DEFAULT);
    }

    public static synchronized ChannelManager getInstance(String publishKey) {
        String key = TextUtils.isEmpty(publishKey) ? KEY_DEFAULT : publishKey;
        ChannelManager manager = INSTANCES.get(key);
        if (manager == null) {
            manager = new ChannelManager(key);
            INSTANCES.put(key, manager);
        }
        return manager;
    }

    private String spKey() {
        return "channel_data_" + publishKey;
    }

    /** The channel list as last fetched (or stored), or null. */
    public String getChannelData() {
        if (channelData == null) {
            channelData = SPHelperTemp.getInstance().getString(spKey(), null);
        }
        return channelData;
    }

    /** Forgets the channels, so that the next read fetches them again. */
    public synchronized void resetData() {
        channelData = null;
        SPHelperTemp.getInstance().remove(spKey());
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    /** Fetches the channels; extraParams (e.g. "&categories=..") is added to the query when given. */
    public synchronized void fetchChannelData(String extraParams) {
        if (request != null) {
            request.cancel();
        }
        request = new HttpRequest();
        request.setOnHttpEventListener(new JsonAnswerListener() {
            @Override
            protected void onAnswer(JSONObject json) {
                if (json.optInt("code", -1) == 0) {
                    String body = json.optString("body", "");
                    channelData = body;
                    SPHelperTemp.getInstance().setString(spKey(), body);
                }
            }
        });
        String url = URL.URL_BASE_PHP + "/store/channel?publish=" + publishKey + (extraParams == null ? "" : extraParams);
        request.getUrlString(URL.appendURLParam(url));
    }
}
