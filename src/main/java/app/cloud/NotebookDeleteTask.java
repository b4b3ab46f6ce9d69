/*
 * Deletes one notebook on the cloud by posting notepadId to URL_CLOUD_NOTEBOOK_DEL. The result
 * goes through NotebookDeleteCallback.onResult: 0 for an empty id or an HTTP error, and 5 for a
 * string response. The notebook id comes back in the callback's mBookIds slot, together with tag.
 */
package app.cloud;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

public class NotebookDeleteTask {

    public String notepadId;
    public String tag;
    public NotebookDeleteCallback listener;
    public HttpRequest request;

    public NotebookDeleteTask(String notepadId, String tag) {
        this.notepadId = notepadId;
        this.tag = tag;
    }

    /**
     * Cancels and forgets the pending request; a null request is skipped.
     */
    public void cancel() {
        if (request != null) {
            request.cancel();
        }
        request = null;
    }

    public interface NotebookDeleteCallback {
        void onResult(int resultcode, String mBookIds, String tag);
    }

    public void delete(NotebookDeleteCallback listener) {
        this.listener = listener;
        // TextUtils.isEmpty treats null and "" alike. Both skip the network and call back with 0
        // synchronously.
        boolean dontRequest = TextUtils.isEmpty(notepadId);
        if (dontRequest) {
            if (this.listener != null) {
                this.listener.onResult(0, notepadId, tag);
            }
            return;
        }
        request = new HttpRequest();
        request.setListener(new HttpEventListener() {

            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object param) {
                switch (eventType) {
                    case HttpEvent.EVENT_ERROR :
                        // Fields are read through the static getters at event time. A later
                        // delete() call with a new listener therefore also receives this request's
                        // result.
                        if (getListener(NotebookDeleteTask.this) != null) {
                            getListener(NotebookDeleteTask.this).onResult(0, getNotepadId(NotebookDeleteTask.this), getTag(NotebookDeleteTask.this));
                        }
                        break;
                    case HttpEvent.EVENT_STRING :
                        if (getListener(NotebookDeleteTask.this) != null) {
                            getListener(NotebookDeleteTask.this).onResult(5, getNotepadId(NotebookDeleteTask.this), getTag(NotebookDeleteTask.this));
                        }
                        break;
                    default :
                        break;
                }
            }
        });
        // The body is notepadId=<id>, for example notepadId=42, sent as UTF-8 bytes. A failure
        // while posting is logged, and no callback follows.
        StringBuilder readerParam = new StringBuilder();
        readerParam.append("notepadId=").append(notepadId);
        try {
            String url = URL.appendURLParam(URL.URL_CLOUD_NOTEBOOK_DEL);
            String requestJson = readerParam.toString();
            byte[] bytes = requestJson.getBytes("UTF-8");
            request.post(url, bytes);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public static NotebookDeleteCallback getListener(NotebookDeleteTask obj) {
        return obj.listener;
    }

    public static String getNotepadId(NotebookDeleteTask obj) {
        return obj.notepadId;
    }

    public static String getTag(NotebookDeleteTask obj) {
        return obj.tag;
    }
}
