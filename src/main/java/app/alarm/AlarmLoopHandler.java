/*
 * Runs a sync each time the alarm loop fires, handing the work to TaskRunner.execute instead of
 * doing it inside the alarm callback.
 */
package app.alarm;

import cloud.SyncManager;
import task.TaskRunner;

public class AlarmLoopHandler implements AlarmLooper.OnAlarmLoopListener {

    @Override
    public void onAlarmLoop() {

        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                SyncManager.getInstance().setForceSync(false);
                SyncManager.getInstance().startSync();
            }
        });
    }
}
