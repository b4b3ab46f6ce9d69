package cloudsync;

import org.json.JSONObject;

/**
 * 云书架书籍列表请求（拉取/上传）的结果
 */
public interface BookShelfListCallback {
    void onSuccess(int code, JSONObject body);

    void onFail(int code, String msg);
}
