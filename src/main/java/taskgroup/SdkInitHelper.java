package taskgroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Defers start-up work into named groups: addTask queues a task in its group and runTasks runs the
 * group's queued tasks, in order, on the calling thread, then empties the group.
 */
public class SdkInitHelper {

    private static final SdkInitHelper instance = new SdkInitHelper();
    private final Map<String, List<Runnable>> groups = new HashMap<>();

    public static SdkInitHelper getInstance() {
        return instance;
    }

    public synchronized void addTask(String group, Runnable task) {
        if (group == null || task == null) {
            return;
        }
        List<Runnable> tasks = groups.get(group);
        if (tasks == null) {
            tasks = new ArrayList<>();
            groups.put(group, tasks);
        }
        tasks.add(task);
    }

    public void runTasks(String group) {
        List<Runnable> tasks;
        synchronized (this) {
            tasks = groups.remove(group);
        }
        if (tasks == null) {
            return;
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }
}
