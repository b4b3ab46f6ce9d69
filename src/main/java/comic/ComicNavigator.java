package comic;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;

import java.io.File;

import app.cartoon.CartoonTaskManager;
import download.DownloadManager;

/**
 * Opens cartoons in the cartoon screen (extras "cartoonId", "paintId" = chapter, "pageId" = page)
 * and answers small questions about cartoon books.
 */
public class ComicNavigator {
    /** The catalogue type of a cartoon (cartoons are reported with book type 2). */
    public static final int CATALOG_TYPE_COMIC = 2;
    /** The load reason of a chapter the reader turned or jumped to. */
    public static final int SOURCE_NAVIGATE = 11;
    private static volatile String sCurrentBookId;

    public static boolean isComicType(int catalogType) {
        return catalogType == CATALOG_TYPE_COMIC;
    }

    /** Opens a web page (an order page, a link) over the cartoon screen. */
    public static void openUrl(Activity activity, String url) {
        web.WebOpener.openUrl(activity, url);
    }

    /** Opens the cartoon at a chapter and page from the screen in front. */
    public static void openComic(String cartoonId, int chapterId, int pageId) {
        Activity activity = APP.getCurrActivity();
        if (activity == null || TextUtils.isEmpty(cartoonId)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("cartoonId", cartoonId);
        bundle.putInt("paintId", chapterId);
        bundle.putInt("pageId", pageId);
        open(activity, bundle);
    }

    /** Starts the cartoon screen with the bundle; a "bookId" stands for a missing "cartoonId". */
    public static void open(Activity activity, Bundle bundle) {
        if (activity == null || bundle == null) {
            return;
        }
        if (TextUtils.isEmpty(bundle.getString("cartoonId"))) {
            bundle.putString("cartoonId", bundle.getString("bookId"));
        }
        sCurrentBookId = bundle.getString("cartoonId");
        CartoonHelper.setReading(true);
        BookItem shelved = TextUtils.isEmpty(sCurrentBookId) ? null : DBAdapter.getInstance().queryBookByBookId(sCurrentBookId);
        CartoonHelper.setFromBookshelf(shelved != null && shelved.isRealAddShelf == 0);
        Intent intent = new Intent(activity, ActivityCartoon.class);
        intent.putExtras(bundle);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOG.e(e);
        }
    }

    /**
     * A cartoon archive the app downloaded is named after its cartoon id (then "_" and its
     * chapter ids, if any); such a file opens in the cartoon screen. False for any other file,
     * which then opens as a plain book.
     */
    public static boolean tryOpenComic(String path) {
        if (!FILE.isExist(path)) {
            return false;
        }
        String name = FILE.getNameNoPostfix(path);
        if (name != null && name.indexOf('_') > 0) {
            name = name.substring(0, name.indexOf('_'));
        }
        if (TextUtils.isEmpty(name) || !TextUtils.isDigitsOnly(name)) {
            return false;
        }
        openComic(name, 1, 1);
        CartoonHelper.setFromBookshelf(true);
        return true;
    }

    /**
     * Downloads the cartoon's file (its archive, named after its id, in its folder); the version
     * tells a newer file from the kept one. The cartoon screen keeps the task to resume it.
     */
    public static void startDownload(String bookId, String chapterIds, int version) {
        if (TextUtils.isEmpty(bookId) || !TextUtils.isDigitsOnly(bookId)) {
            return;
        }
        String path = PATH.getCartoonDir(bookId) + bookId + (TextUtils.isEmpty(chapterIds) ? "" : "_" + chapterIds) + ".zip";
        String url = DownloadManager.getInstance().getDownloadUrl(Integer.parseInt(bookId))
                + (TextUtils.isEmpty(chapterIds) ? "" : "&chapters=" + chapterIds);
        DownloadManager.getInstance().addTask(Integer.parseInt(bookId), path, version, URL.appendURLParam(url), true, null);
        if (!CartoonTaskManager.getInstance().tasks.contains(path)) {
            CartoonTaskManager.getInstance().tasks.add(path);
        }
    }

    /** Nothing is left to download once the pending total size is 0. */
    public static boolean isDownloadComplete(int downTotalSize) {
        return downTotalSize <= 0;
    }

    /**
     * A read position "chapter,page" (any non-digit separates) as {chapter, page}; 0 for what is
     * missing.
     */
    public static int[] parseReadPosition(String position) {
        int[] result = new int[2];
        if (TextUtils.isEmpty(position)) {
            return result;
        }
        String[] parts = position.trim().split("[^0-9]+");
        int n = 0;
        for (int i = 0; i < parts.length && n < 2; i++) {
            if (parts[i].length() > 0) {
                try {
                    result[n] = Integer.parseInt(parts[i]);
                } catch (NumberFormatException e) {
                    result[n] = 0;
                }
                n++;
            }
        }
        return result;
    }

    /** The file a shared picture of the page at this read position is written to. */
    public static String getShareImagePath(String readPosition) {
        return PATH.getCacheDir() + "share_" + MD5.getMD5(readPosition == null ? "" : readPosition) + ".jpg";
    }

    /** A page needs loading again when its image is not on disk. */
    public static boolean needReload(CartoonChapter.Page page) {
        return page != null && (page.imagePath == null || !new File(page.imagePath).exists());
    }

    /** Writes the cartoon's fields (e.g. its auto-order choice) back to its shelf record. */
    public static void saveBook(BookItem book) {
        if (book != null) {
            DBAdapter.getInstance().updateBook(book);
        }
    }

    /** The cartoon opened last. */
    public static String getCurrentBookId() {
        return sCurrentBookId;
    }

    /** The pages before the first and after the last chapter only lead to the next chapter. */
    public static boolean isPlaceholderPage(CartoonChapter.Page page) {
        return page != null && (page.pageIndex == Integer.MIN_VALUE || page.pageIndex == Integer.MAX_VALUE);
    }

    /** A page of a chapter (not a placeholder) the reader can be taken to. */
    public static boolean isNavigable(CartoonChapter.Page page) {
        return page != null && page.chapter != null && !isPlaceholderPage(page);
    }

    public static boolean isNavigating(int source) {
        return source == SOURCE_NAVIGATE;
    }
}
