package app.content;

import android.os.Handler;

import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.EngineBaseCore;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.Plug.Tts.LoadDirction;

import app.playback.ResourceLiveData;
import app.tts.playback.ContentLoadCallback;
import book.Book;

/**
 * The book being read aloud in its core: opens it when the reader has not, and hands the player
 * its sentences; reading runs on into the next chapter.
 */
public class TtsContentLoader {
    public final EngineBaseCore engine;
    private final Book book;
    private final boolean ownCore;
    /** The catalog item being read, -1 until a chapter change is reported. */
    private int catalogIndex = -1;

    /** book is already open in core (the reader's). */
    public TtsContentLoader(Book book, EngineBaseCore core) {
        this.book = book;
        this.engine = core;
        this.ownCore = false;
    }

    /** Opens book in a core of its own. */
    public TtsContentLoader(Book book) {
        LayoutCore core = new LayoutCore(null);
        book.attach(core);
        this.book = book;
        this.engine = core;
        this.ownCore = true;
    }

    /**
     * Puts the book into the core off the main thread and reports it in the player's codes: 2
     * loading, 1 loaded, 3 failed.
     */
    public void observeState(final ResourceLiveData<Object> state) {
        state.postStatus(2);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!book.isReady()) {
                    book.prepare();
                }
                if (book.isReady()) {
                    state.postStatusWithData(1, book);
                } else {
                    state.postStatusWithMessage(3, null);
                }
            }
        }).start();
    }

    /**
     * Up to count sentences from position in the direction; null when there are none. A core error
     * goes to the callback.
     */
    public JNIPositionContent[] loadContent(String position, LoadDirction direction, int count, ContentLoadCallback callback) {
        if (position == null) {
            return null;
        }
        ZLError error = new ZLError();
        JNIPositionContent[] contents = engine.getTTSContent(position, direction.ordinal(), count, 2, false, error);
        if (contents == null && error.code != 0 && callback != null) {
            callback.onFail(error.code, error.msg, error);
        }
        return contents;
    }

    public void onChapterChanged(int catalogIndex) {
        this.catalogIndex = catalogIndex;
    }

    /** The catalog item being read, -1 when none. */
    public int getCatalogIndex() {
        if (catalogIndex >= 0) {
            return catalogIndex;
        }
        return engine.getCatalogItemCur() == null ? -1 : engine.getCatalogItemCur().getId();
    }

    public String getNextChapterPosition() {
        return getTextByMode(getCatalogIndex() + 1);
    }

    public String getPrevChapterPosition() {
        return getTextByMode(getCatalogIndex() - 1);
    }

    /** Start of catalog item index; null outside the catalog. */
    public String getTextByMode(int index) {
        if (engine.getCatalogItemCur() == null) {
            return null;
        }
        String position = engine.getNextChapterPosition(index - engine.getCatalogItemCur().getId(), false);
        return position == null || position.isEmpty() ? null : position;
    }

    /** The handler the core posts its messages to; null when it has none. */
    public Handler getHandler() {
        LayoutCore core = engine instanceof LayoutCore ? (LayoutCore) engine : null;
        return core == null || core.handler == null ? null : core.handler.getHandler();
    }

    /** Closes the core this loader opened; the reader's stays open. */
    public void release() {
        if (ownCore) {
            ((LayoutCore) engine).close();
        }
    }
}
