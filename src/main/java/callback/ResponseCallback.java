package callback;

/**
 * 请求结果
 */
public interface ResponseCallback {
    void onSuccess(String result);

    void onFail(String msg);
}
