package analyticsevent;

import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import app.http.HttpRequest;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Keeps a queue's events as JSON lines in mob_analysis.sjbd under its log path and uploads them
 * to the log server (URL_LOG_BASE) under the queue's topic; the listener hears the outcome.
 */
public class EventUploader {
    public static final String LOG_FILE = "mob_analysis.sjbd";
    private final EventConfig config;

    public EventUploader(EventConfig config) {
        this.config = config;
    }

    private File logFile() {
        return new File(config.getLogPath(), LOG_FILE);
    }

    public synchronized void addEvent(AnalysisEvent event) {
        File file = logFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write((event.toJson() + "\n").getBytes("UTF-8"));
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /** Uploads the logged events as one JSON array; an empty log uploads nothing. */
    public synchronized boolean uploadLog() {
        File file = logFile();
        if (!file.exists()) {
            return false;
        }
        StringBuilder body = new StringBuilder("[");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (body.length() > 1) {
                    body.append(',');
                }
                body.append(line);
            }
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
        boolean ok = body.length() > 1 && upload(body.append(']').toString());
        if (ok) {
            file.delete();
        }
        return ok;
    }

    public boolean upload(String body) {
        boolean ok;
        try {
            Request request = new Request.Builder().url(URL.URL_LOG_BASE + "/log/upload?topic=" + config.getTopic())
                    .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
            Response response = HttpRequest.client().newCall(request).execute();
            ok = response.isSuccessful();
            response.close();
        } catch (Exception e) {
            LOG.e(e);
            ok = false;
        }
        UploadListener listener = config.getUploadListener();
        if (listener != null) {
            if (ok) {
                listener.onSuccess();
            } else {
                listener.onFailure();
            }
        }
        return ok;
    }
}
