package adtask;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torbedor.iReader.ad.AdService;

import java.util.Map;

/**
 * The ad task schedule run by AdService. Each named task has an interval in minutes and the time
 * it last ran, both kept in the "ad_task" preferences. trigger runs every task that is due (a
 * broadcast with ACTION_RUN_TASK and the task's name, for the ad module to act on) and sets an
 * alarm that sends "action_tasktrigger" to AdService when the next task falls due.
 */
public class AdTaskManager {

    public static final String ACTION_RUN_TASK = "com.vellelor.iReaderFree.action.AD_TASK";
    private static final String PREFS = "ad_task";
    private static final String INTERVAL = "interval_";
    private static final String LAST_RUN = "last_run_";

    private SharedPreferences prefs;

    public void init(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void updateTaskTime(Context context, String name, int intervalMinutes) {
        if (prefs == null) {
            init(context);
        }
        if (name == null || intervalMinutes <= 0) {
            return;
        }
        prefs.edit().putInt(INTERVAL + name, intervalMinutes).apply();
        trigger(context);
    }

    public void trigger(Context context) {
        if (prefs == null) {
            init(context);
        }
        long now = System.currentTimeMillis();
        long next = Long.MAX_VALUE;
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (!entry.getKey().startsWith(INTERVAL) || !(entry.getValue() instanceof Integer)) {
                continue;
            }
            String name = entry.getKey().substring(INTERVAL.length());
            long interval = (Integer) entry.getValue() * 60000L;
            long lastRun = prefs.getLong(LAST_RUN + name, 0);
            if (now - lastRun >= interval) {
                editor.putLong(LAST_RUN + name, now);
                context.sendBroadcast(new Intent(ACTION_RUN_TASK).setPackage(context.getPackageName())
                        .putExtra("name", name));
                lastRun = now;
            }
            next = Math.min(next, lastRun + interval);
        }
        editor.apply();
        if (next != Long.MAX_VALUE) {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AdService.class).setAction("action_tasktrigger");
            PendingIntent pending = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (alarm != null) {
                alarm.set(AlarmManager.RTC, next, pending);
            }
        }
    }
}
