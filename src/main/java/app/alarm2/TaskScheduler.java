/*
 * Holds the per-channel scheduling state: the lock pool, listener, application context, current
 * source tag and task lists. It also defines the task ids and JSON keys shared by AlarmTask and
 * TaskFileStore. Its static helpers work over the fixed id list from getTaskIds. buildTaskQuery
 * turns that list into a request query string, getMissingTaskIds finds ids with no saved file for
 * the current user, and isPriorityTask checks membership in DEFAULT_TASK_IDS.
 */
package app.alarm2;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.tools.FILE;

import java.util.ArrayList;
import java.util.Map;

public class TaskScheduler {


    /**
     * Sets the source back to "N", the value initChannel uses; AlarmChannel calls this before each
     * dispatch.
     */
    public void resetSource() {
        this.source = "N";
    }

    public static final String BAIDU_SOURCE = "baidu";
    public static final String BYTE_SOURCE = "byte";
    public static final String BAIDU_LOCAL_SOURCE = "baidu_local";
    public static final String BYTE_LOCAL_SOURCE = "byte_local";

    public final LockPool lockPool;
    /**
     * Not final, unlike the other state fields, because resetSource changes it after construction.
     */
    public String source;
    public final AlarmListener listener;
    public final Context appContext;
    public final Map<Integer, Integer> taskVersionMap;
    public final ArrayList<Integer> enabledTasks;


    public static final int TASK_ID_0 = 0;
    public static final int TASK_ID_1 = 1;
    public static final int TASK_ID_2 = 2;
    public static final int TASK_ID_3 = 3;
    public static final int TASK_ID_4 = 4;
    public static final int TASK_ID_5 = 5;
    public static final int TASK_ID_6 = 6;
    public static final int TASK_ID_7 = 7;
    public static final int TASK_ID_8 = 8;
    public static final int TASK_ID_9 = 9;
    public static final int TASK_ID_10 = 10;
    public static final int TASK_ID_11 = 11;
    public static final int TASK_ID_12 = 12;
    public static final int TASK_ID_13 = 13;
    public static final int TASK_ID_14 = 14;
    public static final int TASK_ID_17 = 17;
    public static final int TASK_ID_18 = 18;
    public static final int TASK_ID_19 = 19;
    public static final int TASK_ID_20 = 20;
    public static final int TASK_ID_21 = 21;

    public static final int ONE_SECOND_MS = 1000;
    // 默认tasks
    public static ArrayList<Integer> DEFAULT_TASK_IDS = new ArrayList<>();

    /**
     * Id of the task AlarmChannel sends one second after enableAlarmChannel.
     */
    public static final int TASK_ALARM_ID = 999;

    /**
     * Key names of the task JSON written by AlarmTask.toJson and rewritten by TaskFileStore;
     * renaming one stops files saved under the old name from being read back.
     */
    public static final String KEY_TASK = "task";
    public static final String KEY_FLAG = "flag";
    public static final String KEY_INTERVAL = "interval";
    public static final String KEY_VERSION = "version";
    public static final String KEY_DATA = "data";
    public static final String KEY_PRE_TIME = "preTime";
    public static final String KEY_MAA_SWITCH = "maaSwitch";
    public static final String KEY_EVEN_END_MAA_SWITCH = "evenEndMaaSwith";
    public static final String KEY_SHELF_MSG_SWITCH = "shelfMsgSwitch";
    public static final String KEY_ROUTE = "route";
    public static final String KEY_THIRD_AD_SWITCH = "thirdAdSwitch";
    public static final String KEY_THIRD_AD_TIMEOUT = "thirdAdTimeOut";
    public static final String KEY_THIRD_AD_SHOW_TIME = "7.7thirdAdShowTime";
    public static final String KEY_KILL_PROCESS_SWITCH = "killProcessSwitch";
    public static final String KEY_CALL_LIBRARY_RISK_SWITCH = "callLibraryRiskSwitch";
    public static final String KEY_TTS_SWITCH_MD5 = "TTSSwtichIMD5";
    public static final String KEY_TEST_CONFIG = "testConfig";

    static {
        // Filled once at class load with ids 0, 1 and 9, the set isPriorityTask checks.
        DEFAULT_TASK_IDS.add(TASK_ID_0);
        DEFAULT_TASK_IDS.add(TASK_ID_1);
        DEFAULT_TASK_IDS.add(TASK_ID_9);
    }

    public TaskScheduler(Context context, AlarmListener alarmListener, String source) {
        // Only the application context is kept, so the scheduler does not hold on to a
        // shorter-lived context passed in.
        appContext = context.getApplicationContext();
        lockPool = new LockPool();
        taskVersionMap = new ArrayMap<>();
        listener = alarmListener;
        this.source = source;
        enabledTasks = new ArrayList<>();
        // enabledTasks starts with task 6 only.
        enabledTasks.add(TASK_ID_6);
    }


    public static int[] getTaskIds() {
        // A new array on each call, holding 11 ids in this order.
        return new int[]{TASK_ID_0, TASK_ID_1, TASK_ID_6, TASK_ID_8, TASK_ID_9, TASK_ID_10, TASK_ID_11, TASK_ID_13,
                TASK_ID_17, TASK_ID_20, TASK_ID_21
        };
    }

    public static String buildTaskQuery() {
        int[] tasks = getTaskIds();
        StringBuilder taskBuilder = new StringBuilder();
        StringBuilder verBuilder = new StringBuilder();
        int size = tasks == null ? 0 : tasks.length;
        taskBuilder.append("tasks=");
        verBuilder.append("&versions=");
        boolean hasDefaultPlugins = false;
        // Example: the 11 ids give "tasks=0,1,6,8,9,10,11,13,17,20,21&versions=" followed by
        // eleven "0" entries. Because 17 is among them, the default plugin JSON is appended after
        // "&data=" when PluginManager returns one.
        for (int i = 0; i < size; i++) {
            if (tasks[i] == TASK_ID_17) {
                hasDefaultPlugins = true;
            }
            taskBuilder.append(tasks[i] + ",");
            verBuilder.append("0,");
        }
        JSON pluginJson = null;
        if (hasDefaultPlugins) {
            pluginJson = PluginManager.getDefaultPluginJson();
        }
        // Removes the trailing comma of each list; with no ids the result is an empty string
        // rather than bare keys.
        if (size > 0) {
            taskBuilder.deleteCharAt(taskBuilder.length() - 1);
            verBuilder.deleteCharAt(verBuilder.length() - 1);
            if (pluginJson != null) {
                return taskBuilder.toString() + verBuilder.toString() + "&data=" + pluginJson.toString();
            } else {
                return taskBuilder.toString() + verBuilder.toString();
            }
        } else {
            return "";
        }
    }

    public static Integer[] getMissingTaskIds() {
        int[] tasks = getTaskIds();
        ArrayList<Integer> missing = new ArrayList<>();
        for (int i = 0; i < tasks.length; i++) {
            String path = TaskFileStore.getInstance().getFilePath(String.valueOf(tasks[i]));
            if (!FILE.isExist(path)) {
                missing.add(tasks[i]);
            }
        }
        // Returns null instead of an empty array when every id already has a file.
        return missing.isEmpty() ? null : missing.toArray(new Integer[missing.size()]);
    }

    public static boolean isPriorityTask(int taskId) {
        // taskId is boxed to Integer, so contains compares by value.
        return DEFAULT_TASK_IDS.contains(taskId);
    }
}
