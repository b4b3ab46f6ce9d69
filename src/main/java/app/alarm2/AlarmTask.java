/*
 * Represents one scheduled alarm task identified by a task id, carrying its interval, last-run
 * time, on/off flag and payload. run executes only under the lock attached by AlarmChannel.
 * execute checks whether the interval has passed, records the run through TaskFileStore and, when
 * due, passes the payload and the task's file path to AlarmChannel.dispatchEvent. In HTTP mode the
 * payload is first used as a URL, and the response body replaces it before the same
 * save-and-dispatch steps.
 */
package app.alarm2;

import com.torbedor.iReader.tools.LOG;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

import util.StringUtil;

public class AlarmTask implements Runnable {

    /**
     * MODE_HTTP fetches data as a URL first; MODE_DIRECT uses data as it is. Any other mode value
     * makes execute do nothing.
     */
    public static final int MODE_HTTP = 1;
    public static final int MODE_DIRECT = 0;

    public int taskId;
    /**
     * Milliseconds since the epoch of the last save, compared in isDue against intervalSeconds
     * converted to milliseconds.
     */
    public long lastRunTime;
    public long intervalSeconds;
    public boolean enabled;
    public String version;
    public String data;
    public String testConfig;

    public int mode;
    public ReentrantLock lock;

    public AlarmTask(int taskId) {
        this.taskId = taskId;
    }

    /**
     * Null or empty data means there is no URL, so nothing is requested. On a string response the
     * body replaces data and the mode becomes MODE_DIRECT, so later execute calls on this object
     * use the stored body without fetching again; any other event leaves the task untouched.
     */
    private void requestData() {
        if (StringUtil.isEmptyNull(data)) {
            return;
        }
        final String url = data;
        HttpRequest request = new HttpRequest();
        request.setListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int stat, Object resp) {
                // 5: 请求成功，resp 为返回的字符串
                if (stat == HttpEvent.EVENT_STRING) {
                    if (resp != null) {
                        data = (String) resp;
                        setMode(MODE_DIRECT);
                        // isDue is read before saveState, because saveState sets lastRunTime to
                        // now and would make the check fail.
                        boolean ready = isDue();
                        saveState();
                        if (ready) {
                            AlarmChannel.getInstance().dispatchEvent(taskId, (int) intervalSeconds, version, TaskFileStore.getInstance().getFilePath(String.valueOf(taskId)), data, testConfig);
                        }
                    }
                }
            }
        });
        request.getUrlString(url);
    }

    public void execute() {
        // Evaluated before the switch for the same reason: saveState in the direct branch moves
        // lastRunTime to the current time.
        boolean ready = isDue();
        switch (mode) {
            case MODE_DIRECT:
                saveState();
                if (ready) {
                    AlarmChannel.getInstance().dispatchEvent(taskId, (int) intervalSeconds, version, TaskFileStore.getInstance().getFilePath(String.valueOf(taskId)), data, testConfig);
                }
                break;
            case MODE_HTTP:
                requestData();
                break;
            default:
                break;
        }
    }

    public int getTaskId() {
        return taskId;
    }

    public ReentrantLock getLock() {
        return lock;
    }

    public void init(long preTime, long interval, boolean flag, String version, String data, int mode) {
        lastRunTime = preTime;
        intervalSeconds = interval;
        enabled = flag;
        this.version = version;
        this.data = data;
        this.mode = mode;
    }

    /**
     * Due when more than intervalSeconds have passed since lastRunTime and the task is enabled.
     * For example, lastRunTime 1,000,000 ms with interval 60 s becomes due only once the clock
     * passes 1,060,000 ms; the comparison is strict, so exactly 60,000 ms elapsed is not due.
     */
    public boolean isDue() {
        return System.currentTimeMillis() - lastRunTime > intervalSeconds * 1000L && enabled;
    }

    /**
     * 将任务状态序列化为 JSON 字符串，失败时返回空串
     */
    public String toJson() {
        // Stays empty if building the JSON fails, and TaskFileStore.writeFile ignores empty data,
        // so the previously saved file is kept. The flag is written as "Y" or "N"; mode and lock
        // are not stored.
        String json = "";
        try {
            JSONObject param = new JSONObject();
            param.put(TaskScheduler.KEY_TASK, taskId);
            param.put(TaskScheduler.KEY_INTERVAL, intervalSeconds);
            param.put(TaskScheduler.KEY_VERSION, version);
            param.put(TaskScheduler.KEY_PRE_TIME, lastRunTime);
            param.put(TaskScheduler.KEY_FLAG, enabled ? "Y" : "N");
            param.put(TaskScheduler.KEY_DATA, data);
            param.put(TaskScheduler.KEY_TEST_CONFIG, testConfig);
            json = param.toString();
        } catch (Exception e) {
            LOG.e(e);
        }
        return json;
    }

    public void saveState() {
        // Stamps the current time before serializing, so the saved preTime equals the new
        // lastRunTime.
        lastRunTime = System.currentTimeMillis();
        String json = toJson();
        TaskFileStore.getInstance().writeFile(String.valueOf(taskId), json);
    }

    public AlarmTask setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public AlarmTask setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public AlarmTask setIntervalSeconds(long intervalSeconds) {
        this.intervalSeconds = intervalSeconds;
        return this;
    }

    public void setLock(ReentrantLock lock) {
        this.lock = lock;
    }

    public AlarmTask setLastRunTime(long lastRunTime) {
        this.lastRunTime = lastRunTime;
        return this;
    }

    public AlarmTask setTaskId(int taskId) {
        this.taskId = taskId;
        return this;
    }

    public AlarmTask setData(String data) {
        this.data = data;
        return this;
    }

    public AlarmTask setVersion(String version) {
        this.version = version;
        return this;
    }

    public AlarmTask setTestConfig(String config) {
        this.testConfig = config;
        return this;
    }

    @Override
    public void run() {
        // Without an attached lock the task does nothing. The lock is held for the whole of
        // execute, so another run of a task with the same id waits, and LockPool.runIfUnlocked
        // does not start one meanwhile.
        if (lock != null) {
            lock.lock();
            try {
                execute();
            } finally {
                lock.unlock();
            }
        }
    }


}
