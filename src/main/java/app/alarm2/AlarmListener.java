package app.alarm2;

/**
 * 闹钟事件监听器
 */
public interface AlarmListener {
    /**
     * 闹钟通道事件
     *
     * @param taskId 任务ID
     */
    void onAlarmStatus(int taskId, String status, String remoteData, String preTime, String version);

    /**
     * 闹钟通道事件
     */
    void onAlarmDetail(int taskId, int interval, String version, String taskPath, String remoteData, String testConfigData);
}
