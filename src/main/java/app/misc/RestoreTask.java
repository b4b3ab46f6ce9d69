package app.misc;

import com.torbedor.iReader.read.Config.ConfigMgr;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

/**
 * Downloads a settings backup (url) into the zip path (resume 0: afresh, else after what a
 * partial zip holds); with apply, its settings are then put in place. The listener hears how it
 * ended.
 */
public class RestoreTask {
    public String url;
    public String zipPath;
    public int resume;
    public boolean apply;
    public BackupListener listener;

    public void init(String url, String zipPath, int resume, boolean apply) {
        this.url = url;
        this.zipPath = zipPath;
        this.resume = resume;
        this.apply = apply;
    }

    public void setListener(BackupListener listener) {
        this.listener = listener;
    }

    public void start() {
        HttpRequest request = new HttpRequest();
        request.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int state, Object result) {
                if (state == 7 && (!apply || ConfigMgr.getInstance().restoreFromZipFile(zipPath))) {
                    listener.onSuccess(BackupType.RESTORE);
                } else if (state == 7 || state == HttpEvent.EVENT_ERROR) {
                    listener.onError(BackupType.RESTORE);
                }
            }
        });
        if (resume == 0) {
            request.getUrlFile(url, zipPath);
        } else {
            request.downloadFile(url, zipPath);
        }
    }
}
