package comic;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import bh.ChapterRequest;
import cartoontask.CartoonItem;
import cartoontask.CartoonMessage;

import okhttp3.OkHttpClient;
import org.json.JSONObject;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads one cartoon: the book, the place being read, its bookmarks and the loading of page images.
 */
public class CartoonReader {
    public static final String TAG = "CartoonReader";
    private static final OkHttpClient HTTP = new OkHttpClient();

    public final BookItem book;
    public int chapterId;
    public int pageIndex;
    /** The last load code a page was asked for with (e.g. 0x0b for a retry). */
    public int lastLoadCode;
    public long cartoonId;
    /** The chapter asked for and not come yet, -1 when none. */
    public volatile int loadingChapterId = -1;
    public final Loader loader = new Loader();
    private volatile boolean ended;
    public final CommentTip commentTip = new CommentTip();

    /** The hint that points at a page's comments. */
    public static class CommentTip {
        public boolean shown;

        public void hide() {
            shown = false;
        }
    }

    /** The reader's answer to the mobile-network tip: load pictures over it (true) or not. */
    public final Settings settings = new Settings();

    public static class Settings {
        public boolean tipShown;

        public void setTipShown(boolean shown) {
            tipShown = shown;
        }
    }

    /** Told how buying a chapter in place went; onFinish comes last either way. */
    public interface BuyCallback {
        void onSuccess();

        void onNeedLogin();

        void onFinish();
    }

    public CartoonReader(BookItem book, int chapterId, int pageIndex) {
        this.book = book;
        this.chapterId = chapterId;
        this.pageIndex = pageIndex;
    }

    /** Opens the cartoon by its id: the shelf's record of it when there is one. */
    public CartoonReader(String cartoonId, int chapterId, int pageIndex) {
        this(DBAdapter.getInstance().queryBookByBookId(cartoonId), chapterId, pageIndex);
        this.cartoonId = !TextUtils.isEmpty(cartoonId) && TextUtils.isDigitsOnly(cartoonId) ? Long.parseLong(cartoonId) : 0;
    }

    public int getChapterId() {
        return chapterId;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPosition(int chapterId, int pageIndex) {
        this.chapterId = chapterId;
        this.pageIndex = pageIndex;
    }

    public long getNumericBookId() {
        return book != null ? book.mBookID : cartoonId;
    }

    /** The place being read as "chapter,page", as saveProgress keeps it. */
    public String getProgressKey() {
        return chapterId + "," + pageIndex;
    }

    public int parseChapterId(String key) {
        return ComicNavigator.parseReadPosition(key)[0];
    }

    public int parsePageIndex(String key) {
        return ComicNavigator.parseReadPosition(key)[1];
    }

    public BookItem getBook() {
        return book;
    }

    public String getBookId() {
        return book == null ? (cartoonId == 0 ? "" : String.valueOf(cartoonId)) : String.valueOf(book.mBookID);
    }

    public int getCurrentChapterId() {
        return chapterId;
    }

    /** Where the book came from (its shelf record's source; 0 without a record). */
    public int getBookSrc() {
        return book == null ? 0 : book.mBookSrc;
    }

    /** The name of the chapter at this zero-based index (chapter ids count from 1). */
    public String getChapterName(int index) {
        return APP.getAppContext().getString(com.vellelor.iReaderFree.R.string.cartoon_chapter_name, index + 1);
    }

    private String markKey() {
        return "cartoon_marks_" + getBookId();
    }

    private String markOf(int chapter, int page) {
        return ";" + chapter + ":" + page + ":";
    }

    /** Whether the page being read carries a bookmark. */
    public boolean hasMark() {
        return SPHelper.getInstance().getString(markKey(), "").contains(markOf(chapterId, pageIndex));
    }

    /** Marks the page being read, named after its chapter; false when it is marked already. */
    public boolean addMark(String chapterName) {
        if (hasMark()) {
            return false;
        }
        String marks = SPHelper.getInstance().getString(markKey(), "");
        SPHelper.getInstance().setString(markKey(), marks + markOf(chapterId, pageIndex) + (chapterName == null ? "" : chapterName.replace(";", ",")));
        return true;
    }

    /** Keeps the place being read as the book's read position ("chapter,page"). */
    public void saveProgress() {
        if (book != null) {
            book.mReadPosition = chapterId + "," + pageIndex;
        }
    }

    /**
     * Fetches the page's image into its file in the background unless it is there or on its way.
     */
    public void loadPage(final CartoonChapter.Page page, int loadCode) {
        lastLoadCode = loadCode;
        if (page == null || page.loading || page.imageUrl == null || page.imagePath == null) {
            return;
        }
        page.loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = HTTP.newCall(new Request.Builder().url(page.imageUrl).build()).execute();
                    try {
                        if (response.isSuccessful() && response.body() != null) {
                            new File(page.imagePath).getParentFile().mkdirs();
                            FILE.writeFile(response.body().bytes(), page.imagePath);
                        }
                    } finally {
                        response.close();
                    }
                } catch (Exception e) {
                    LOG.e(e);
                } finally {
                    page.loading = false;
                }
                postPage(page);
            }
        }, TAG).start();
    }

    /**
     * Tells the cartoon screen a page's picture is there (910015) or could not be had (910016);
     * while another screen is in front the picture waits in CartoonHelper's list.
     */
    private void postPage(CartoonChapter.Page page) {
        CartoonItem item = new CartoonItem();
        item.bookId = getBookId();
        item.chapterId = page.chapterId;
        item.pageIndex = page.pageIndex;
        item.bitmap = page.imagePath != null && new File(page.imagePath).exists() ? BitmapFactory.decodeFile(page.imagePath) : null;
        page.bitmap = item.bitmap;
        if (APP.getCurrActivity() instanceof ActivityCartoon) {
            APP.sendMessage(item.bitmap != null ? 910015 : 910016, item);
        } else {
            CartoonHelper.getCartoonItems().add(item);
        }
    }

    public void loadChapter(int chapterId, int reason) {
        openChapter(PATH.getPaintPath(getBookId(), String.valueOf(chapterId)), chapterId, 1, reason);
    }

    /**
     * Reads a chapter's pages from its folder of pictures (in name order, page 1 first) on the
     * loader and hands them to the screen (910017); the chapter comes without pages when the
     * folder holds none.
     */
    public void openChapter(final String paintPath, final int chapterId, final int startPage, final int reason) {
        loadingChapterId = chapterId;
        loader.execute(new Runnable() {
            @Override
            public void run() {
                CartoonMessage message = new CartoonMessage();
                message.source = reason;
                message.result = new ChapterRequest.Result();
                message.result.chapterId = chapterId;
                File[] files = paintPath == null ? null : new File(paintPath).listFiles();
                if (files != null && files.length > 0) {
                    Arrays.sort(files);
                    CartoonChapter chapter = new CartoonChapter();
                    chapter.bookId = getBookId();
                    chapter.chapterId = chapterId;
                    chapter.bookName = book == null ? null : book.mName;
                    for (File file : files) {
                        if (file.isFile()) {
                            CartoonChapter.Page page = new CartoonChapter.Page();
                            page.chapter = chapter;
                            page.chapterId = chapterId;
                            page.pageIndex = chapter.pages.size() + 1;
                            page.imagePath = file.getPath();
                            chapter.pages.add(page);
                        }
                    }
                    message.chapter = chapter;
                } else if (chapterId > 1) {
                    ended = true;
                }
                APP.sendMessage(910017, message);
                if (loadingChapterId == chapterId) {
                    loadingChapterId = -1;
                }
            }
        });
    }

    /** Whether the cartoon's author has finished it. */
    public boolean isCompleted() {
        return book != null && book.isEnd();
    }

    /** Whether a chapter was asked for after the last one the cartoon has. */
    public boolean hasEnded() {
        return ended;
    }

    /** Without a chapter to open at, the cartoon opens where it was last read. */
    public void init() {
        if (chapterId < 1 && book != null) {
            int[] position = ComicNavigator.parseReadPosition(book.mReadPosition);
            setPosition(position[0], position[1]);
        }
    }

    /** The same cartoon opened again: chapter loads still waiting are dropped. */
    public void reload() {
        loader.reset();
    }

    public void resume() {
        loader.start();
    }

    /** The chapter being read is loaded again (e.g. after it was bought). */
    public void refresh() {
        loadChapter(chapterId, 11);
    }

    public void close() {
        loader.shutdown();
    }

    /** Keeps the read position in the book's shelf record. */
    public void saveReadRecord() {
        if (book != null) {
            saveProgress();
            DBAdapter.getInstance().updateBook(book);
        }
    }

    public void removeFromShelf() {
        if (book != null) {
            DBAdapter.getInstance().deleteBook(book.mID);
        }
    }

    /** Whether the chapter being read is on the device (its pictures were downloaded). */
    public boolean isOffline() {
        return FILE.isExist(PATH.getPaintPath(getBookId(), String.valueOf(chapterId)));
    }

    /** Drops the cartoon's downloaded pictures (a cartoon not kept on the shelf). */
    public void clearCache() {
        FILE.deleteDirectory(new File(PATH.getCartoonDir(getBookId())));
    }

    /** Whether a read position ("chapter,page") from elsewhere lies ahead of the place being read. */
    public boolean isNewerProgress(String position) {
        int[] p = ComicNavigator.parseReadPosition(position);
        return p[0] > chapterId || p[0] == chapterId && p[1] > pageIndex;
    }

    /** Whether a read position from elsewhere is another place than the one being read. */
    public boolean shouldSyncPosition(String position) {
        int[] p = ComicNavigator.parseReadPosition(position);
        return p[0] > 0 && (p[0] != chapterId || p[1] != pageIndex);
    }

    /** A picture of the page being read came: that place is kept as the read position. */
    public void onPageLoaded(CartoonChapter chapter, String bookId, int chapterId, int pageIndex) {
        if (chapter != null && getBookId().equals(bookId) && chapterId == this.chapterId && pageIndex == this.pageIndex) {
            saveProgress();
        }
    }

    /** Store cartoons (with an id) take gifts. */
    public boolean canSendGift() {
        return getNumericBookId() > 0;
    }

    /** The reader is told of the cartoon's new chapters. */
    public boolean isUnlocked() {
        return update.BookUpdateStore.isUpdateNotify(getBookId());
    }

    /** Turns the telling of new chapters on or off; the server's answer is kept as the new state. */
    public void performAction() {
        final String bookId = getBookId();
        app.http.HttpRequest request = new app.http.HttpRequest();
        request.setListener(new app.http.HttpEventListener() {
            @Override
            public void onHttpEvent(app.http.HttpEvent event, int what, Object result) {
                JSONObject body = what == app.http.HttpEvent.EVENT_STRING ? answer(result) : null;
                if (body != null) {
                    update.BookUpdateStore.setUpdateNotify(bookId, body.optBoolean("state"));
                }
            }
        });
        request.getUrlString(com.torbedor.iReader.app.URL.appendURLParam(com.torbedor.iReader.app.URL.URL_CHANGE_UPDATE_NOTIFY
                + "&bookId=" + bookId + "&set=" + (isUnlocked() ? 0 : 1)));
    }

    /** Buys through the order url of the page on sale: a signed-in reader only, and bought when the server says code 0. */
    public void buyByApi(String url, final BuyCallback callback) {
        if (!com.torbedor.iReader.plugin.PluginRely.isLoginSuccess()) {
            callback.onNeedLogin();
            callback.onFinish();
            return;
        }
        app.http.HttpRequest request = new app.http.HttpRequest();
        request.setListener(new app.http.HttpEventListener() {
            @Override
            public void onHttpEvent(app.http.HttpEvent event, int what, Object result) {
                if (what == app.http.HttpEvent.EVENT_STRING && answer(result) != null) {
                    callback.onSuccess();
                }
                callback.onFinish();
            }
        });
        request.getUrlString(com.torbedor.iReader.app.URL.appendURLParam(url));
    }

    /** The body of a server answer with code 0, else null. */
    private static JSONObject answer(Object result) {
        try {
            JSONObject json = new JSONObject(String.valueOf(result));
            return json.optInt("code", -1) == 0 ? json.optJSONObject("body") == null ? new JSONObject() : json.optJSONObject("body") : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Runs chapter loads one after the other; reset drops the ones still waiting. */
    public static class Loader {
        private ExecutorService mExecutor;

        public synchronized void start() {
            if (mExecutor == null) {
                mExecutor = Executors.newSingleThreadExecutor();
            }
        }

        public synchronized void reset() {
            shutdown();
            start();
        }

        synchronized void shutdown() {
            if (mExecutor != null) {
                mExecutor.shutdownNow();
                mExecutor = null;
            }
        }

        synchronized void execute(Runnable task) {
            start();
            mExecutor.execute(task);
        }
    }
}
