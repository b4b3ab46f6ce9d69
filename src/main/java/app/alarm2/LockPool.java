/*
 * Keeps one ReentrantLock per task id and starts a task through TaskRunner only when its id has a
 * lock that nobody holds; releaseAll cancels TaskRunner work and forgets every lock.
 */
package app.alarm2;

import android.util.SparseArray;

import task.TaskRunner;

import java.util.concurrent.locks.ReentrantLock;

public class LockPool {
    public SparseArray<ReentrantLock> locks;


    public LockPool() {
        locks = new SparseArray<>();
    }

    public ReentrantLock getLock(int taskId) {
        ReentrantLock lock = locks.get(taskId);
        if (lock == null) {
            lock = new ReentrantLock();
            locks.put(taskId, lock);
        }
        return lock;
    }

    public void releaseAll() {
        TaskRunner.cancelAll();
        locks.clear();
    }

    /**
     * A task whose id was never given a lock here, or whose lock was cleared by releaseAll, is
     * skipped.
     */
    public void runIfUnlocked(AlarmTask task) {
        if (task == null) {
            return;
        }
        ReentrantLock lock = locks.get(task.getTaskId());
        if (lock == null || lock.isLocked()) {
            return;
        }
        TaskRunner.execute(task);
    }

}
