package task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs background work on a shared pool of threads. cancelAll stops what is running and drops
 * what waits; later tasks get a new pool.
 */
public class TaskRunner {
    private static final AtomicInteger COUNT = new AtomicInteger();
    private static ExecutorService sPool;

    private static synchronized ExecutorService pool() {
        if (sPool == null || sPool.isShutdown()) {
            sPool = Executors.newFixedThreadPool(4, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "TaskRunner-" + COUNT.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return sPool;
    }

    public static ExecutorService getExecutor() {
        return pool();
    }

    public static void runAsync(Runnable task) {
        pool().execute(task);
    }

    public static void execute(Runnable task) {
        pool().execute(task);
    }

    /** Runs task on the main thread, after what is queued there. */
    public static void post(Runnable task) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(task);
    }

    public static synchronized void cancelAll() {
        if (sPool != null) {
            sPool.shutdownNow();
            sPool = null;
        }
    }
}
