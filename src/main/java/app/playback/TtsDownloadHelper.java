package app.playback;

import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSDownloadBean;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.plugin.PluginUtil;

import download.DownloadInfo2;
import plugin.install.PluginInstaller;

/**
 * The download of the reading-aloud plugin's package (a FileDownloadManager task saved where the
 * plugin installer looks for it), how it stands, and its install once it has arrived.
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

    /**
     * The task's state as the plugin manager shows it; null for another file's task. A package
     * that has arrived ends its task and is installed here: 6 when it installed, -1 when not.
     */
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
                FileDownloadManager.getInstance().cancel(savePath(), false);
                bean.setStatus(new PluginInstaller("plugin_tts").install() ? 6 : -1);
                break;
            default:
                bean.setStatus(1);
        }
        long total = info.fileInfo.totalSize;
        bean.setProgress(total > 0 ? (int) (info.fileInfo.downloadedSize * 100 / total) : 0);
        return bean;
    }

    /** Stops the download and ends its task. */
    public void cancel() {
        FileDownloadManager.getInstance().cancel(savePath(), false);
    }

    /** Drops what arrived and fetches the package anew from the server. */
    public void reset() {
        FileDownloadManager.getInstance().cancel(savePath(), true);
        FileDownloadManager.getInstance().add(new DownloadInfo2(0, savePath(),
                URL.appendURLParam(URL.URL_BASE_PHP + "/plugin/package?id=plugin_tts"), "", "plugin_tts", "", 0.0, "plugin_tts", false));
        FileDownloadManager.getInstance().start(savePath());
    }
}
