package crashlog;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * The crash collector. init installs an uncaught-exception handler that writes the crash (thread
 * and stack trace) to a file in the app's "crashlog" folder, tells the configured callback, and
 * then hands the crash on to the handler that was there before.
 */
public class CrashConfig {

    private static volatile CrashConfig current;
    private static boolean installed;

    public final CrashCallback callback;
    public final int maxLogs;

    private CrashConfig(CrashConfigBuilder builder) {
        this.callback = builder.callback;
        this.maxLogs = builder.maxLogs;
    }

    /** Makes this the configuration the handler uses. */
    public CrashConfig apply() {
        current = this;
        return this;
    }

    public static synchronized void init(Context context, CrashConfigBuilder builder) {
        builder.build().apply();
        if (installed) {
            return;
        }
        installed = true;
        final File dir = new File(context.getApplicationContext().getFilesDir(), "crashlog");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                write(dir, thread, error);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }

    private static void write(File dir, Thread thread, Throwable error) {
        CrashConfig config = current;
        String path = null;
        String emergency = null;
        try {
            dir.mkdirs();
            File[] old = dir.listFiles();
            if (config != null && old != null && old.length >= config.maxLogs) {
                File oldest = old[0];
                for (File f : old) {
                    if (f.lastModified() < oldest.lastModified()) {
                        oldest = f;
                    }
                }
                oldest.delete();
            }
            File log = new File(dir, "crash_" + System.currentTimeMillis() + ".log");
            try (PrintStream out = new PrintStream(new FileOutputStream(log), false, "UTF-8")) {
                out.println("thread: " + thread.getName());
                error.printStackTrace(out);
            }
            path = log.getAbsolutePath();
        } catch (Throwable t) {
            emergency = Log.getStackTraceString(error);
        }
        if (config != null && config.callback != null) {
            try {
                config.callback.onCrash(path, emergency);
            } catch (Throwable ignored) {
            }
        }
    }

    public static class CrashConfigBuilder {
        private CrashCallback callback;
        private int maxLogs = 10;

        public CrashConfigBuilder setCallback(CrashCallback callback) {
            this.callback = callback;
            return this;
        }

        public CrashConfig build() {
            return new CrashConfig(this);
        }
    }
}
