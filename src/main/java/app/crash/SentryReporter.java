/*
 * Handles reporting around crashes. handleCrash releases app initialisation and then branches on
 * the process. The main process saves recovery state, closes the open book, flushes reading and
 * listening durations and notifies plugin crash handlers. Other processes stop four background
 * services. parseCode pulls a numeric "code" out of a JSON response. The capture, filter,
 * breadcrumb and init methods have empty bodies, so calling them has no effect, and shouldIgnore
 * returns false for every message.
 */
package app.crash;

import android.app.Application;
import android.content.Intent;

import book.TextBook;

import com.taobao.accs.ChannelService;
import com.umeng.message.UmengIntentService;
import com.torbedor.iReader.ad.AdService;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.service.NotificationService;
import com.torbedor.iReader.task.ReadDuration;

import app.core.StateRecover;
import app.init.AppInitializer;
import app.playback.ListenDurationTracker;
import app.util.PluginCrashHandler;

import io.sentry.SentryEvent;
import io.sentry.SentryLevel;

import java.util.Map;

import org.json.JSONObject;

public class SentryReporter {
    public static final String sentryDsnBackup ="https://YOUR_SENTRY_KEY@sentry-app.example/3";

    /**
     * Returns -98 when the text is JSON with no usable "code" value, and -99 when it cannot be
     * parsed at all, including null. For example, "{\"code\":0}" gives 0 and "oops" gives -99.
     */
    public static int parseCode(String fromJson) {
        try {
            JSONObject jsonObject = new JSONObject(fromJson);
            return jsonObject.optInt("code", -98);
        } catch (Throwable e) {
            return -99;
        }
    }


    /**
     * 当整个应用发生崩溃时
     */
    public static void handleCrash() {
        try {
            // Runs first and in both branches, before the process-specific cleanup.
            AppInitializer.release();
            if (IreaderApplication.isMainProcess) {
                // The main-process steps run in this order, and a throw in any of them skips the
                // rest.
                StateRecover.setRecoverState(1);
                TextBook.getInstance().close();
                // 阅读时长统计。
                ReadDuration.eventOnCrach();
                ListenDurationTracker.flushAll();
                // 行为事件统计。
                BEvent.exit(1);
                PluginManager.onCrash(IreaderApplication.getInstance());

                PluginCrashHandler.onCrash(IreaderApplication.getInstance());

            } else {
                //非主进程，其他进程的服务关闭。
                IreaderApplication.getInstance().stopService(new Intent(IreaderApplication.getInstance(), AdService.class));
                IreaderApplication.getInstance().stopService(new Intent(IreaderApplication.getInstance(), ChannelService.class));
                IreaderApplication.getInstance().stopService(new Intent(IreaderApplication.getInstance(), UmengIntentService.class));
                IreaderApplication.getInstance().stopService(new Intent(IreaderApplication.getInstance(), NotificationService.class));
            }
        } catch (Throwable e) {
        }

    }

    public static void captureException(Throwable throwable) {

    }

    public static void captureExceptionWithHint(Throwable throwable, Object hint) {

    }

    public static void captureMessage(String message) {
    }

    public static void captureMessageWithLevel(String message, SentryLevel sentryLevel) {
    }

    public static void filterEventWithHint(SentryEvent event, Object hint) {
    }

    public static void filterEvent(SentryEvent event) {
    }

    public static boolean shouldIgnore(String errorMessage) {
        return false;
    }

    public static void addBreadcrumb(String msg, String category, Map<String, String> tag) {
    }

    public static void initSentry(Application application) {
    }
}
