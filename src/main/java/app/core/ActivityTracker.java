/*
 * Tracks the app's activities and its foreground/background state from Android lifecycle
 * callbacks. It keeps a stack of created activities and counts started ones, so it can tell when
 * the first activity starts and when the last one stops. On those two changes it updates the APP
 * flag and runs app-wide work: alarms, web view timers, the crash recorder and a delayed
 * image-cache release. It then passes the new state to listeners registered through addListener.
 * initForegroundTracking must be called with the Application before any of this runs. Going to the
 * background can also post a notification, chosen from the bookshelf screen that is on top and the
 * book that can be recovered.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.torbedor.diagnosis.Diagnosis;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.service.BackgroundService;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import analytics.CrashRecorder;
import app.alarm.AlarmLooper;
import app.alarm2.AlarmChannel;
import app.bookshelf.sync.AppStatus;
import app.bookshelf.sync.BookshelfSyncManager;

import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityTracker {

    //可见Activity数量
    private int startedActivityCount = 0;
    /**
     * Set only after the lifecycle callbacks are registered, so later calls to
     * registerLifecycleCallbacks return early.
     */
    private boolean registered = false;
    //应用Activity栈
    private Stack<Activity> activityStack = new Stack<>();
    //前台状态监听集合
    private final CopyOnWriteArrayList<ActionCallback> listeners = new CopyOnWriteArrayList< >();
    //应用退到后台8秒后释放图片缓存内存
    private Runnable lowMemoryTask = new Runnable() {
        // Posted when the app goes to the background and removed when it comes back, so the image
        // cache is only released if the app stays in the background for the whole delay.
        @Override
        public void run() {
            // Does nothing when the loader has no image loader.
            if(VolleyLoader.getInstance().getImageLoader() != null) {
                VolleyLoader.getInstance().getImageLoader().onLowMemory();
            }
        }
    };

    private static ActivityTracker instance;
    /**
     * Creates the shared tracker lazily on the first call.
     */
    public static ActivityTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                instance = new ActivityTracker();
            }
        }
        return instance;
    }

    /**
     * A listener already in the list is ignored. The copy-on-write list lets notifyListeners
     * iterate while listeners are added or removed.
     */
    public void addListener(ActionCallback listener) {
        if(listeners!= null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ActionCallback listener) {
        if(listeners!= null) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns the tracker's own stack rather than a copy, so changes made by a caller change the
     * tracked activities.
     */
    public Stack<Activity> getActivityStack() {
        return activityStack;
    }

    /**
     * Connects the app-wide foreground and background work to the activity counter in
     * registerLifecycleCallbacks. Only the first call on a tracker has any effect.
     */
    public void initForegroundTracking(final Application application) {

        registerLifecycleCallbacks(application, new ActionCallback() {
            @Override
            public void onForeground() {
                // The flag is set before listeners are notified, so listeners that read it see the
                // new state.
                APP.sIsFontground = true;
                AppForegroundHelper.onAppForeground(APP.getAppContext());
                notifyListeners(true);
                CrashRecorder.getInstance().onForeground();
                // Before the app is initialised, only the flag, the listeners and the crash
                // recorder are updated.
                if (APP.isInited()) {
                    // Example: going to the background at time t and returning at t+5s removes the
                    // task before it runs, so the image cache stays in memory.
                    IreaderApplication.getInstance().getMainHandler()
                            .removeCallbacks(lowMemoryTask);
                    AlarmChannel.getInstance().enableAlarmChannel();
                    if (AlarmLooper.isCreated())
                        AlarmLooper.getInstance().startAlarm();
                    APP.resumeWebViewTimers();
                    Diagnosis.eventLog("应用置于前台", 4);
                }
            }

            @Override
            public void onBackground() {
                APP.sIsFontground = false;
                notifyListeners(false);
                CrashRecorder.getInstance().onBackground();
                // The alarm, timer and cache steps mirror the onForeground branch and are likewise
                // skipped until the app is initialised.
                if (APP.isInited()) {
                    AlarmChannel.getInstance().stopAlarmChannel();
                    if (AlarmLooper.isCreated())
                        AlarmLooper.getInstance().stopAlarm();
                    APP.pauseWebViewTimers();
                    IreaderApplication.getInstance().getMainHandler()
                            .postDelayed(lowMemoryTask, 8 * 1000);
                    BEvent.onApplicationBackgroud();
                    Diagnosis.eventLog("应用置于后台", 4);
                }
                // Both timestamps are written on every background change, whether or not the app
                // is initialised.
                SPHelper.getInstance().setLong("sp_key_timestamp_show_audio_cover", System.currentTimeMillis());
                SPHelperTemp.getInstance().setLong("state_recover_close_app_time", System.currentTimeMillis());
                sendNotificationPush();
            }
        });

    }

    /**
     * Decides whether a notification is shown, and which one, when the app leaves the foreground.
     * It stops early unless the stored status allows it, the current activity is the bookshelf and
     * its cover fragment manager has a top fragment.
     */
    private void sendNotificationPush() {
        LOG.D("xxx", "sendNotificationPush");
        // When nothing is stored, the default value makes the next check return, so no
        // notification is sent.
        String status = SPHelper.getInstance().getString("f_BFF0F7E3909B422597094796840A967A",
                "notification_not_show");

        if("notification_not_show".equals(status)){
            return;
        }

        Activity activity = APP.getCurrActivity();
        if (!(activity instanceof ActivityBookShelf)){
            return;
        }
        ActivityBookShelf shelfActivity = (ActivityBookShelf)activity;
        BaseFragment fragment = shelfActivity.getCoverFragmentManager().getTopFragment();
        if (fragment == null) {
            return;
        }

        int type;
        int extraId = 0;
        String title = "";
        String message = "";
        String bitmapSrc = "";

        // May be null. A book is only offered when its id is positive; otherwise the type 1
        // notification with fixed text is used.
        BookHolder bookHolder = StateRecover.getRecoverBook(shelfActivity);

        // Only two cases post anything: MainTabFragment on tab 0, 2 or 3, and a fragment whose
        // simple class name is BookDetailFragment. Any other tab or fragment sends nothing.
        if (fragment instanceof MainTabFragment) {
            if (AppStatus.currentTab == 2 || AppStatus.currentTab == 3) {
                if (bookHolder != null && bookHolder.mBookId > 0) {
                    type = 3;
                    title = String.format("上次看过的《%s》", bookHolder.mBookName);
                    message = "快来继续阅读吧";
                    extraId = bookHolder.mBookId;
                    bitmapSrc = BookshelfSyncManager.getCoverUrl(24, extraId);
                } else {
                    type = 1;
                    title = "朋友们正读的热门好书";
                    message = "海量书库任你选";
                }
                BackgroundService.showNotification(activity, type, extraId, title, message, bitmapSrc);
            } else if (AppStatus.currentTab == 0) {
                if (bookHolder != null && bookHolder.mBookId > 0) {
                    type = 3;
                    title = String.format("上次看过的《%s》", bookHolder.mBookName);
                    message = "你的书架里上次读过的书";
                    extraId = bookHolder.mBookId;
                    bitmapSrc = BookshelfSyncManager.getCoverUrl(24, extraId);
                } else {
                    type = 1;
                    title = "朋友们正读的热门好书";
                    message = "海量书库任你选";
                }
                BackgroundService.showNotification(activity, type, extraId, title, message, bitmapSrc);
            }
        } else {
            // Matched by simple class name, so renaming that class stops this branch from
            // matching.
            String classSimpleName = fragment.getClass().getSimpleName();
            if (classSimpleName.equals("BookDetailFragment")) {
                if (bookHolder != null && bookHolder.mBookId > 0) {
                    type = 3;
                    title = String.format("上次看过的《%s》", bookHolder.mBookName);
                    message = "快来继续阅读吧";
                    extraId = bookHolder.mBookId;
                    bitmapSrc = BookshelfSyncManager.getCoverUrl(24, extraId);
                } else {
                    type = 1;
                    title = "朋友们正读的热门好书";
                    message = "海量书库任你选";
                }
                BackgroundService.showNotification(activity, type, extraId, title, message, bitmapSrc);
            }
        }


    }

    /**
     * Calls each listener in turn. The loop walks a snapshot of the copy-on-write list, so a
     * listener added during a callback is not called in the same pass. Null entries are skipped.
     */
    private void notifyListeners(boolean state) {
        final CopyOnWriteArrayList<ActionCallback> callbacks = listeners;
        if (callbacks == null) {
            return;
        }
        for (ActionCallback callback : callbacks) {
            if (callback != null) {
                if (state) {
                    callback.onForeground();
                } else {
                    callback.onBackground();
                }
            }
        }
    }

    /**
     * Registers the Application's activity callbacks once. On later calls the listener passed in
     * is ignored, because the method returns before using it.
     */
    public void registerLifecycleCallbacks(Application application, final ActionCallback listener) {
        if (registered) {
            return;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity != null) {
                    Diagnosis.eventLog("onActivityCreated: " + activity.getComponentName(), 4);
                }
                // Any Throwable from the ad handling is swallowed. If handleSpecialAdActivity
                // throws, the activity is not pushed onto the stack.
                try {
                    AdUtil.handleSpecialAdActivity(activity);
                    activityStack.add(activity);
                } catch (Throwable e) { }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity != null) {
                    Diagnosis.eventLog("onActivityDestroyed: " + activity.getComponentName(), 4);
                }
                try {
                    // Removal matches by equals. An activity that was never added is simply left
                    // alone.
                    activityStack.remove(activity);
                } catch (Throwable e) { }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activity != null) {
                    Diagnosis.eventLog("onActivityPaused: " + activity.getComponentName(), 4);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activity != null) {
                    Diagnosis.eventLog("onActivityResumed: " + activity.getComponentName(), 4);
                }
                // Forwarded even when the activity is null.
                ActivityMonitor.getInstance().onActivityResumed(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                if (activity != null) {
                    if (outState != null) {
                        Diagnosis.eventLog("onActivitySaveInstanceState: " + activity.getComponentName() + " bundle: " + outState.toString(), 4);
                    } else {
                        Diagnosis.eventLog("onActivitySaveInstanceState: " + activity.getComponentName(), 4);
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (activity != null) {
                    Diagnosis.eventLog("onActivityStarted: " + activity.getComponentName(), 4);
                }
                // Only the change from 0 to 1 counts as foreground. Android starts the next
                // activity before it stops the previous one, so switching from A to B moves the
                // count 1, 2, 1 and fires neither callback.
                startedActivityCount++;
                if (startedActivityCount == 1) {
                    listener.onForeground();
                    // Receives the activity whose start brought the app to the foreground.
                    BackgroundService.onAppStarted(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (activity != null) {
                    Diagnosis.eventLog("onActivityStopped: " + activity.getComponentName(), 4);
                }
                startedActivityCount--;
                // Any count of zero or below reports background.
                if (startedActivityCount <= 0) {
                    listener.onBackground();
                }
            }
        });
        registered = true;
    }

}
