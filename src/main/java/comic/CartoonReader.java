package comic;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.File;

import okhttp3.OkHttpClient;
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
    public final CommentTip commentTip = new CommentTip();

    /** The hint that points at a page's comments. */
    public static class CommentTip {
        public boolean shown;

        public void hide() {
            shown = false;
        }
    }

    public CartoonReader(BookItem book, int chapterId, int pageIndex) {
        this.book = book;
        this.chapterId = chapterId;
        this.pageIndex = pageIndex;
    }

    public BookItem getBook() {
        return book;
    }

    public String getBookId() {
        return book == null ? "" : String.valueOf(book.mBookID);
    }

    public int getCurrentChapterId() {
        return chapterId;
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
            }
        }, TAG).start();
    }
}
