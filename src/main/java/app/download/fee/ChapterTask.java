package app.download.fee;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.http.HttpChannel;

import task.TaskObserver;

/**
 * One fee or chapter download step run by ChapterTaskQueue: fetches url (as text, or into
 * savePath) and hands parse's result to the observers on the main thread (null = failed).
 */
public abstract class ChapterTask {
    TaskObserver mObserver;
    private HttpChannel mChannel;

    public void setObserver(TaskObserver observer) {
        mObserver = observer;
    }

    /** Runs the task at once, outside the queue. */
    public void execute() {
        ChapterTaskQueue.getInstance().execute(this, null);
    }

    abstract String getUrl();

    String getKey() {
        return getUrl();
    }

    int getBookId() {
        return 0;
    }

    String getSavePath() {
        return null;
    }

    Object parse(String body) {
        return body;
    }

    void start(final TaskObserver done) {
        mChannel = new HttpChannel();
        mChannel.setOnHttpEventListener((ch, event, msg) -> {
            if (event != HttpChannel.EVENT_ERROR && event != HttpChannel.EVENT_STRING && event != HttpChannel.EVENT_FILE_DONE) {
                return;
            }
            Object result = null;
            if (event != HttpChannel.EVENT_ERROR) {
                try {
                    result = parse(event == HttpChannel.EVENT_STRING ? (String) msg : null);
                } catch (Exception e) {
                    result = null;
                }
            }
            final Object r = result;
            IreaderApplication.getInstance().runOnMainThread(() -> done.onTaskFinished(null, r != null, r != null ? r : msg));
        });
        String path = getSavePath();
        if (path == null) {
            mChannel.getUrlString(getUrl());
        } else {
            mChannel.getUrlFile(getUrl(), path);
        }
    }

    void cancel() {
        if (mChannel != null) {
            mChannel.cancel();
        }
    }
}
