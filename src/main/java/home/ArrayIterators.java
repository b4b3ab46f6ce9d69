package home;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.tools.LOG;

import app.alarm2.AlarmListener;
import app.slide.SlideConfigManager;

/**
 * The bookshelf's listener on the alarm channel: keeps each task's latest data and version in the
 * preferences ("alarm_task_data_" / "alarm_task_version_" + task id). Task 8's data, the
 * feature-experiment config, is handed on to SlideConfigManager.
 */
public class ArrayIterators implements AlarmListener {
    public static final String TAG = "AlarmTasks";

    @Override
    public void onAlarmStatus(int taskId, String status, String remoteData, String preTime, String version) {
        LOG.I(TAG, "status " + taskId + " " + status + " preTime " + preTime);
        save(taskId, remoteData, version);
    }

    @Override
    public void onAlarmDetail(int taskId, int interval, String version, String taskPath, String remoteData, String testConfigData) {
        LOG.I(TAG, "detail " + taskId + " every " + interval + "s, file " + taskPath);
        save(taskId, remoteData, version);
        if (taskId == 8) {
            SlideConfigManager.getInstance().requestAbConfig(remoteData, testConfigData);
        }
    }

    private void save(int taskId, String remoteData, String version) {
        if (remoteData == null) {
            return;
        }
        SPHelper.getInstance().setString("alarm_task_data_" + taskId, remoteData);
        SPHelper.getInstance().setString("alarm_task_version_" + taskId, version == null ? "" : version);
    }
}
