/*
 * Collects analytics events for one topic into a log directory in app storage and hands them to
 * the BEvent queue for upload. The constructor picks the directory, falling back from the external
 * files dir to the cache dir, then builds an EventConfig whose upload listener deletes the whole
 * directory after a successful upload. postCachedEvents reads the cached log file back, joins its
 * lines inside brackets and posts them as one message, while postEvent and submitEvent send single
 * events.
 */
package analytics;

import android.text.TextUtils;

import analyticsconst.AnalysisTopics;
import analyticsevent.AnalysisConfig;
import analyticsevent.AnalysisEvent;
import app.http.DecodingInputStream;
import analyticsevent.EventMessage;
import analyticsevent.EventUploader;
import analyticsevent.UploadListener;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

public class AnalysisUploader {

    /**
     * Set once by the constructor; it stays null when neither storage directory can be resolved,
     * and then no config or uploader is built.
     */
    public String logDir;
    public EventConfig eventConfig;
    public EventUploader uploader;

    public AnalysisUploader() {
        try {
            // getExternalFilesDir returns null when shared storage is unavailable, so null is
            // turned into an exception to reach the same cache-dir fallback as a thrown error.
            File externalDir = BEvent.getAppContext().getExternalFilesDir(".analysis");
            if (externalDir == null) {
                throw new IllegalStateException("external files dir unavailable");
            }
            logDir = externalDir + File.separator + ".mob_analysis_uc_event";
        } catch (Throwable e) {
            LOG.e("getExternalCacheDir fail", e);
            try {
                logDir = BEvent.getAppContext().getCacheDir() + File.separator + ".mob_analysis_uc_event";
            } catch (Exception ex) {
                LOG.e("getCacheDir fail", ex);
                // Returning here skips initUploader, so eventConfig and uploader stay null.
                return;
            }
        }
        FILE.createDir(logDir);
        initUploader();
    }

    private void initUploader() {
        eventConfig = new EventConfig.Builder()
                .setLogPath(logDir)
                .setCacheSize(0)
                .setDelayTime(0L)
                .setScene(4)
                .setTopic(AnalysisTopics.USER_CENTER_TOPIC)
                .setUploadListener(new UploadListener() {
                    @Override
                    public boolean onSuccess() {
                        // After a successful upload the whole log directory is removed, cache file
                        // included, so postCachedEvents then finds nothing to resend.
                        FILE.deleteDirectory(new File(logDir));
                        return true;
                    }

                    @Override
                    public boolean onFailure() {
                        // Returning false leaves the directory and its cached file in place.
                        return false;
                    }
                }).build();
        uploader = new EventUploader(eventConfig);
        FILE.createDir(logDir);
        // The BEvent.post and trigUploadTimer calls below pass this same eventConfig.
        BEvent.addEventQueue(eventConfig, uploader);
    }

    private String readCacheFile() {
        String root = eventConfig.getLogPath();
        FileInputStream in = null;
        BufferedReader reader = null;
        // The cache file sits under the config's log path, which is logDir.
        String path = root + File.separator + "mob_analysis.sjbd";
        String content = "";
        StringBuilder builder = new StringBuilder();
        File file = new File(path);
        // A missing file leaves content empty, and postCachedEvents then posts nothing.
        if (file.exists()) {
            InputStreamReader inputStreamReader = null;
            DecodingInputStream decodingStream = null;
            try {
                in = new FileInputStream(file);
                // read through the decoding stream unless the log is kept in plain text
                if (AnalysisConfig.PLAIN_LOG) {
                    inputStreamReader = new InputStreamReader(in);
                } else {
                    decodingStream = new DecodingInputStream(in);
                    inputStreamReader = new InputStreamReader(decodingStream);
                }
                reader = new BufferedReader(inputStreamReader);
                // Each line gets a trailing comma: for lines a and b the builder holds "a,b," and
                // the trim below turns it into "a,b".
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    builder.append(line);
                    builder.append(",");
                }
                // content is only assigned after the whole file is read, so an IOException partway
                // through returns empty text rather than part of the file.
                content = builder.toString();
            } catch (FileNotFoundException e) {
                LOG.E("UserCenter", "readCacheFile::: 找不到指定文件");
            } catch (IOException e) {
                LOG.E("UserCenter", "readCacheFile::: 读取文件失败");
            } finally {
                // Closes from the outermost reader inward; the null checks skip any wrapper that
                // was never created.
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                    if (decodingStream != null) {
                        decodingStream.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    LOG.E("UserCenter", "readCacheFile::: 关闭IO流时IOException");
                }
            }
        }

        // Cuts at the last comma, which is the trailing one added after the final line.
        if (!TextUtils.isEmpty(content)) {
            content = content.substring(0, content.lastIndexOf(","));
        }
        return content;
    }

    /**
     * Wraps the cached lines in brackets, so lines a and b become "[a,b]"; an empty cache gives
     * exactly "[]" and nothing is posted.
     */
    public void postCachedEvents() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append(readCacheFile());
        builder.append("]");
        if (!"[]".equals(builder.toString())) {
            EventMessage message = new EventMessage(builder.toString(), eventConfig);
            BEvent.post(message);
        }
    }

    /**
     * Goes straight to the uploader built in initUploader rather than through BEvent.post.
     */
    public void submitEvent(AnalysisEvent mobEvent) {
        uploader.addEvent(mobEvent);
    }

    public EventConfig getEventConfig() {
        return eventConfig;
    }

    /**
     * Wraps the map in an event on the user center topic and posts it through BEvent with this
     * config.
     */
    public void postEvent(Map<String, String> map) {
        AnalysisEvent event = new AnalysisEvent(AnalysisTopics.USER_CENTER_TOPIC, map);
        EventMessage eventMessage = new EventMessage(event, eventConfig);
        BEvent.post(eventMessage);

    }

    /**
     * Asks BEvent to run its upload timer for this config.
     */
    public void triggerUpload() {
        BEvent.trigUploadTimer(0, 1, eventConfig);
    }
}
