package app.drm;

/**
 * The server time asked for by DRMHelper, or why it could not be had.
 */
public interface DrmTimeStampCallback {
    void onSuccess(String timeStamp);

    void onError(String error);
}
