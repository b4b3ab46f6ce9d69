package callback;

/**
 * 云书架拉取完成
 */
public interface SyncCallback {
    void onComplete();
}
