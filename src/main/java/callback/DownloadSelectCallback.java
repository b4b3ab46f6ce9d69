package callback;

/**
 * 流量下同步弹窗的选择：1 继续，2 仅WiFi
 */
public interface DownloadSelectCallback {
    void onSelect(int which);
}
