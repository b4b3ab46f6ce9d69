package app.playback;

import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSDownloadBean;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.plugin.PluginUtil;

import download.DownloadInfo2;

/**
 * The download of the reading-aloud plugin's package (a FileDownloadManager task saved where the
 * plugin installer looks for it) and how it stands.
 */
public class TtsDownloadHelper {
    private static final TtsDownloadHelper sInstance = new TtsDownloadHelper();

    /** The plugin whose package is being fetched. */
    public static class Plugin {
        public final String plugName;

        Plugin(String plugName) {
            this.plugName = plugName;
        }
    }

    public static TtsDownloadHelper getInstance() {
        return sInstance;
    }

    private static String savePath() {
        return PluginUtil.getZipPath("plugin_tts");
    }

    /** The plugin while its package has a download task; null otherwise. */
    public Plugin getCurrentPlugin() {
        return FileDownloadManager.getInstance().getProperty(savePath()) == null ? null : new Plugin("plugin_tts");
    }

    /** The task's state as the plugin manager shows it; null for another file's task. */
    public TTSDownloadBean getDownloadBean(DownloadInfo2 info) {
        if (info == null || !savePath().equals(info.fileInfo.savePath)) {
            return null;
        }
        TTSDownloadBean bean = new TTSDownloadBean();
        switch (info.fileInfo.status) {
            case 3:
                bean.setStatus(-1);
                break;
            case 4:
                bean.setStatus(7);
                break;
            default:
                bean.setStatus(1);
        }
        long total = info.fileInfo.totalSize;
        bean.setProgress(total > 0 ? (int) (info.fileInfo.downloadedSize * 100 / total) : 0);
        return bean;
    }

    /** Stops the download; what arrived is kept, so it resumes. */
    public void cancel() {
        FileDownloadManager.getInstance().cancel(savePath(), false);
    }

    /** Stops the download and drops what arrived, so the next one starts over. */
    public void reset() {
        FileDownloadManager.getInstance().cancel(savePath(), true);
    }
}
