/*
 * Decides whether the bookshelf notification-permission tip may show and records when the user
 * dismisses it. shouldShowNotificationTip requires notifications to be off, at least three days
 * since the last recorded close, and at most ten closes so far. recordClose stores the close time
 * and increments the count in SPHelperTemp, and those checks read both values back.
 * refreshSwitchView finds a ShelfNotificationSwitchView using ids carried in a Message, and
 * openNotificationSettings opens this app's system settings screen.
 */
package app.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.ShelfNotificationSwitchView;
import com.torbedor.iReader.tools.Util;

import java.util.concurrent.TimeUnit;

public class NotificationSwitchHelper {

    public static final String KEY_LAST_CLOSE_TIME = "NotificationSwitch_notification_tip_last_close_time";
    /**
     * Three days, which is 259,200,000 ms.
     */
    public static final long MIN_CLOSE_INTERVAL_MILLIS = TimeUnit.DAYS.toMillis(3);
    public static final String KEY_CLOSE_TIMES = "NotificationSwitch_notification_tip_close_times";
    /**
     * Compared with >, so the tip can still show after 10 closes and stops from the 11th on.
     */
    public static final long MAX_CLOSE_TIMES = 10L;

    public static boolean areNotificationsEnabled() {
        return Util.isNotificationEnabled(APP.getAppContext());
    }

    public static boolean shouldShowNotificationTip() {
        return !areNotificationsEnabled() && isCloseIntervalPassed() && !isCloseTimesExceeded();
    }

    public static void recordClose() {
        saveLastCloseTime();
        incrementCloseTimes();
    }

    /**
     * Both ids come from msg's bundle, and getInt returns 0 for a missing key, so a missing id
     * ends the call. A null root or a page view that is not a ViewGroup also ends it. msg itself
     * must be non-null.
     */
    public static void refreshSwitchView(@Nullable View rootView, Message msg) {
        if (rootView == null) return;
        Bundle data = msg.getData();
        int pageId = data.getInt("id");
        int viewId = data.getInt("notification_view_id");
        if (pageId == 0 || viewId == 0) return;
        View pageContainer = rootView.findViewById(pageId);
        if (!(pageContainer instanceof ViewGroup)) return;
        View targetView = pageContainer.findViewById(viewId);
        if (targetView instanceof ShelfNotificationSwitchView) {
            NotifyTipHelper.shelfTabFlag = false;
            ((ShelfNotificationSwitchView) targetView).refresh();
        }
    }

    public static boolean isIntervalElapsed(long startMillis, long endMillis) {
        // Argument order does not matter. With no close saved, the start is 0, so the gap is the
        // whole current epoch time and the check passes.
        return Math.abs(startMillis - endMillis) >= MIN_CLOSE_INTERVAL_MILLIS;
    }

    public static boolean isCloseIntervalPassed() {
        return isIntervalElapsed(getLastCloseTime(), System.currentTimeMillis());
    }

    public static boolean isCloseTimesExceeded() {
        return getCloseTimes() > MAX_CLOSE_TIMES;
    }

    public static void openNotificationSettings(@Nullable Context context) {
        if (context == null) return;
        Intent intent = new Intent();
        // API 26 and up use the app-notification settings action with the package extra. API 21 to
        // 25 use the same action string with package and uid extras, and older versions open the
        // app details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // Exceptions from startActivity, such as no matching activity, are printed and swallowed.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getCloseTimes() {
        return SPHelperTemp.getInstance().getInt(KEY_CLOSE_TIMES, 0);
    }

    public static long getLastCloseTime() {
        return SPHelperTemp.getInstance().getLong(KEY_LAST_CLOSE_TIME, 0);
    }

    public static void saveLastCloseTime() {
        SPHelperTemp.getInstance().setLong(KEY_LAST_CLOSE_TIME, System.currentTimeMillis());
    }

    public static void incrementCloseTimes() {
        // The read and the write are separate calls, so each call stores one more than the value
        // last read.
        int times = getCloseTimes();
        SPHelperTemp.getInstance().setInt(KEY_CLOSE_TIMES, times + 1);
    }
}
