/*
 * Watches the running app for an attached debugger, a debuggable build flag or a tracing process,
 * and ends the app with a toast when one is found. startMonitor reads a stored switch and, when it
 * is on, starts one background thread that runs all three checks once a second until stopMonitor
 * sets the shared stopped flag and shuts the executor down. isDebuggable, isTracerAttached and
 * hasTracerPid can also be called on their own. onDebuggerDetected passes the reason to
 * killProcessWithReason, which shows the toast and kills the process on the UI thread.
 */
package app.clipboard;

import app.ui.widget.ToastUtil;

import android.content.pm.ApplicationInfo;
import android.os.Debug;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DebugDetector {
    public static final String TAG = "DebuggerUtils";
    /**
     * Volatile so the monitor thread sees a write made by stopMonitor on another thread without
     * extra locking.
     */
    public static volatile boolean stopped;
    /**
     * Null whenever no monitor is running; startMonitor checks it so that at most one executor
     * exists at a time.
     */
    public static ExecutorService monitorExecutor;

    public static boolean isStopped() {
        return stopped;
    }


    public static void startMonitor() {
        //如果未开启停止线程
        if (!SPHelper.getInstance().getBoolean("callLibraryRiskSwitch", false)) {
            stopMonitor();
            return;
        }
        if (monitorExecutor == null) {
            // Reset before the task is submitted, otherwise a monitor started after an earlier
            // stopMonitor would exit on its first loop check.
            stopped = false;
            monitorExecutor = Executors.newSingleThreadExecutor();
            monitorExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The loop ends through the stopped flag, or when shutdownNow interrupts
                    // the current sleep.
                    while (!isStopped()) {
                        try {
                            //反调试、动态监测
                            if (Debug.isDebuggerConnected() || isDebuggable()) {
                                onDebuggerDetected("已被动态调试");
                            }
                            //其他恶意进程跟踪
                            if (isTracerAttached()) {
                                onDebuggerDetected("已被其他恶意进程跟踪");
                            }
                            // If stopMonitor runs during this sleep, shutdownNow interrupts it and
                            // the catch below breaks out of the loop.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            });
            logDebug("DebuggerUtils start");
        }
    }

    public static void stopMonitor() {
        // The flag is set before shutdown so the loop also ends when the thread is between sleeps
        // and gets no interrupt.
        stopped = true;
        if (monitorExecutor != null) {
            try {
                monitorExecutor.shutdownNow();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Cleared so a later startMonitor creates a fresh executor instead of reusing the
            // shut-down one.
            monitorExecutor = null;
        }
        logDebug("DebuggerUtils end");
    }

    public static boolean isDebuggable() {
        try {
            ApplicationInfo appInfo = APP.getAppContext().getApplicationInfo();
            int flags = appInfo.flags;
            // Any non-zero result of the mask means the debuggable bit is set. An exception, such
            // as a missing app context, reports false.
            return (0 != (flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception ignore) {

        }
        return false;
    }

    public static boolean isTracerAttached() {
        return hasTracerPid();
    }

    public static boolean hasTracerPid() {
        int pid = android.os.Process.myPid();
        //查看文件
        String status = String.format(Locale.US, "/proc/%d/status", pid);
        File file = new File(status);
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                if (line.contains("TracerPid")) {
                    // A line such as "TracerPid:\t1234" splits into two parts, and "1234" after
                    // trimming is parsed. Lines whose split gives any other number of parts are
                    // skipped.
                    String[] entry = line.split(":");
                    if (entry.length == 2) {
                        int tpid = Integer.parseInt(entry[1].trim());
                        if (tpid != 0) {
                            return true;
                        }
                    }
                }
            }
            br.close();
        } catch (Exception ex) {
            // A read or parse failure logs the error and falls through to false, so a check that
            // fails is treated as "not traced".
            ex.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ignore) {
                }
            }
        }
        return false;
    }

    /**
     * 显示原因，然后杀进程
     */
    public static void onDebuggerDetected(final String reason) {
        killProcessWithReason(reason);

    }

    public static void killProcessWithReason(final String reason) {
        // Both the toast and the process kill run on the UI thread, so the toast call is made
        // before the kill.
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(reason);
                APP.killAppProcess();
            }

        });
    }

    public static void logDebug(String s) {
    }
}
