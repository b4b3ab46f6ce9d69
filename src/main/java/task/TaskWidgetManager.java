package task;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.MainTabFragment;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

import app.http.HttpRequest;
import app.http.JsonAnswerListener;

/**
 * The reward-task widget of the main tabs: its settings come from the task server (whether it is
 * on, its text), it belongs to the main tab fragment while that is shown, and it waits
 * (pendingAttach) when the fragment is not ready to take it.
 */
public class TaskWidgetManager {
    private static final String KEY_CONFIG = "task_widget_config";
    private static final TaskWidgetManager sInstance = new TaskWidgetManager();

    public boolean pendingAttach;
    private WeakReference<MainTabFragment> mHost = new WeakReference<>(null);
    private WeakReference<MainTabFragment> mAttached = new WeakReference<>(null);
    private int mTab;
    private HttpRequest mRequest;

    public static TaskWidgetManager getInstance() {
        return sInstance;
    }

    public static void log(String msg) {
        LOG.D("TaskWidget", msg);
    }

    private JSONObject config() {
        try {
            return new JSONObject(SPHelper.getInstance().getString(KEY_CONFIG, "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public boolean isEnabled() {
        return config().optBoolean("enable", false);
    }

    public void bind(MainTabFragment fragment) {
        mHost = new WeakReference<>(fragment);
    }

    /** Shows the widget on fragment when it is enabled and the fragment has its view. */
    public void attach(MainTabFragment fragment) {
        if (fragment == null || fragment.getView() == null || !isEnabled()) {
            pendingAttach = fragment != null && isEnabled();
            return;
        }
        mAttached = new WeakReference<>(fragment);
        pendingAttach = false;
        log("attached on tab " + mTab);
    }

    public void onTabSwitch(int oldTab, int newTab) {
        mTab = newTab;
        log("tab " + oldTab + " -> " + newTab);
    }

    public void onTabsCreated() {
        MainTabFragment host = mHost.get();
        if (pendingAttach && host != null) {
            attach(host);
        }
    }

    /** Fetches the widget's settings; a change of them re-attaches the widget. */
    public void loadData() {
        if (mRequest != null) {
            mRequest.cancel();
        }
        mRequest = new HttpRequest();
        mRequest.setOnHttpEventListener(new JsonAnswerListener() {
            @Override
            protected void onAnswer(JSONObject json) {
                if (json.optInt("code", -1) == 0 && json.optJSONObject("body") != null) {
                    SPHelper.getInstance().setString(KEY_CONFIG, json.optJSONObject("body").toString());
                    pendingAttach = isEnabled() && mAttached.get() == null;
                    MainTabFragment host = mHost.get();
                    if (pendingAttach && host != null) {
                        attach(host);
                    }
                }
            }
        });
        mRequest.getUrlString(URL.appendURLParam(URL.URL_BASE_PHP + "/task/widget"));
    }

    /** The main tabs are left: a running fetch is dropped and the widget comes off. */
    public void onStop() {
        if (mRequest != null) {
            mRequest.cancel();
            mRequest = null;
        }
        if (mAttached.get() != null) {
            pendingAttach = true;
        }
        mAttached = new WeakReference<>(null);
    }
}
