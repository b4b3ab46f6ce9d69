package download;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.http.HttpChannel;

import task.TaskObserver;

/**
 * A file a book needs besides its chapters (a serialized EPUB's shared resources): url is saved
 * as path; the observer hears, on the main thread, whether it arrived (with path, or the error).
 */
public class ResourceDownloadTask {
    public final int bookId;
    public final String url;
    public final String path;

    public ResourceDownloadTask(int bookId, String url, String path) {
        this.bookId = bookId;
        this.url = url;
        this.path = path;
    }

    void start(final TaskObserver observer) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((ch, event, msg) -> {
            if (event != HttpChannel.EVENT_ERROR && event != HttpChannel.EVENT_FILE_DONE) {
                return;
            }
            final boolean done = event == HttpChannel.EVENT_FILE_DONE;
            IreaderApplication.getInstance().runOnMainThread(() -> observer.onTaskFinished(null, done, done ? path : msg));
        });
        channel.getUrlFile(url, path);
    }
}
