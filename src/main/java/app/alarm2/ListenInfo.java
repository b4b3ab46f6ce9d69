package app.alarm2;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The channel's own task (TaskScheduler.TASK_ALARM_ID): asks the server for the tasks of
 * TaskScheduler.getTaskIds() and schedules each task it answers with. source names the channel
 * that asked.
 */
public class ListenInfo extends AlarmTask {
    public final String source;

    public ListenInfo(int taskId, String source) {
        super(taskId);
        this.source = source;
    }

    @Override
    public void execute() {
        HttpRequest request = new HttpRequest();
        request.setListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int stat, Object resp) {
                // 5: 请求成功，resp 为返回的字符串
                if (stat == HttpEvent.EVENT_STRING && resp != null) {
                    scheduleTasks((String) resp);
                }
            }
        });
        String url = URL.appendURLParam(URL.URL_SYS_BASE + "/app/tasks?source=" + source);
        request.post(url, TaskScheduler.buildTaskQuery().getBytes());
    }

    /**
     * Answer: {"code":0,"body":[{"task":1,"interval":3600,"version":"2","flag":"Y","data":"…"}]}.
     * A task without preTime keeps the last run time saved in its file, so it is not run again
     * before its interval has passed.
     */
    private void scheduleTasks(String resp) {
        try {
            JSONObject root = new JSONObject(resp);
            JSONArray tasks = root.optJSONArray("body");
            if (root.optInt("code", -1) != 0 || tasks == null) {
                return;
            }
            for (int i = 0; i < tasks.length(); i++) {
                JSONObject t = tasks.getJSONObject(i);
                int id = t.getInt(TaskScheduler.KEY_TASK);
                long preTime = t.optLong(TaskScheduler.KEY_PRE_TIME, savedPreTime(id));
                AlarmTask task = new AlarmTask(id);
                task.init(preTime, t.optLong(TaskScheduler.KEY_INTERVAL), "Y".equals(t.optString(TaskScheduler.KEY_FLAG)),
                        t.optString(TaskScheduler.KEY_VERSION), t.optString(TaskScheduler.KEY_DATA), t.optInt("mode", MODE_DIRECT));
                task.setTestConfig(t.optString(TaskScheduler.KEY_TEST_CONFIG, null));
                AlarmChannel.getInstance().scheduleTask(task);
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private static long savedPreTime(int id) {
        try {
            String saved = TaskFileStore.getInstance().readFile(String.valueOf(id));
            return saved.length() == 0 ? 0 : new JSONObject(saved).optLong(TaskScheduler.KEY_PRE_TIME, 0);
        } catch (Exception e) {
            return 0;
        }
    }
}
