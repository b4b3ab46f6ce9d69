package session;

/**
 * The reading session shared by the reader and the pages it opens: active while a fee page opened
 * from the reader is in front (the open book must then stay), busy while a session tag (the file
 * of a book being opened) is set.
 */
public class ReadSessionManager {
    private static final ReadSessionManager INSTANCE = new ReadSessionManager();
    private boolean mActive;
    private String mTag = "";

    public static ReadSessionManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isActive() {
        return mActive;
    }

    public synchronized void setActive(boolean active) {
        mActive = active;
    }

    public synchronized void setSessionTag(String tag) {
        mTag = tag == null ? "" : tag;
    }

    public synchronized boolean isBusy() {
        return mTag.length() > 0;
    }

    /** The book file is gone (deleted from the shelf): a session on it ends. */
    public synchronized void close(String file) {
        if (file != null && file.equals(mTag)) {
            mTag = "";
            mActive = false;
        }
    }
}
