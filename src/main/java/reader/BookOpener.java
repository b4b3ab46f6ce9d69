package reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.read.Book.BookItem;

/**
 * 打开阅读器：把打开参数放进 Intent 启动阅读页
 */
public class BookOpener {

    /** Where the next open should jump to and what it should select; cleared when the reader closes. */
    public static boolean needJump;
    public static String jumpPosition;
    public static boolean needHighlight;
    public static String highlightStart;
    public static String highlightEnd;

    public static void reset() {
        needJump = false;
        jumpPosition = null;
        needHighlight = false;
        highlightStart = null;
        highlightEnd = null;
    }

    /** The reader closed: no open is in progress any more. */
    public static void close() {
        Activity_BookBrowser_TXT.isOpening = false;
    }

    private static void start(Context context, Class<?> readerClass, Bundle extras) {
        if (context == null) {
            context = APP.getAppContext();
        }
        Intent intent = new Intent(context, readerClass == null ? Activity_BookBrowser_TXT.class : readerClass);
        intent.putExtras(extras);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Activity_BookBrowser_TXT.isOpening = true;
        context.startActivity(intent);
    }

    private static Bundle base(String path, int bookId, int chapterId) {
        Bundle b = new Bundle();
        b.putString(Activity_BookBrowser_TXT.KEY_FILE_PATH, path);
        b.putInt(Activity_BookBrowser_TXT.KEY_BOOK_ID, bookId);
        b.putInt(Activity_BookBrowser_TXT.KEY_CHAP_ID, chapterId);
        return b;
    }

    /** Opens the serialized book already on the device (shelf record, book and chapter files) at chapterId; false when something is missing. */
    public static boolean tryOpenCached(int type, int chapterId, String bookName, int bookId, boolean startShelf, String twsInfo) {
        String path = PATH.getSerializedEpubBookDir(bookId) + PATH.getRealSerializedepubBookName(bookName);
        if (!FILE.isExist(path) || !FILE.isExist(PATH.getSerializedEpubChapPathName(bookId, chapterId))
                || !record.ReadTimeRecorder.hasRecord(bookId)) {
            return false;
        }
        openBook(path, bookId, chapterId, false, startShelf);
        return true;
    }

    public static void openBook(String path, int bookId, int chapterId, boolean onlineRead, boolean startShelf) {
        openChapter(path, bookId, chapterId, onlineRead, startShelf, false, null, bookId);
    }

    /** Opens path at chapterId; onlineRead: the chapter is still downloading. storeBookId names the book when bookId is 0. */
    public static void openChapter(String path, int bookId, int chapterId, boolean onlineRead, boolean startShelf,
                                   boolean feeChecking, String twsInfo, int storeBookId) {
        Bundle b = base(path, bookId > 0 ? bookId : storeBookId, chapterId);
        b.putBoolean(Activity_BookBrowser_TXT.KEY_ONLINE_READ, onlineRead);
        b.putBoolean(Activity_BookBrowser_TXT.KEY_START_SHELF, startShelf);
        b.putInt(Activity_BookBrowser_TXT.KEY_BOOK_STORE_ID, storeBookId);
        start(APP.getCurrActivity(), null, b);
    }

    /** Opens the listening page on the book, reading aloud from the chapter chapterId (from 1). */
    public static void openTtsChapter(String path, int bookId, int chapterId, boolean onlineRead) {
        int chapIndex = Math.max(0, chapterId - 1);
        Bundle b = new Bundle();
        b.putSerializable(app.tts.playback.TtsPlayerPresenter.KEY_OPEN_BEAN_DATA, app.playback.TtsUtil.createSaveBean(bookId, path,
                com.torbedor.iReader.JNI.core.createPosition(chapIndex, 0, false), chapIndex, null, false, null));
        b.putString(app.tts.playback.TtsPlayerPresenter.KEY_OPEN_BOOK_PATH, path);
        router.PluginRouter.openUrl(APP.getCurrActivity(), com.torbedor.ReadComponent.TtsModule.Tts.ui.fragment.TTSPlayerFragment.class.getName(), b);
    }

    /** Opens the chapter a retried order downloaded. */
    public static void resumeReading(String path, int chapterId, boolean onlineRead) {
        openBook(path, 0, chapterId, onlineRead, false);
    }

    /**
     * 用指定的阅读页打开本地文件
     */
    public static void openBook(Activity activity, String path, int readType, Class<?> readerClass) {
        Bundle b = base(path, 0, -1);
        b.putInt(Activity_BookBrowser_TXT.KEY_READ_TYPE, readType);
        start(activity, readerClass, b);
    }

    /**
     * 打开本地文件并跳到 position；notOnShelf 为真时书不在书架上
     */
    public static void openBook(Activity activity, String path, String position, boolean notOnShelf) {
        Bundle b = base(path, 0, -1);
        b.putString(Activity_BookBrowser_TXT.KEY_POSITION, position);
        b.putBoolean(Activity_BookBrowser_TXT.KEY_BOOK_OPEN, notOnShelf);
        start(activity, null, b);
    }

    /**
     * 打开书架上的书并跳到指定章节
     */
    public static void openBookAtChapter(BookItem book, int chapterId) {
        Activity_BookBrowser_TXT.sApplyChapterIndex = true;
        start(APP.getCurrActivity(), null, base(book.mFile, book.mBookID, chapterId));
    }

    /**
     * 打开书架上的书，从上次阅读位置继续
     */
    public static void open(BookItem book, boolean startShelf) {
        Bundle b = base(book.mFile, book.mBookID, -1);
        b.putBoolean(Activity_BookBrowser_TXT.KEY_START_SHELF, startShelf);
        b.putString(Activity_BookBrowser_TXT.KEY_POSITION, book.mReadPosition);
        start(APP.getCurrActivity(), null, b);
    }

    /**
     * 打开登录前保存的待打开书籍
     */
    public static void open(String path, int bookId, int chapterId, boolean onlineRead, boolean forceCursor,
                            boolean fromWeb, boolean startShelf, boolean addFavorite, int extraFirst,
                            int extraSecond, String content, int bookStoreId, String tfBookId, String position) {
        Bundle b = base(path, bookId, chapterId);
        b.putBoolean(Activity_BookBrowser_TXT.KEY_ONLINE_READ, onlineRead);
        b.putBoolean(Activity_BookBrowser_TXT.KEY_FORCE_CURSOR, forceCursor);
        b.putBoolean(Activity_BookBrowser_TXT.KEY_FROM_WEB, fromWeb);
        b.putBoolean(Activity_BookBrowser_TXT.KEY_START_SHELF, startShelf);
        b.putBoolean(Activity_BookBrowser_TXT.KEY_ADD_FAVORITE, addFavorite);
        b.putInt(Activity_BookBrowser_TXT.KEY_EXTRA_FIRST, extraFirst);
        b.putInt(Activity_BookBrowser_TXT.KEY_EXTRA_SECOND, extraSecond);
        b.putString(Activity_BookBrowser_TXT.KEY_CONTENT, content);
        b.putInt(Activity_BookBrowser_TXT.KEY_BOOK_STORE_ID, bookStoreId);
        b.putString(Activity_BookBrowser_TXT.KEY_TF_BOOK_ID, tfBookId);
        b.putString(Activity_BookBrowser_TXT.KEY_POSITION, position);
        start(APP.getCurrActivity(), null, b);
    }

    /**
     * 按消息中的参数打开书籍（可带光标位置与链接）
     */
    public static void openBook(String path, int bookId, int chapterId, boolean onlineRead, boolean forceCursor,
                                boolean fromWeb, boolean startShelf, boolean useCursor, int cursorPosition,
                                int cursorOffset, String cursorCondition, int readType, String link, String position) {
        Bundle b = base(path, bookId, chapterId);
        if (position != null) {
            b.putString(Activity_BookBrowser_TXT.KEY_POSITION, position);
        }
        b.putBoolean(Activity_BookBrowser_TXT.KEY_ONLINE_READ, onlineRead);
        b.putBoolean(Activity_BookBrowser_TXT.KEY_FROM_WEB, fromWeb);
        b.putBoolean(Activity_BookBrowser_TXT.KEY_START_SHELF, startShelf);
        b.putBoolean(Activity_BookBrowser_TXT.KEY_FORCE_CURSOR, forceCursor || useCursor);
        b.putInt(Activity_BookBrowser_TXT.KEY_CURSOR_POSITION, cursorPosition);
        b.putInt(Activity_BookBrowser_TXT.KEY_CURSOR_OFFSET, cursorOffset);
        b.putString(Activity_BookBrowser_TXT.KEY_CURSOR_CONDITION, cursorCondition);
        b.putInt(Activity_BookBrowser_TXT.KEY_READ_TYPE, readType);
        b.putString(Activity_BookBrowser_TXT.KEY_LINK, link);
        start(APP.getCurrActivity(), null, b);
    }
}
