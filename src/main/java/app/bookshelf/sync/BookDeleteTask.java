/*
 * Deletes every book currently on the shelf on its own worker thread. It takes a snapshot of the
 * shelf map, then holds the database adapter's monitor and runs one transaction. For each entry it
 * removes the book row, the shelf entry, the tasks and caches for that book's type, and, when
 * deleteCache is set, the local files and the cover. Message 201 is sent first, 204 after each
 * book that has a row, and 202 at the end. Once the transaction is over, the collected ids feed an
 * analytics event, three deletion listeners and, for some books, a server notification.
 */
package app.bookshelf.sync;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.ArrayMap;

import com.torbedor.diagnosis.Diagnosis;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.ChapterBean;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.remote.RemoteBookHelper;

import alrebex.DownloadInfo2;

import app.voice.VoiceCacheManager;

import app.bookshelf.BookShelfManager;

import app.util.PresetBookManager;

import book.Book;

import player.PlayerManager;

import app.booksync.BookSyncManager;

import app.util.BitmapUtil;

import cloudsync.BookshelfCloudSync;

import comic.ComicNavigator;
import app.shelf.BookExtraInfoManager;
import app.cartoon.CartoonTaskManager;
import app.cartoon.CartoonBookManager;
import app.path.BookPathHelper;
import download.DownloadManager;
import session.ReadSessionManager;
import record.ReadTimeRecorder;
import app.epub.EpubManager;
import app.bookinfo.BookInfoCache;
import app.bookrecord.BookRecordCache;
import prefs.PreferenceManager2;
import app.shelfrecord.DeletedBookRecorder;
import app.shelfrecord.DeletedBookNotifier;
import app.readrecord.ReadHistoryManager;

/**
 * 批量删除书籍任务。
 *
 * <p>语义：遍历当前书架 Book Map，从 DB 删除对应 {@link BookItem} 及相关文件、缓存和封面，
 * 通过 handler 发送进度/完成消息给上层。</p>
 *
 * <h3>构造参数</h3>
 * <ul>
 *   <li>{@code handler}：接收 201/204/202 消息的 Handler</li>
 *   <li>{@code deleteCache}：是否顺带删除本地文件、缓存与封面</li>
 * </ul>
 */
public class BookDeleteTask extends Thread {

    /**
     * Besides the 201/204/202 messages, this handler also receives the Runnable that stops the
     * player, so that stop runs on the handler's thread rather than on this worker.
     */
    public Handler handler;
    /**
     * Volatile so a cancel() from another thread is seen by the loop. It is checked once per entry
     * before any work on it, so the book in progress always finishes.
     */
    public volatile boolean cancelled = false;
    /**
     * When false, rows, shelf entries, tasks and in-memory caches are still removed, but comic
     * directories, remote-book data, the chapter list, the cover, the book file and its data and
     * index files are kept. The ".cache" file and the recommendation directory are deleted either
     * way.
     */
    public boolean deleteCache = false;

    public BookDeleteTask(Handler t_handler, boolean deleteCache) {
        this.handler = t_handler;
        this.deleteCache = deleteCache;
    }

    /**
     * 通知后端：这些书被本地删除
     */
    private void postDeletedBookIds(StringBuffer mIds) {
        // The loop only passes a non-empty buffer whose trailing comma has already been removed.
        if (mIds == null) {
            return;
        }

        String url = URL.URL_CHANGE_UPDATE_NOTIFY;
        PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {

            @Override
            public <T> void onHttpEvent(int what, Object dataObject, Object... args) {
                String data = String.valueOf(dataObject);
            }
        };

        // The ids go in one "bookId" form field with "set" fixed to "0". For example, books 101
        // and 205 give bookId=101,205. An encoding failure is only printed, so it never affects
        // the deletion that already happened.
        Map<String, String> postData = new ArrayMap<>();
        postData.put("bookId", mIds.toString());
        postData.put("set", "0");
        try {
            PluginRely.postUrlString(false, PluginRely.appendURLParam(url), httpListener,
                    null, Util.getUrledParamStr(postData));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清理章节缓存
     */
    private void clearChapterCache(long bookId) {
        FILE.clearChapCache(bookId);
    }

    /**
     * Resets the flag so a cancel() made before starting does not skip the work. Like any Thread,
     * start() may run only once, so a task object cannot be reused.
     */
    public void startTask() {
        cancelled = false;
        start();
    }

    /**
     * Only raises the flag. The loop stops before the next entry, and the books already handled
     * stay deleted and their transaction is still marked successful.
     */
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        super.run();
        // 202 is sent at the end even when the shelf map is empty, so 201 and 202 bracket the run.
        handler.sendEmptyMessage(201);
        // Iterating a copy lets removeBookById change the manager's own map while this loop runs.
        ConcurrentHashMap<Long, BookHolder> hashMap = BookShelfManager.getInstance().copyBookMap();
        if (hashMap != null && hashMap.size() > 0) {
            int n_num = 0;
            // These buffers are comma-terminated lists with one token per book that has a row; the
            // trailing comma is stripped after the loop. mIds gets only comic books not marked
            // over-status 1, and mType 24 books.
            StringBuffer bids = new StringBuffer();
            StringBuffer src = new StringBuffer();
            StringBuffer names = new StringBuffer();
            StringBuffer types = new StringBuffer();
            StringBuffer mIds = new StringBuffer();
            // Other code that synchronizes on the same adapter is held off for the whole batch. An
            // exception escaping outside the guarded per-row delete ends the loop and skips
            // setTransactionSuccessful, but files and caches already removed stay removed.
            synchronized (DBAdapter.getInstance()) {
                try {
                    DBAdapter.getInstance().beginTransaction();
                    Iterator entries = hashMap.entrySet().iterator();
                    while (entries.hasNext()) {
                        Map.Entry entry = (Map.Entry) entries.next();
                        Long k = (Long) entry.getKey();
                        BookHolder v = (BookHolder) entry.getValue();
                        if (cancelled) {
                            break;
                        }
                        // Dropping any queued 204 before each book keeps at most one pending
                        // progress message, so a slow receiver is not flooded.
                        handler.removeMessages(204);
                        // A null result means the shelf entry has no book row; that case only
                        // clears the shelf item in the else branch.
                        BookItem t_book = DBAdapter.getInstance().queryBook(k.longValue());
                        if (t_book != null) {
                            bids.append(t_book.mBookID + ",");
                            src.append(t_book.mBookSrc + ",");
                            names.append(t_book.mName + ",");
                            // The type token is "2" for mType 26 and "1" for every other type. For
                            // example, books of types 26 and 24 append "2,1,".
                            types.append(t_book.mType == 26 ? "2," : "1,");
                            n_num++;
                            FileDownloadManager.getInstance().removeRecommedData(v);
                            String c_file = t_book.mFile;
                            // Cartoon detection uses the holder's resource (catalogue) type.
                            if (ComicNavigator.isComicType(v.mResourceType)) {
                                // Comic tasks and the comic manager entry are removed regardless
                                // of deleteCache; only the file and directory deletions depend on
                                // it. The id joins mIds unless mBookOverStatus is 1.
                                CartoonTaskManager.getInstance().removeTasks(String.valueOf(v.mBookId));
                                String cartoonPath = PATH.getCartoonDir(v.mBookId + "");
                                if(deleteCache) {
                                    FILE.deleteDirectory(new File(cartoonPath));
                                    ArrayList<String> imgList = CartoonHelper.getImageFileList(v.mBookId);
                                    // A null list is treated as empty.
                                    int imgSize = imgList == null ? 0 : imgList.size();
                                    for (int i = 0; i < imgSize; i++) {
                                        FILE.deleteFileSafe(imgList.get(i));
                                    }
                                    ArrayList<String> dirList = CartoonHelper.getDirFileList(v.mBookId);
                                    int dirSize = dirList == null ? 0 : dirList.size();
                                    for (int i = 0; i < dirSize; i++) {
                                        FILE.deleteFileSafe(dirList.get(i));
                                    }
                                    FILE.deleteDirectory(new File(BookPathHelper.getBookDir(v.mBookId)));
                                }
                                CartoonBookManager.getInstance().removeBook(String.valueOf(v.mBookId));
                                if(t_book.mBookOverStatus != 1) {
                                    mIds.append(t_book.mBookID + ",");
                                }
                            } else if (t_book.mType == 26 || t_book.mType == 27) {
                                // For mType 26 or 27, the voice cache for that type drops the id.
                                // The player is stopped only when its current chapter matches both
                                // this book id and this type.
                                VoiceCacheManager.getInstance().getCache(t_book.mType).remove(String.valueOf(t_book.mBookID));
                                final ChapterBean bean = PlayerManager.getInstance().getCurrentChapter();
                                if (bean != null && t_book.mBookID == (bean.mBookId) && (bean.mType == t_book.mType)) {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            PlayerManager.getInstance().stop();
                                        }
                                    });
                                }
                            } else if(t_book.mType == 24) {
                                // mType 24 books are always queued for the server notice, whatever
                                // deleteCache is.
                                Book.delete(t_book);
                                mIds.append(t_book.mBookID + ",");
                            } else if(t_book.mType == 29) {
                                // For mType 29, the sync task is removed by file path; it is
                                // cancelled only when mDownStatus is nonzero. The remote copy is
                                // deleted only with deleteCache.
                                BookSyncManager.getInstance().removeTask(c_file);
                                if (t_book.mDownStatus != 0) {
                                    BookSyncManager.getInstance().cancelTask(t_book.mFile);
                                }
                                if (deleteCache) {
                                    RemoteBookHelper.deleteBook(c_file, true);
                                }
                            }
                            // From here the steps apply to every type, after the type-specific
                            // ones above.
                            DownloadManager.getInstance().finishTask(c_file);
                            // 网络书籍路径没有文件，不做文件的删除处理
                            if (!c_file.equals("Net_Book_Path")) {
                                // The ".cache" file is removed even without deleteCache. A
                                // download is cancelled only when mDownStatus is nonzero.
                                FILE.deleteFileSafe(PATH.getBookCachePathName(c_file) + ".cache");
                                if (t_book.mDownStatus != 0) {
                                    DownloadManager.getInstance().cancelDownload(t_book.mFile);
                                }
                                if (deleteCache && t_book != null) {
                                    Diagnosis.codeLog("删除书籍：" + t_book.mBookID + ", " +
                                            t_book.mName, 4);
                                    // Besides the cover file, the in-memory copy cached at the
                                    // shelf cover size is recycled unless BitmapUtil reports it
                                    // already recycled.
                                    FILE.deleteFileSafe(PATH.getChapListPathName(t_book.mBookID));
                                    // 图书封面
                                    FILE.deleteFileSafe(t_book.mCoverPath);
                                    Bitmap bitmap = VolleyLoader.getInstance().getCachedBitmap(t_book.mCoverPath,
                                            BookImageView.COVER_WIDTH, BookImageView.COVER_HEIGHT);
                                    if (!BitmapUtil.isRecycled(bitmap)) {
                                        bitmap.recycle();
                                    }
                                    // mType 24 keeps its content in a serialized directory, so
                                    // that directory, the cache entry and the read-time record are
                                    // cleared instead of the single book file.
                                    if(t_book.mType == 24) {
                                        EpubManager.getInstance().getCacheManager().remove(t_book.mFile);
                                        ReadTimeRecorder.clear(t_book.mBookID);
                                        String epubPath = PATH.getSerializedEpubBookDir(t_book.mBookID);
                                        FILE.deleteDirectory(new File(epubPath));
                                    } else {
                                        // For other types, the book file, its download-info file,
                                        // its data and index files and its chapter cache all go.
                                        FILE.deleteFileSafe(c_file);
                                        FILE.deleteFileSafe(DownloadInfo2.getInfoPath(c_file));
                                        FILE.deleteFileSafe(BookPathHelper.getBookDataPath(t_book.mBookID));
                                        FILE.deleteFileSafe(BookPathHelper.getBookIndexPath(t_book.mBookID));
                                        clearChapterCache(t_book.mBookID);
                                    }
                                }
                            }
                            try {
                                // A failure here is only logged, so the remaining cleanup and the
                                // other books still run, and the transaction can still be marked
                                // successful.
                                DBAdapter.getInstance().deleteBook(t_book.mID);
                            } catch (Throwable e) {
                                LOG.e(e);
                            }
                            // Removal uses the shelf key k, not the row id mID.
                            BookShelfManager.getInstance().removeBookById(k);
                            // 删除推荐位置信息缓存
                            File directory = new File(PATH.getBookRecomendPath(c_file));
                            if (directory.exists() && directory.isDirectory()) {
                                FILE.deleteDirectory(directory);
                            }
                            BookInfoCache.remove(String.valueOf(t_book.mBookID));
                            BookRecordCache.remove(String.valueOf(t_book.mBookID));
                            if (deleteCache) {
                                BookExtraInfoManager.getInstance().remove(String.valueOf(t_book.mBookID));
                            }
                            PreferenceManager2.getInstance().removeBook(String.valueOf(t_book.mBookID));
                            ReadSessionManager.getInstance().close(c_file);
                            PresetBookManager.removePresetBook(String.valueOf(v.mBookId));
                            // One 204 per book with a row; entries handled by the else branch send
                            // none.
                            handler.sendEmptyMessage(204);
                            // Each deletion is recorded here, but sync is scheduled only once,
                            // after the loop.
                            BookshelfCloudSync.recordBookDeletion(v);
                        } else {
                            // 没有书籍记录时，只删除书架条目
                            String t_class = DBAdapter.getInstance().queryShelfItemClassById(k);
                            DBAdapter.getInstance().deleteShelfItemBookById(k);
                            if (!DBAdapter.isFolderTypeBookShelf(t_class)) {
                                // 不是文件夹的话，需要清除无效的空文件夹
                                LinkedList<String> delClsLst = new LinkedList<>();
                                delClsLst.add(t_class);
                                DBAdapter.getInstance().clearInvalidClass(delClsLst);
                            }
                            BookShelfManager.getInstance().removeBookById(k);
                        }
                    }
                    // Also reached after a cancel, so a partial batch is scheduled for sync and
                    // marked successful.
                    BookshelfCloudSync.scheduleAutoSync();
                    DBAdapter.getInstance().setTransactionSuccessful();
                } catch (Exception e) {
                    LOG.e(e);
                } finally {
                    // In finally so every beginTransaction is paired with an end, even when the
                    // loop threw.
                    DBAdapter.getInstance().endTransaction();
                }
            }
            // Runs after the lock is released. For example, bids "101,205," becomes "101,205" with
            // num 2.
            if (bids.length() > 0) {
                bids.deleteCharAt(bids.lastIndexOf(","));
                src.deleteCharAt(src.lastIndexOf(","));
                names.deleteCharAt(names.lastIndexOf(","));
                types.deleteCharAt(types.lastIndexOf(","));
                ArrayMap<String, String> params = new ArrayMap<String, String>();
                params.put("num", String.valueOf(n_num));
                params.put("bid", bids.toString());
                params.put("src", src.toString());
                params.put("bookname", names.toString());
                params.put("ct", types.toString());
                params.put("ti", String.valueOf(System.currentTimeMillis()));
                params.put("uid", Account.getInstance().getUserName());
                // The event carries the count, ids, sources, names, type tokens, the current time
                // in milliseconds and the account user name.
                BEvent.event("ps05", params);
                DeletedBookRecorder.getInstance().onBooksDeleted(bids.toString());
                DeletedBookNotifier.getInstance().onBooksDeleted(bids.toString());
                ReadHistoryManager.getInstance().onBooksDeleted(bids.toString());
            }
            // All qualifying ids go in a single request, after the trailing comma is removed.
            if(mIds.length() > 0) {
                mIds.deleteCharAt(mIds.lastIndexOf(","));
                postDeletedBookIds(mIds);
            }
        }
        // Clears only the local snapshot; the manager's map was already updated entry by entry.
        hashMap.clear();
        handler.sendEmptyMessage(202);
    }
}
