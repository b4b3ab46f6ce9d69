/*
 * Keeps one process-wide alarm that repeats every intervalMillis and passes each firing on to
 * registered listeners. startAlarm registers a broadcast receiver for ALARM_ACTION and then
 * schedules the alarm. The alarm fires pendingIntent, which carries that same action, so onReceive
 * runs, reschedules on KitKat and later, and calls notifyListeners. The listener list is shared
 * across threads and guarded by lock. stopAlarm cancels the alarm and unregisters the receiver.
 */
package app.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.List;

public class AlarmLooper {
    public static volatile AlarmLooper INSTANCE = null;
    public static final String ALARM_ACTION = "com.torbedor.iReader.AlarmLooper";
    public AlarmManager alarmManager;
    public PendingIntent pendingIntent;
    public BroadcastReceiver receiver;
    public Object lock = new Object();
    public List<OnAlarmLoopListener> listeners = new ArrayList<OnAlarmLoopListener>();

    /**
     * 15 * 60 * 1000 = 900000 ms, so by default the alarm fires every fifteen minutes.
     */
    public long intervalMillis = 15 * 60 * 1000;

    public static AlarmLooper getInstance() {
        if (INSTANCE == null) {
            synchronized (AlarmLooper.class) {
                if (INSTANCE == null) {
                    AlarmLooper looper = new AlarmLooper();
                    // init runs before INSTANCE is assigned, and INSTANCE is volatile, so no
                    // thread gets a looper whose alarmManager or pendingIntent is still null.
                    looper.init();
                    INSTANCE = looper;
                }
            }
        }
        return INSTANCE;
    }

    public static synchronized boolean isCreated() {
        return INSTANCE != null;
    }

    public AlarmLooper() {

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LOG.I("LOG", "----onReceive-----");
                // setExact fires only once, so the next alarm is scheduled here
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    scheduleAlarm();
                notifyListeners();
            }
        };

    }

    private void init() {
        alarmManager = (AlarmManager) APP.getAppContext().getSystemService(Context.ALARM_SERVICE);


        Intent intent = new Intent(ALARM_ACTION);
        // The intent's action matches the filter built in registerReceiver; that match is what
        // routes the alarm to this class's receiver.
        pendingIntent = PendingIntent.getBroadcast(APP.getAppContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public interface OnAlarmLoopListener {
        void onAlarmLoop();
    }

    public void addListener(OnAlarmLoopListener listener) {
        if (listener == null) {
            throw new NullPointerException("OnAlarmLoopListener 不能为 null");
        }
        synchronized (lock) {
            // contains compares with equals, so adding the same listener twice keeps one entry and
            // it is notified once per firing.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeAllListeners() {
        synchronized (lock) {
            if (listeners != null) {
                listeners.clear();
            }
        }

    }

    public void removeListener(OnAlarmLoopListener listener) {
        if (listener == null) {
            throw new NullPointerException("OnAlarmLoopListener 不能为 null");
        }
        synchronized (lock) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    public void notifyListeners() {
        List<OnAlarmLoopListener> snapshot;
        synchronized (lock) {
            if (listeners.size() == 0)
                return;
            // Listeners are copied under the lock and called outside it, so a listener may add or
            // remove listeners during its callback without a ConcurrentModificationException.
            snapshot = new ArrayList<OnAlarmLoopListener>(listeners);
        }
        for (OnAlarmLoopListener listener : snapshot) {
            if (listener != null) {
                // Callbacks run synchronously on the calling thread, which for a
                // context-registered receiver is the main thread.
                listener.onAlarmLoop();
            }
        }
    }

    public synchronized void stopAlarm() {
        try {
            if (alarmManager != null && pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
            }
            // Any Throwable is swallowed, including Android's IllegalArgumentException for a
            // receiver that is not registered, so stopAlarm may run before startAlarm.
            APP.getAppContext().unregisterReceiver(receiver);
        } catch (Throwable e) {

        }
    }

    public synchronized void registerReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ALARM_ACTION);
            APP.getAppContext().registerReceiver(receiver, filter);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public synchronized void startAlarm() {
        // The receiver is registered first so it is already listening when the alarm fires.
        registerReceiver();
        scheduleAlarm();
    }

    public AlarmLooper setIntervalMillis(long millis) {
        // The new interval applies from the next scheduleAlarm call; an alarm that is already set
        // keeps its old time.
        this.intervalMillis = millis;
        return INSTANCE;
    }

    public void scheduleAlarm() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 4.4
            try {
                // ELAPSED_REALTIME counts from boot and does not wake the device. Example: if
                // elapsedRealtime is 50000 when this runs, with the default interval the alarm is
                // due at 950000.
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + intervalMillis, pendingIntent);
            } catch (Throwable e) {
                LOG.e(e);
            }
        } else {
            // Before KitKat a single repeating alarm is set: the first firing comes 1000 ms from
            // now, then one every intervalMillis, so onReceive does not reschedule. This branch
            // has no try/catch.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 1000, intervalMillis, pendingIntent);
        }
    }

    public synchronized void destroy() {
        try {
            // Only the receiver is released; a scheduled alarm stays with AlarmManager unless
            // stopAlarm cancels it.
            APP.getAppContext().unregisterReceiver(receiver);
        } catch (Throwable e) {
            LOG.e(e);
        }

        receiver = null;
    }

}
