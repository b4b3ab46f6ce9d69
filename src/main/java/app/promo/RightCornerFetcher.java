/*
 * Loads the read-task and activity data for a book, and claims a task reward. The task and
 * activity URL builders add the user name, the book id and a "local" or "store" type, then sign
 * them and add the shared parameters. loadRightCorner and loadAct parse a code-0 response into
 * their bean and report through a listener. drawReward takes an unsigned task id URL and reports
 * success or the server's message. Only loadAct uses the stored listener field; the other two
 * loaders take their listener as a parameter.
 */
package app.promo;

import android.text.TextUtils;

import bean.ActResult;
import bean.ReadTaskBean;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.util.JsonUtil;
import account.login.AccountRequest;

public class RightCornerFetcher {
    public static final String TAG = "RightCornerFetcher";

    /**
     * The callback loadAct uses, through the listener field.
     */
    public interface ActListener {
        void onActLoaded(ActResult act);

        void onLoadFail();
    }

    /**
     * Result of drawReward. onLoadFail gets the server's "msg" when the server returns a non-zero
     * code, and an empty string for a network error or unparsable text.
     */
    public interface TaskRewardListener {
        void onLoadSuccess();

        void onLoadFail(String msg);
    }

    /**
     * May be null, as the no-argument constructor leaves it; loadAct then runs but reports
     * nothing.
     */
    public ActListener listener;

    public RightCornerFetcher() {}

    public RightCornerFetcher(ActListener listener) {
        this.listener = listener;
    }

    public static final String ACT_URL = URL.URL_BASE_PHP + "/welfare/read_ad/act?";
    public static final String TASK_URL = URL.URL_BASE_PHP + "/welfare/read_ad/task?";

    /**
     * Ends in "taskId=", so drawReward appends the task id as given.
     */
    public static final String DRAW_URL = URL.URL_BASE_PHP + "/zyuc/task/drawreward?taskId=";

    /**
     * The type comes from Util.isLocalBookByBookId, e.g. a book id it reports as local gives
     * type=local and any other gives type=store. All three parameters go in before signParams so
     * the signature covers them.
     */
    private String buildTaskUrl(String bookId) {
        StringBuilder buf = new StringBuilder(TASK_URL);
        Map<String, String> params = new HashMap<>();
        params.put("usr", Account.getInstance().getUserName());
        params.put("bid", bookId);
        String type = Util.isLocalBookByBookId(bookId) ? "local" : "store";
        params.put("type", type);
        AccountRequest.signParams(params);
        String originParam = Util.getUrledParamStr(params);
        return URL.appendURLParam(buf.toString() + originParam);

    }

    /**
     * Same as buildTaskUrl, but on the activity endpoint.
     */
    private String buildActUrl(String bookId) {
        StringBuilder buf = new StringBuilder(ACT_URL);
        Map<String, String> params = new HashMap<>();
        params.put("usr", Account.getInstance().getUserName());
        params.put("bid", bookId);
        String type = Util.isLocalBookByBookId(bookId) ? "local" : "store";
        params.put("type", type);
        AccountRequest.signParams(params);
        String originParam = Util.getUrledParamStr(params);
        return URL.appendURLParam(buf.toString() + originParam);

    }

    /**
     * Returns null for empty text or any parse error; the caller treats null as failure.
     */
    private ReadTaskBean parseRightCornerJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        ReadTaskBean body = null;
        try {
            body = JsonUtil.parseObject(json, ReadTaskBean.class);
        } catch (Throwable e) {
            LOG.e(e);
        }
        return body;
    }

    private ActResult parseActJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        ActResult body = null;
        try {
            body = JsonUtil.parseObject(json, ActResult.class);
        } catch (Throwable e) {
            LOG.e(e);
        }
        return body;
    }


    /**
     * The listener parameter shadows the field, so this method reports only to the listener passed
     * in.
     */
    public void loadRightCorner(String bookId, final RightCornerListener listener) {
        HttpRequest request = new HttpRequest();
        request.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int msgId, Object msgObj) {
                switch (msgId) {
                    // 请求失败
                    case HttpEvent.EVENT_ERROR:
                        if (listener != null) {
                            listener.onLoadFail();
                        }
                        break;
                    // 请求完成
                    case HttpEvent.EVENT_STRING:
                        String json = (String) msgObj;
                        LOG.D(TAG, json);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int code = jsonObject.optInt("code", -1);
                            if (code == 0) {
                                ReadTaskBean body = parseRightCornerJson(json);
                                if (listener != null) {
                                    // A parsed bean whose data is null still counts as a failed
                                    // load.
                                    if (body != null && body.data != null) {
                                        listener.onTaskLoaded(body);
                                    } else {
                                        listener.onLoadFail();
                                    }
                                }
                            } else {
                                if (listener != null) {
                                    listener.onLoadFail();
                                }
                            }
                        } catch (Exception e) {
                            if (listener != null) {
                                listener.onLoadFail();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        String url = buildTaskUrl(bookId);
        LOG.D(TAG, "请求url=\n " + url);
        request.getUrlString(url, 2, 1);
    }

    /**
     * Reports to the listener field; results are lost if it is null.
     */
    public void loadAct(String bookId) {
        HttpRequest request = new HttpRequest();
        request.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int msgId, Object msgObj) {
                switch (msgId) {
                    // 请求失败
                    case HttpEvent.EVENT_ERROR:
                        if (listener != null) {
                            listener.onLoadFail();
                        }
                        break;
                    // 请求完成
                    case HttpEvent.EVENT_STRING:
                        String json = (String) msgObj;
                        LOG.D(TAG, json);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int code = jsonObject.optInt("code", -1);
                            if (code == 0) {
                                ActResult body = parseActJson(json);
                                if (listener != null) {
                                    if (body != null && body.data != null) {
                                        listener.onActLoaded(body);
                                    } else {
                                        listener.onLoadFail();
                                    }
                                }
                            } else {
                                if (listener != null) {
                                    listener.onLoadFail();
                                }
                            }
                        } catch (Exception e) {
                            // Unlike loadRightCorner, a failure here is logged with the tag and
                            // the stack trace before onLoadFail.
                            LOG.E(TAG, "error " + e.getMessage());
                            LOG.e(e);
                            if (listener != null) {
                                listener.onLoadFail();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        String url = buildActUrl(bookId);
        LOG.D(TAG, "请求url=\n " + url);
        request.getUrlString(url, 2, 1);
    }

    /**
     * Succeeds on code 0 alone; no response body is parsed or delivered.
     */
    public void drawReward(String taskId, final TaskRewardListener listener) {
        HttpRequest request = new HttpRequest();
        request.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int msgId, Object msgObj) {
                switch (msgId) {
                    // 请求失败
                    case HttpEvent.EVENT_ERROR:
                        if (listener != null) {
                            listener.onLoadFail("");
                        }
                        break;
                    // 请求完成
                    case HttpEvent.EVENT_STRING:
                        String json = (String) msgObj;
                        LOG.D(TAG, json);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int code = jsonObject.optInt("code", -1);
                            // Read before the code check, so onLoadFail(msg) gets "" when the
                            // server omits "msg".
                            String msg = jsonObject.optString("msg", "");
                            if (code == 0) {
                                if (listener != null) {
                                    listener.onLoadSuccess();
                                }
                            } else {
                                if (listener != null) {
                                    listener.onLoadFail(msg);
                                }
                            }
                        } catch (Exception e) {
                            if (listener != null) {
                                listener.onLoadFail("");
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // No signParams step as in the other builders; appendURLParamNoSign adds the shared
        // parameters to the raw task id URL.
        String url = URL.appendURLParamNoSign(DRAW_URL + taskId);
        request.getUrlString(url, 2, 1);
    }

    /**
     * The callback loadRightCorner uses, with the parsed ReadTaskBean on success.
     */
    public interface RightCornerListener {
        void onTaskLoaded(ReadTaskBean task);
        void onLoadFail();
    }
}
