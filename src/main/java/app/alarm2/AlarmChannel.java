/*
 * Holds one process-wide alarm channel that owns a TaskScheduler and routes alarm tasks and their
 * results. initChannel or initChannelNamed must run first to create the scheduler. scheduleTask
 * then gives each task its per-id lock from the scheduler's LockPool and hands the task to the
 * pool to run. Tasks report back through dispatchEvent or dispatchShortEvent, which forward to the
 * scheduler's listener, and stopAlarmChannel cancels running work and drops the locks.
 */
package app.alarm2;

import android.content.Context;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.LOG;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 闹钟通道
 */
public class AlarmChannel {

    /**
     * Null until initChannel or initChannelNamed runs; each of those replaces it with a new
     * scheduler holding a fresh, empty LockPool.
     */
    public TaskScheduler scheduler;
    public static AlarmChannel instance;
    public boolean enabled = false;

    /**
     * Builds the task for TASK_ALARM_ID (999), tagged with the scheduler's current source, and
     * schedules it; scheduleTask accepts it as an AlarmTask.
     */
    private void sendDefaultTask() {
        ListenInfo task = new ListenInfo(TaskScheduler.TASK_ALARM_ID, scheduler.source);
        scheduleTask(task);
    }

    public static AlarmChannel getInstance() {
        if (instance == null) {
            synchronized (AlarmChannel.class) {
                if (instance == null) {
                    instance = new AlarmChannel();
                }
            }
        }
        return instance;
    }

    /**
     * Locks come from the pool by task id, so all task objects with the same id share one lock.
     * LockPool.runIfUnlocked skips a task whose id has no lock, so this must run first.
     */
    private void attachLock(AlarmTask task) {
        if (task == null) {
            return;
        }
        ReentrantLock lock = scheduler.lockPool.getLock(task.getTaskId());
        task.setLock(lock);
    }

    /**
     * 启动TaskChannel
     */
    public synchronized void enableAlarmChannel() {
        LOG.I("LOG", "----enableAlarmChannel-----");
        try {
            // The default task is sent one second later on the main handler; if no scheduler
            // exists by then, nothing is scheduled.
            IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (scheduler == null) {
                        return;
                    }
                    sendDefaultTask();
                }
            }, 1000L);
        } catch (Throwable e) {
            LOG.I("LOG", "----enableAlarmChannel-----Exception");
            LOG.e(e);
        }
    }


    public synchronized TaskScheduler getScheduler() {
        return scheduler;
    }

    /**
     * 初始化通道
     *
     * @param context       上下文
     * @param alarmListener 闹钟监听器
     */
    public synchronized void initChannel(Context context, AlarmListener alarmListener) {
        scheduler = new TaskScheduler(context, alarmListener, "N");
    }

    /**
     * 初始化通道
     *
     * @param context       上下文
     * @param alarmListener 闹钟监听器
     */
    public synchronized void initChannelNamed(Context context, AlarmListener alarmListener, String source) {
        scheduler = new TaskScheduler(context, alarmListener, source);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Resets the source to "N" before notifying, so a source given to initChannelNamed applies
     * only until the first dispatched event; needs an initialized scheduler.
     */
    public final void dispatchEvent(int taskId, int interval, String version, String taskPath, String data, String testConfigData) {
        scheduler.resetSource();
        AlarmListener alarmListener = scheduler.listener;
        if (alarmListener != null) {
            alarmListener.onAlarmDetail(taskId, interval, version, taskPath, data, testConfigData);
        }
    }

    /**
     * Same source reset as dispatchEvent, then reports through onAlarmStatus instead of
     * onAlarmDetail.
     */
    public final void dispatchShortEvent(int taskId, String taskPath, String data, String preTime, String version) {
        scheduler.resetSource();
        AlarmListener alarmListener = scheduler.listener;
        if (alarmListener != null) {
            alarmListener.onAlarmStatus(taskId, taskPath, data, preTime, version);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 关闭通道
     */
    public synchronized void stopAlarmChannel() {
        // Before any init the scheduler is null; the resulting exception is caught and logged.
        try {
            LOG.I("LOG", "----stopAlarmChannel-----");
            scheduler.lockPool.releaseAll();
        } catch (Exception e) {
            LOG.I("LOG", "----stopAlarmChannel-----Exception");
        }
    }


    public synchronized void scheduleTask(AlarmTask task) {
        attachLock(task);
        scheduler.lockPool.runIfUnlocked(task);
    }
}
