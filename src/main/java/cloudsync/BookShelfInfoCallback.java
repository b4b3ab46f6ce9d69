package cloudsync;

import org.json.JSONObject;

/**
 * 云书架信息请求的结果
 */
public interface BookShelfInfoCallback {
    void onSuccess(int code, JSONObject body);

    void onFail(int code);
}
