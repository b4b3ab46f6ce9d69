package com.torbedor.iReader.free;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import account.login.AccountRequest;
import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;
import freemode.FreeModeRequest;
import freemode.PopupConfig;
import freemode.TtsUtil;

/**
 * The app's reading mode: 0 = fee mode that may switch to free, 2 = fee mode, 3 and 4 = lite
 * modes, 5 = free (ad-supported) mode. The mode is kept across starts; observers hear each
 * change (initMode / changeMode) as free, lite or fee.
 */
public class FreeControl {
    public static final int MODE_FREE_ABLE = 0;
    public static final int MODE_FEE = 2;
    public static final int MODE_LITE = 3;
    public static final int MODE_LITE_2 = 4;
    public static final int MODE_FREE = 5;

    public static final long DAY_MS = 24L * 3600 * 1000;
    private static final String SP_MODE = "current_free_mode";
    private static final String SP_RECOM_TIME = "free_recom_dialog_time";
    private static final String SP_EXIT_TIME = "free_exit_dialog_time";
    private static final String SP_POP_BG = "free_pop_background_url";

    private static final FreeControl INSTANCE = new FreeControl();

    private final CopyOnWriteArrayList<TtsUtil> observers = new CopyOnWriteArrayList<TtsUtil>();
    private volatile int currentMode = -1;
    private volatile boolean assignPosition;
    private volatile PopupConfig freeData;
    /** The user holds the big VIP (ads never shown); set by no purchase answer here, so it stays false. */
    public volatile boolean isBigVip;

    public static FreeControl getInstance() {
        return INSTANCE;
    }

    public void addObserver(TtsUtil observer) {
        if (observer != null) {
            observers.addIfAbsent(observer);
        }
    }

    public void removeObserver(TtsUtil observer) {
        observers.remove(observer);
    }

    /** The mode stored by the last run. */
    public int getMode() {
        return SPHelper.getInstance().getInt(SP_MODE, MODE_FEE);
    }

    /** The mode of this run (the stored one until set). */
    public int getCurrentMode() {
        if (currentMode < 0) {
            currentMode = getMode();
        }
        return currentMode;
    }

    /** Takes a mode as this run's mode without storing it or telling observers. */
    public void saveCurrentMode(int mode) {
        currentMode = mode;
    }

    /** Sets and stores the mode and tells the observers. */
    public void initMode(int mode) {
        currentMode = mode;
        SPHelper.getInstance().setInt(SP_MODE, mode);
        notifyMode(mode);
    }

    /** Switches to the mode the server's offer names. */
    public void changeMode(PopupConfig data) {
        if (data == null) {
            return;
        }
        freeData = data;
        initMode(data.getMode());
    }

    /** Applies the current mode again (after the channel set-up changed). */
    public void changeMode() {
        notifyMode(getCurrentMode());
    }

    private void notifyMode(int mode) {
        for (TtsUtil observer : observers) {
            if (mode == MODE_FREE) {
                observer.onChangeToFreeMode();
            } else if (mode == MODE_LITE || mode == MODE_LITE_2) {
                observer.onChangeToLiteMode();
            } else {
                observer.onChangeToFeeMode();
            }
        }
    }

    public boolean isCurrentFreeMode() {
        return getCurrentMode() == MODE_FREE;
    }

    /** Free mode in which ads pay for reading: the user has no ad-free time left. */
    public boolean isFreeModeAndShowAd() {
        return isCurrentFreeMode() && !com.torbedor.iReader.plugin.PluginRely.isFreeAd();
    }

    public boolean isCurrentLiteMode() {
        int mode = getCurrentMode();
        return mode == MODE_LITE || mode == MODE_LITE_2;
    }

    public boolean isCurrentFreeAbleMode() {
        return getCurrentMode() == MODE_FREE_ABLE;
    }

    public void setAssignPosition(boolean assign) {
        assignPosition = assign;
    }

    /** After a mode switch the main screen opens a chosen tab instead of the last one. */
    public boolean isAssignPosition() {
        return assignPosition;
    }

    /** The last free-mode offer from the server, or null. */
    public PopupConfig getFreeData() {
        return freeData;
    }

    public String getPopBackgroundUrl() {
        return SPHelper.getInstance().getString(SP_POP_BG, "");
    }

    /** The free-mode recommendation shows at most once a day. */
    public boolean canShowRecomDialog() {
        return onceADay(SP_RECOM_TIME);
    }

    public void saveRecomDialogShowTime() {
        SPHelper.getInstance().setLong(SP_RECOM_TIME + Account.getInstance().getUserName(), System.currentTimeMillis());
    }

    /** The exit offer of free mode shows at most once a day, and only where free mode is open. */
    public boolean needShowExitDialog() {
        return isCurrentFreeAbleMode() && onceADay(SP_EXIT_TIME);
    }

    public void saveExitDialogShowTime() {
        SPHelper.getInstance().setLong(SP_EXIT_TIME + Account.getInstance().getUserName(), System.currentTimeMillis());
    }

    private boolean onceADay(String key) {
        long last = SPHelper.getInstance().getLong(key + Account.getInstance().getUserName(), 0);
        return Math.abs(System.currentTimeMillis() - last) >= DAY_MS;
    }

    /**
     * Asks the server to switch the user to mode; the answer (body {"mode","detailUrl",
     * "popBackgroundUrl"}) reaches the callback on the network thread.
     */
    public void requestSetFree(final int mode, final FreeModeRequest.Callback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("usr", Account.getInstance().getUserName());
        params.put("mode", String.valueOf(mode));
        AccountRequest.signParams(params);
        HttpRequest request = new HttpRequest();
        request.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object result) {
                if (what == HttpEvent.EVENT_ERROR) {
                    if (callback != null) {
                        callback.onFail("");
                    }
                    return;
                }
                if (what != HttpEvent.EVENT_STRING) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(String.valueOf(result));
                    JSONObject body = json.optJSONObject("body");
                    if (json.optInt("code", -1) != 0 || body == null) {
                        if (callback != null) {
                            callback.onFail(json.optString("msg", ""));
                        }
                        return;
                    }
                    PopupConfig config = new PopupConfig();
                    config.mode = body.optInt("mode", mode);
                    config.detailUrl = body.optString("detailUrl", "");
                    String background = body.optString("popBackgroundUrl", "");
                    if (background.length() > 0) {
                        SPHelper.getInstance().setString(SP_POP_BG, background);
                    }
                    freeData = config;
                    if (callback != null) {
                        callback.onSuccess(config);
                    }
                } catch (Exception e) {
                    LOG.e(e);
                    if (callback != null) {
                        callback.onFail("");
                    }
                }
            }
        });
        request.post(URL.appendURLParamNoSign(URL.URL_BASE_PHP + "/free/mode/set"), params);
    }
}
