package task;

/**
 * Told when a charge or download task ends: the task, whether it succeeded and its data
 * (an error or a result object).
 */
public interface TaskObserver {
    void onTaskFinished(ChargeResult task, boolean success, Object data);
}
