package callback;

/**
 * 章节付费/下载的一步做完
 */
public interface DoneCallback {
    void onDone();
}
