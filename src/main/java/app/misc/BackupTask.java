package app.misc;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

/**
 * Uploads a settings zip to the backup service under a name (overwrite replaces an older backup
 * of that name); the listener hears whether the service took it (answer code 0).
 */
public class BackupTask {
    public String zipPath;
    public String service;
    public String name;
    public boolean overwrite;
    public BackupListener listener;

    public void init(String zipPath, String service, String name, boolean overwrite) {
        this.zipPath = zipPath;
        this.service = service;
        this.name = name;
        this.overwrite = overwrite;
    }

    public void setListener(BackupListener listener) {
        this.listener = listener;
    }

    public void start() {
        byte[] data = FILE.readBytes(zipPath);
        if (data == null) {
            listener.onError(BackupType.BACKUP);
            return;
        }
        HttpRequest request = new HttpRequest();
        request.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int state, Object result) {
                if (state == HttpEvent.EVENT_STRING && isOk((String) result)) {
                    listener.onSuccess(BackupType.BACKUP);
                } else if (state == HttpEvent.EVENT_ERROR || state == HttpEvent.EVENT_STRING) {
                    listener.onError(BackupType.BACKUP);
                }
            }
        });
        request.post(URL.URL_BACKUP_UPLOAD + "?service=" + Util.urlEncode(service) + "&name=" + Util.urlEncode(name)
                + "&overwrite=" + (overwrite ? 1 : 0), data);
    }

    private static boolean isOk(String answer) {
        try {
            return new JSONObject(answer).getInt("code") == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
