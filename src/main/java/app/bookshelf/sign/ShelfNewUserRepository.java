/*
 * Keeps the shelf's new-user activity model in memory, tracks which task actions the user has done
 * locally, and pushes changes to registered observers as Bundles whose dataType marks them as
 * source or task data. Commands arrive as Bundles through dispatchCommand, which routes them to
 * source updates, task-group replacement, observer registration or task checks. A task check looks
 * only at the first item of the first shown group and decides from completedTasks and today's
 * reading time whether to ask the server. It schedules that request on the main-looper handler so
 * that only the latest pending one runs. Server results and claim or receive responses mutate the
 * task and gift objects they were given, persist a modified flag and rebroadcast the group.
 */
package app.bookshelf.sign;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.http.HttpRequest;
import util.StringUtil;

/**
 * 书架新用户活动数据与任务状态的仓库，数据变化通过观察者分发。
 */
public class ShelfNewUserRepository {
    /**
     * Type and action values are compared against task.type and task.taskTypeStr from the model,
     * and several of them also serve as keys in completedTasks.
     */
    public static final String TYPE_TASK = "task";
    public static final String TASK_WELFARE = "welfare";
    public static final String TASK_VIP = "vip";
    public static final String TASK_GRADUATION = "graduation";
    public static final String TASK_COMBO = "combo";
    public static final String ACTION_READ = "read";
    public static final String ACTION_ADD_BOOKSHELF = "addBookshelf";
    public static final String ACTION_BROWSE_DETAILS = "browseDetails";
    public static final String ACTION_BROWSE = "browse";
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_EDIT_USER_INFO = "editUserInfo";
    /**
     * This is the message what for delayed task fetches. scheduleTaskFetch removes pending
     * messages with this value, but Handler.post messages carry what 0 and so are not affected.
     */
    public static final int MSG_RUN = 1;
    /**
     * Key of the persisted flag that marks the activity data as changed since it was last cleared.
     */
    public static final String SP_KEY_SOURCE_MODIFIED = "ShelfNewUserRepository_source_modified";

    /**
     * These are the values of the dataType entry in observer Bundles: a whole activity model
     * versus a single task group.
     */
    public static final int DATA_TYPE_SOURCE = 1;
    public static final int DATA_TYPE_TASK = 2;

    /**
     * Source tag for updates that come from the shelf. updateSource sets no modified flag for it,
     * and reward results are broadcast with it.
     */
    public static final String SOURCE_SHELF = "DATA_SOURCE_SHELF";

    public static volatile ShelfNewUserRepository INSTANCE = null;


    /**
     * Lazily builds the shared instance with double-checked locking on the class. The volatile
     * field makes the published instance visible to other threads.
     */
    public static ShelfNewUserRepository getInstance() {
        if (INSTANCE == null) {
            synchronized (ShelfNewUserRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ShelfNewUserRepository();
                }
            }
        }
        return INSTANCE;
    }


    /**
     * Runs a Runnable carried in a MSG_RUN message on the main thread. Other message types and
     * non-Runnable payloads are ignored.
     */
    @NonNull
    public Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RUN:
                    if (msg.obj instanceof Runnable) {
                        Runnable runnable = (Runnable) msg.obj;
                        runnable.run();
                    }
                default:
                    break;
            }
            return false;
        }
    });

    @NonNull
    public ShelfObservable mObservable = new ShelfObservable();

    /**
     * Stays null until updateSource parses non-empty JSON, and is reset to null when that JSON is
     * empty or fails to parse.
     */
    @Nullable
    public DrawActivityInfo model;

    /**
     * 上报过的任务集合
     */
    @NonNull
    public HashSet<String> completedTasks = new HashSet<>();

    /**
     * Compared with PluginRely.getTodayReadingTime() to detect new reading. It is refreshed when
     * the model or a task group is parsed and after each applied task result.
     */
    public long lastReadingTime; // 上次记录的今日阅读时长

    /**
     * Each kind of request has its own slot, so a receive, a claim and a task-data fetch can each
     * have one request in flight. A second call on a busy slot is dropped, not queued.
     */
    public RequestSlot<String> mReceiveRequest = new RequestSlot<>();
    public RequestSlot<String> mClaimRequest = new RequestSlot<>();
    public RequestSlot<String> mTaskDataRequest = new RequestSlot<>();

    public ShelfNewUserRepository() {
    }

    /**
     * Replaces the group in model whose configDay matches the parsed JSON, with the last match
     * winning if several share it, then broadcasts the raw JSON as task data. Empty JSON does
     * nothing. An empty model, no match or a parse failure still broadcasts.
     */
    @MainThread
    private void updateTask(String sourceType, @Nullable String actInfoJson) {
        if (StringUtil.isEmpty(actInfoJson)) return;
        if (model != null && model.taskInfo != null && !model.taskInfo.isEmpty()) {
            try {
                DrawActivityInfo.TaskGroup taskGroup = JSON.parseObject(actInfoJson, DrawActivityInfo.TaskGroup.class);
                if (taskGroup != null) {
                    int index = -1;
                    for (int i = 0; i < model.taskInfo.size(); i++) {
                        if (model.taskInfo.get(i).configDay == taskGroup.configDay) {
                            index = i;
                        }
                    }
                    if (index > -1) {
                        model.taskInfo.set(index, taskGroup);
                    }
                    // This is reached whenever parsing succeeds, matched or not, so the
                    // reading-time baseline is reset either way.
                    lastReadingTime = PluginRely.getTodayReadingTime();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sendTaskBundle(sourceType, actInfoJson );
    }

    /**
     * Returns the first group flagged show, or null for a missing model, an empty list or no shown
     * group.
     */
    @Nullable
    public static DrawActivityInfo.TaskGroup findActiveTask(@Nullable DrawActivityInfo model) {
        if (model == null || model.taskInfo == null || model.taskInfo.isEmpty()) return null;
        for (DrawActivityInfo.TaskGroup it : model.taskInfo) {
            if (it.show) {
                return it;
            }
        }
        return null;
    }


    /**
     * Reading tasks upload reports when today's time differs from lastReadingTime, then always
     * check after 1200 ms. Bookshelf tasks upload if the action was recorded, then always check
     * after 1000 ms. Login, profile edit, detail browsing and vip tasks check at once, and only
     * when their key is in completedTasks. Any other type never checks.
     */
    public void maybeUpdateTaskState(String sourceType) {
        DrawActivityInfo.TaskGroup showingTaskGroup = findActiveTask(model);
        if (showingTaskGroup == null) return;
        if (showingTaskGroup.tasks == null || showingTaskGroup.tasks.isEmpty()) return;
        DrawActivityInfo.TaskGroup.TaskItem firstTask = showingTaskGroup.tasks.get(0);
        if (firstTask.task == null || firstTask.gift == null) return;
        // 任务已完成则不处理
        if (firstTask.task.isFinished) return;

        final DrawActivityInfo.TaskGroup.TaskItem.TaskDetail task = firstTask.task;
        final DrawActivityInfo.TaskGroup.TaskItem.GiftInfo gift = firstTask.gift;

        int checkDelay = 0;
        boolean needRequest = false;

        if (TYPE_TASK.equals(firstTask.task.type)) {
            if (ACTION_READ.equals(firstTask.task.taskTypeStr)) {
                // 阅读时长有变化时先上报
                needRequest = lastReadingTime != PluginRely.getTodayReadingTime();
                if (needRequest) {
                    // 上报阅读
                    TaskMgr.getInstance().uploadTasks();
                }
                checkDelay = 1200;
                // The earlier value only decided whether to upload; the check is scheduled
                // regardless.
                needRequest = true;
            } else if (ACTION_LOGIN.equals(firstTask.task.taskTypeStr)) {
                needRequest = completedTasks.contains(ACTION_LOGIN);
            } else if (ACTION_EDIT_USER_INFO.equals(firstTask.task.taskTypeStr)) {
                needRequest = completedTasks.contains(ACTION_EDIT_USER_INFO);
            } else if (ACTION_BROWSE_DETAILS.equals(firstTask.task.taskTypeStr)) {
                needRequest = completedTasks.contains(ACTION_BROWSE_DETAILS);
            }  else if (ACTION_ADD_BOOKSHELF.equals(firstTask.task.taskTypeStr)) {
                needRequest = completedTasks.contains(ACTION_ADD_BOOKSHELF);
                if (needRequest) {
                    // 上报addBookshelf任务
                    TaskMgr.getInstance().uploadTasks();
                }
                checkDelay = 1000;
                // As with reading, the check always follows, whether or not the action was
                // recorded.
                needRequest = true;
            }
        } else if (TASK_VIP.equals(firstTask.task.type)) {
            needRequest = completedTasks.contains(TASK_VIP);
        }

        if (needRequest) {
            // Only reading tasks are allowed one retry when the server's progress has not moved
            // yet.
            scheduleTaskFetch(sourceType, showingTaskGroup, task, gift, ACTION_READ.equals(task.taskTypeStr), checkDelay);
        }
    }

    /**
     * @param delay  延时的毫秒数
     */
    private void scheduleTaskFetch(final String sourceType, @NonNull final DrawActivityInfo.TaskGroup group,
                                   @NonNull final DrawActivityInfo.TaskGroup.TaskItem.TaskDetail task,
                                   @NonNull final DrawActivityInfo.TaskGroup.TaskItem.GiftInfo gift,
                                   final boolean reRequestIfNeed, long delay) {
        // 延时请求任务数据，只保留最新的一次
        Message delayMsg = mHandler.obtainMessage(MSG_RUN);
        delayMsg.obj = new Runnable() {
            @Override
            public void run() {
                requestTaskData(sourceType, group, task, gift, reRequestIfNeed);
            }
        };
        // remove老的
        mHandler.removeMessages(MSG_RUN);
        // Removing pending messages first collapses a burst of checks into one fetch using the
        // last arguments given. For example, checks at t=0 and t=500, each with a 1200 ms delay,
        // yield a single fetch near t=1700.
        mHandler.sendMessageDelayed(delayMsg, delay);
    }

    /**
     * Builds the query from the user name, task id, group day and isNewUc flag, and fetches it
     * through the task-data slot. A fetch that fires while another is still loading is dropped.
     */
    private void requestTaskData(final String sourceType,
                                 @NonNull final DrawActivityInfo.TaskGroup group,
                                 @NonNull final DrawActivityInfo.TaskGroup.TaskItem.TaskDetail task,
                                 @NonNull final DrawActivityInfo.TaskGroup.TaskItem.GiftInfo gift,
                                 final boolean reRequestIfNeed) {
        StringBuilder url = new StringBuilder(PluginRely.URL_BASE_PHP)
                .append("/zyam/app/app.php?ca=Activity_NewUser.TaskData")
                .append("&usr=").append(PluginRely.getUserName())
                .append("&taskId=").append(task.id)
                .append("&day=").append(group.configDay)
                .append("&isNewUc=").append(StringUtil.valueOf(task.isNewUc));

        fetchJson(mTaskDataRequest, url.toString(), new HttpCallback() {
            @Override
            public void onSuccess(@NonNull String jsonBody, @Nullable String message) {
                // status: 1可领取，2已领取
                try {
                    // Applied status values: 0 means unfinished with nothing claimable, 1 means
                    // finished and claimable, 2 means finished and already claimed. Progress
                    // overwrites task.current.
                    TaskCheckResult result = JSON.parseObject(jsonBody, TaskCheckResult.class);
                    if (result != null) {
                        // 判断是否需要重新请求
                        boolean reRequest = reRequestIfNeed
                                // 任务未完成
                                && !task.isFinished
                                // 本地缓存的进度和后台拿到的一致表明后台未刷新
                                && task.current == result.progress;

                        // The retry runs after 1500 ms with retrying disabled, so the second
                        // answer is applied even if progress is still unchanged. For example, a
                        // local current of 3 and a server progress of 3 on an unfinished reading
                        // task cause exactly one more fetch.
                        if (reRequest) {
                            scheduleTaskFetch(sourceType, group, task, gift, false, 1500);
                        } else {
                            // 进度
                            task.current = result.progress;

                            // 任务是否完成
                            task.isFinished = result.status > 0;
                            // 是否已领取
                            task.giftHasDraw = result.status == 2;

                            // 是否可领取
                            gift.canDrawed = result.status == 1;
                            gift.isRewarded = result.status == 2;
                            gift.fetchUrl = result.fetchUrl;

                            if (gift.canDrawed) {
                                if (TYPE_TASK.equals(task.type)) {
                                    // 任务的主按钮文案在可领取时需要改为“免费领取”
                                    gift.buttonText = "免费领取";
                                }
                            }

                            // Applying a result marks the data modified, resets the reading
                            // baseline and clears every recorded action, so later checks need
                            // fresh actions. The group is then broadcast as task data.
                            saveSourceModified(true);
                            // 完成任务刷新后重置时长记录
                            lastReadingTime = PluginRely.getTodayReadingTime();
                            completedTasks.clear();
                            String actInfoJson = JSON.toJSONString(group);
                            sendTaskBundle(sourceType, actInfoJson );
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(@Nullable String message) {
            }
        });
    }


    /**
     * Moves the combo deadline, in seconds, forward by periodCount days. A deadline still ahead of
     * the server-or-phone time is extended, so 2 periods add 172800 s. Otherwise it becomes the
     * start of tomorrow plus periodCount days, so 2 periods give the start of the day three days
     * from today. With no model or a periodCount of 0 or less nothing changes, and a missing
     * comboInfo is created first.
     */
    private void maybeUpdateComboTime(int periodCount) {
        if (model != null) {
            if (periodCount <= 0) return;
            if (model.comboInfo == null) {
                model.comboInfo = new DrawActivityInfo.ComboInfo();
            }
            if (model.comboInfo.timestamp > Util.getServerTimeOrPhoneTime()) {
                model.comboInfo.timestamp += TimeUnit.DAYS.toSeconds(periodCount);
            } else {
                final long dayBeginTimeStamp = DATE.getDayBegin(System.currentTimeMillis());
                model.comboInfo.timestamp = (dayBeginTimeStamp - System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1) + TimeUnit.DAYS.toMillis(periodCount) + System.currentTimeMillis()) / 1000;
            }
        }
    }

    /**
     * Null is ignored, and a repeated action collapses into one entry in the set.
     */
    public void recordCompletedTask(@Nullable String taskType) {
        // 记录本地已完成、待检查状态的任务
        if (taskType != null) {
            completedTasks.add(taskType);
        }
    }

    /**
     * The new observer gets the current model at once as a source Bundle marked isInitialSticky
     * with the shelf source tag. Only that observer receives it.
     */
    public void addObserver(@NonNull Observer observer) {
        mObservable.addObserver(observer);
        // 已有数据时立即补发给新的观察者
        if (model != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isInitialSticky", true);
            bundle.putInt("dataType", DATA_TYPE_SOURCE);
            bundle.putString("sourceType", SOURCE_SHELF);
            bundle.putString("json", JSON.toJSONString(model));
            observer.update(mObservable, bundle);
        }
    }


    public void removeAllObservers() {
        mObservable.deleteObservers();
    }

    /**
     * Posting to the main thread keeps model writes there. Empty JSON and JSON that fails to parse
     * both clear the model, and observers still receive the raw string either way.
     */
    public void updateSource(final String sourceType, @Nullable final String modelJson) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (StringUtil.isEmpty(modelJson)) {
                    model = null;
                } else {
                    try {
                        model = JSON.parseObject(modelJson, DrawActivityInfo.class);
                        lastReadingTime = PluginRely.getTodayReadingTime();
                    } catch (Exception e) {
                        model = null;
                    }
                }
                // 非书架来源的数据更新时标记为已修改
                if (!SOURCE_SHELF.equals(sourceType)) {
                    saveSourceModified(true);
                }
                sendSourceBundle(sourceType, modelJson);
            }
        });
    }

    /**
     * 清除掉未读取的标记。
     */
    public void clearSourceModified() {
        saveSourceModified(false);
    }


    public boolean isSourceModified() {
        return readSourceModified();
    }

    /**
     * Task Bundles carry the combo deadline only when the model holds a positive one, so receivers
     * must treat timestamp as optional.
     */
    private void sendTaskBundle(String sourceType, @NonNull String actInfoJson) {
        Bundle taskBundle = new Bundle();
        taskBundle.putInt("dataType", DATA_TYPE_TASK);
        taskBundle.putString("sourceType", sourceType);
        taskBundle.putString("json", actInfoJson);

        if (model != null && model.comboInfo != null && model.comboInfo.timestamp > 0) {
            taskBundle.putLong("timestamp", model.comboInfo.timestamp);
        }
        mObservable.notifyObservers(taskBundle);
    }

    private void sendSourceBundle(String sourceType, @Nullable String modelJson) {
        Bundle sourceBundle = new Bundle();
        sourceBundle.putInt("dataType", DATA_TYPE_SOURCE);
        sourceBundle.putString("sourceType", sourceType);
        sourceBundle.putString("json", modelJson);
        mObservable.notifyObservers(sourceBundle);
    }

    /**
     * The flag is stored through SPHelperTemp, and readSourceModified reads it back as false when
     * it was never written.
     */
    private void saveSourceModified(boolean modified) {
        SPHelperTemp.getInstance().setBoolean(SP_KEY_SOURCE_MODIFIED, modified);
    }

    private boolean readSourceModified() {
        return SPHelperTemp.getInstance().getBoolean(SP_KEY_SOURCE_MODIFIED, false);
    }

    @Nullable
    public DrawActivityInfo getModel() {
        return model;
    }

    public void removeObserver(@NonNull Observer observer) {
        mObservable.deleteObserver(observer);
    }


    /**
     * java.util.Observable ignores notifyObservers unless its changed flag is set, so each call
     * sets the flag first. The base call clears it again after notifying.
     */
    public static class ShelfObservable extends Observable {

        @Override
        public void notifyObservers(Object data) {
            setChanged();
            super.notifyObservers(data);
        }
    }

    /**
     * Routes a command by its type string, and sourceType defaults to empty. Add and remove need a
     * non-null observer, and unknown types are ignored.
     */
    public void dispatchCommand(@NonNull Bundle bundle, @Nullable Observer observer) {
        String type = bundle.getString("type", "");
        String sourceType = bundle.getString("sourceType", "");
        switch (type) {
            case "updateSource":
                updateSource(sourceType, bundle.getString("modelJson"));
                break;
            case "addObserver":
                if (observer != null) {
                    addObserver(observer);
                }
                break;
            case "removeObserver":
                if (observer != null) {
                    removeObserver(observer);
                }
                break;
            case "maybeUpdateTaskState":
                // 检查任务状态
                maybeUpdateTaskState(sourceType);
                break;
            case "maybeUpdateComboTime":
                maybeUpdateComboTime( bundle.getInt("periodCount", 0));
                break;
            case "needCheckTodayTaskStatus":
                // 需要检查今日任务的状态
                recordCompletedTask(bundle.getString("taskType"));
                break;
            case "updateTask":
                updateTask(sourceType, bundle.getString("actInfoJson"));
                break;
            default:
        }
    }


    /**
     * 因需要快速重复请求而用此数据对象记录正在请求，避免重复请求和重写结果。
     */
    public static class RequestSlot<T> {
        public T value;
        /**
         * fetchJson sets this before sending the request and clears it once the listener handles
         * any event.
         */
        public boolean loading = false;
    }

    public interface HttpCallback {
        void onSuccess(@NonNull String jsonBody, @Nullable String message);

        void onFail(@Nullable String message);
    }

    /**
     * 拉取json数据，可处理重复请求的问题
     *
     * @param slot     避免快速触发多次请求，限制接口请求
     * @param callback 请求结果回调，在主线程执行
     */
    private void fetchJson(final RequestSlot slot, String url, final HttpCallback callback) {
        // A busy slot makes the call a no-op, and neither callback is invoked.
        if (slot.loading) return;
        slot.loading = true;
        // 访问
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object response, Object... objects) {
                switch (event) {
                    // Events -1 and 0 report failure with a fixed network message.
                    case -1:
                    case 0:
                        if (callback != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFail("网络不佳，稍后重试！");
                                }
                            });
                        }
                        break;
                    case 5:
                        try {
                            JSONObject jsonObject = new JSONObject((String) response);
                            // A missing code reads as -1 and counts as failure. A missing body
                            // reads as empty, so onSuccess may receive an empty string.
                            final int code = jsonObject.optInt("code", -1);
                            final String msg = jsonObject.optString("msg");
                            final String data = jsonObject.optString("body", "");
                            if (callback != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (code == 0) {
                                            callback.onSuccess(data, msg);
                                        } else {
                                            callback.onFail(msg);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A response that cannot be parsed as JSON becomes a failure callback
                            // on the main thread.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onFail("解析错误");
                                    }
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
                // The slot is cleared for every event, unhandled ones included, before the posted
                // callback has run.
                slot.loading = false;
            }

        };
        // 通过http插件请求网络
        PluginRely.getUrlString(HttpRequest.CachePolicy.NET_ONLY.getValue(), url, listener, null);
    }

    /**
     * Requests the server-supplied fetchUrl with common parameters. On success the gift shows as
     * usable and rewarded, the data is marked modified and the group is broadcast with the shelf
     * source. A failure only toasts a non-empty message.
     */
    public void receiveReward(@NonNull final DrawActivityInfo.TaskGroup group, @NonNull final DrawActivityInfo.TaskGroup.TaskItem.TaskDetail task,
                              @NonNull final DrawActivityInfo.TaskGroup.TaskItem.GiftInfo gift) {
        fetchJson(mReceiveRequest, PluginRely.appendURLParam(gift.fetchUrl), new HttpCallback() {
            @Override
            public void onSuccess(@NonNull String jsonData, @Nullable String message) {
                // 领取成功，更新按钮状态
                gift.buttonText = "去使用";
                gift.canDrawed = false;
                gift.isRewarded = true;
                saveSourceModified(true);
                PluginRely.showToast(StringUtil.isEmpty(message) ? "领取成功" : message);
                sendTaskBundle(SOURCE_SHELF, JSON.toJSONString(group) );
            }

            @Override
            public void onFail(@Nullable String message) {
                if (!StringUtil.isEmpty(message)) {
                    PluginRely.showToast(message);
                }
            }
        });
    }

    /**
     * Unlike receiveReward, this appends the user, task id and signing parameters to fetchUrl. On
     * success it also pushes the combo deadline forward by the gift's periodCount before
     * broadcasting.
     */
    public void claimTask(@NonNull final DrawActivityInfo.TaskGroup group, @NonNull final DrawActivityInfo.TaskGroup.TaskItem.TaskDetail task,
                          @NonNull final DrawActivityInfo.TaskGroup.TaskItem.GiftInfo gift) {
        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        params.put("taskId", StringUtil.valueOf(task.id));
        PluginRely.addSignParam(params);

        String url = PluginRely.appendURLParam(gift.fetchUrl + "&" + Util.getUrledParamStr(params));
        fetchJson(mClaimRequest, url, new HttpCallback() {
            @Override
            public void onSuccess(@NonNull String jsonData, @Nullable String message) {
                gift.canDrawed = false;
                gift.isRewarded = true;
                gift.buttonText = "已领取";
                saveSourceModified(true);
                // 更新combo时间
                maybeUpdateComboTime(gift.periodCount);
                PluginRely.showToast("恭喜你领取成功");
                sendTaskBundle(SOURCE_SHELF, JSON.toJSONString(group) );
            }

            @Override
            public void onFail(@Nullable String message) {
                if (!StringUtil.isEmpty(message)) {
                    PluginRely.showToast(message);
                }
            }
        });
    }

    /**
     * If the shown group's first unfinished task is the add-to-shelf one, records that action and
     * queues and uploads a feature task, so a later maybeUpdateTaskState schedules its status
     * check.
     */
    public void checkBookshelfTask() {
        DrawActivityInfo.TaskGroup showingTaskGroup = findActiveTask(model);
        if (showingTaskGroup == null) return;
        if (showingTaskGroup.tasks == null || showingTaskGroup.tasks.isEmpty()) return;
        DrawActivityInfo.TaskGroup.TaskItem firstTask = showingTaskGroup.tasks.get(0);
        if (firstTask.task == null || firstTask.gift == null) return;
        // 任务已完成则不处理
        if (firstTask.task.isFinished) return;


        if (ACTION_ADD_BOOKSHELF.equals(firstTask.task.taskTypeStr)) {
            completedTasks.add(ACTION_ADD_BOOKSHELF);
            // 上报addBookshelf任务
            TaskMgr.getInstance().addFeatureTask(25);
            TaskMgr.getInstance().uploadTasks();
        }
    }

}
