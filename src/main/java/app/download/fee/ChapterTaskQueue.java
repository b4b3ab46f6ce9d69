package app.download.fee;

import java.util.ArrayList;
import java.util.LinkedList;

import task.TaskObserver;

/**
 * The fee and chapter download steps of ChapterDownloadDispatcher: queued tasks run one at a
 * time in order; execute/submit run a task at once. Failed tasks are kept for retryAll.
 */
public final class ChapterTaskQueue {
    private static final ChapterTaskQueue sInstance = new ChapterTaskQueue();
    private final LinkedList<ChapterTask> mWaiting = new LinkedList<>();
    private final ArrayList<ChapterTask> mRunning = new ArrayList<>();
    private final ArrayList<ChapterTask> mFailed = new ArrayList<>();
    private ChapterTask mCurrent;
    private int mNextCacheMaxNum;

    public static ChapterTaskQueue getInstance() {
        return sInstance;
    }

    /** Runs task now, beside the queue; its own observer, then observer, hear the outcome. */
    public void execute(ChapterTask task, TaskObserver observer) {
        run(task, observer, false);
    }

    public void submit(ChapterTask task) {
        run(task, null, false);
    }

    public synchronized void enqueue(ChapterTask task) {
        if (canWait(task)) {
            mWaiting.addLast(task);
            next();
        }
    }

    public synchronized void enqueueFirst(ChapterTask task) {
        if (canWait(task)) {
            mWaiting.addFirst(task);
            next();
        }
    }

    /** How many chapter downloads may wait at once (the server's nextCacheMaxNum; 0 = no limit). */
    public synchronized void setNextCacheMaxNum(int max) {
        mNextCacheMaxNum = max;
    }

    /** A waiting or running task with this key, or null. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends ChapterTask> T findTask(String key) {
        for (ChapterTask t : mWaiting) {
            if (key.equals(t.getKey())) return (T) t;
        }
        for (ChapterTask t : mRunning) {
            if (key.equals(t.getKey())) return (T) t;
        }
        return null;
    }

    /** Runs the failed tasks again; observer hears true when all of them succeeded this time. */
    public void retryAll(TaskObserver observer) {
        retry(0, observer);
    }

    /** As retryAll, only the failed tasks of bookId (0 = all). */
    synchronized void retry(int bookId, final TaskObserver observer) {
        final ArrayList<ChapterTask> tasks = new ArrayList<>();
        for (ChapterTask t : mFailed) {
            if (bookId == 0 || t.getBookId() == bookId) tasks.add(t);
        }
        mFailed.removeAll(tasks);
        if (tasks.isEmpty()) {
            if (observer != null) observer.onTaskFinished(null, true, null);
            return;
        }
        final int[] left = {tasks.size()};
        final boolean[] all = {true};
        for (ChapterTask t : tasks) {
            run(t, (r, ok, data) -> {
                all[0] &= ok;
                if (--left[0] == 0 && observer != null) observer.onTaskFinished(r, all[0], data);
            }, false);
        }
    }

    /** Stops the running tasks and drops the waiting ones (the user cancelled). */
    public synchronized void cancelDownload() {
        mWaiting.clear();
        for (ChapterTask t : new ArrayList<>(mRunning)) {
            t.cancel();
        }
        mRunning.clear();
        mCurrent = null;
    }

    private boolean canWait(ChapterTask task) {
        if (!(task instanceof ChapterDownloadTask) || mNextCacheMaxNum <= 0) return true;
        int n = 0;
        for (ChapterTask t : mWaiting) {
            if (t instanceof ChapterDownloadTask) n++;
        }
        return n < mNextCacheMaxNum;
    }

    private synchronized void next() {
        if (mCurrent == null && !mWaiting.isEmpty()) {
            mCurrent = mWaiting.removeFirst();
            run(mCurrent, null, true);
        }
    }

    private void run(final ChapterTask task, final TaskObserver observer, final boolean queued) {
        synchronized (this) {
            mRunning.add(task);
        }
        task.start((r, ok, data) -> {
            synchronized (ChapterTaskQueue.this) {
                if (!mRunning.remove(task)) return;
                if (!ok) mFailed.add(task);
                if (queued) mCurrent = null;
            }
            if (task.mObserver != null) task.mObserver.onTaskFinished(r, ok, data);
            if (observer != null) observer.onTaskFinished(r, ok, data);
            if (queued) next();
        });
    }
}
