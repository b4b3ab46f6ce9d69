package app.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs short network tasks in the background. */
public class TaskExecutor {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        POOL.execute(task);
    }
}
