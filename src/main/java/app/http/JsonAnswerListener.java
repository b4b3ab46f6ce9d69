package app.http;

import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/** Hears a server's JSON answer ({"code", "body", ...}); no answer, or one that is no JSON, is dropped. */
public abstract class JsonAnswerListener implements HttpEventListener {
    @Override
    public void onHttpEvent(HttpEvent event, int what, Object result) {
        if (what != HttpEvent.EVENT_STRING || result == null) {
            return;
        }
        try {
            onAnswer(new JSONObject(result.toString()));
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    protected abstract void onAnswer(JSONObject json) throws Exception;
}
