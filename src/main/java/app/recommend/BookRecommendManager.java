/*
 * Loads a book's recommendation files from versioned directories under its recommend root and
 * reports each placement to an OnRecommendListener, then may start a background download.
 * refreshRecommend drives the flow: it unpacks a waiting temporary zip into a directory named
 * after its version, or else loads the highest existing version. It prunes older versions once a
 * load succeeds. A static pending list of book paths is marked when a download starts and released
 * by the task callback or on exception. While a path is pending, refresh neither consumes the
 * temporary file nor starts another download.
 */
package app.recommend;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import task.TaskRunner;

import app.misc.BaseRecommendTask;
import recommendtask.CpsRecommendTask;
import app.misc.MagazineRecommendTask;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.BytesDecoder;

import bookmodel.RecommendFile;

public class BookRecommendManager {

    /* 延时更新，默认1天 */
    public int updateDelayDays = 1;
    /**
     * Marks a version that could not be read or loaded; refreshRecommend hands it to the download
     * when nothing was parsed.
     */
    public static final int INVALID_VERSION = -1;

    public BookRecommendManager() {
        // Replaces the field initializer with the stored value; the 1 passed alongside matches the
        // field default.
        updateDelayDays = SPHelper.getInstance().getInt("BookRecommendUpdateDelay", 1);
    }

    public void setListener(OnRecommendListener listener) {
        this.listener = listener;
    }

    public OnRecommendListener listener;

    public interface OnRecommendListener {
        /**
         * file is the html path inside the unpacked version directory, and position is one entry
         * of its position array.
         */
        void onRecommendFile(String file, int position, int id);
    }

    /**
     * Shared by both download tasks; success and error alike drop the reported path from the
     * pending list.
     */
    public BaseRecommendTask.RecommendListener callback = new BaseRecommendTask.RecommendListener() {

        @Override
        public void onError(String path) {
            releasePending(path);
        }

        @Override
        public void onSuccess(String path) {
            releasePending(path);
        }
    };

    /**
     * Guarded only through the synchronized static methods below. add does not check membership
     * and remove drops one occurrence, so a path marked twice needs two releases.
     */
    public static List<String> pendingPaths = new ArrayList<String>();

    public static synchronized void addPending(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            pendingPaths.add(filePath);
        }
    }

    public static synchronized void removePending(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            pendingPaths.remove(filePath);
        }
    }

    public static synchronized boolean isPending(String filePath) {
        // A null or empty path counts as pending, which makes refreshRecommend skip both the
        // temporary package and the download for that book.
        return TextUtils.isEmpty(filePath) || pendingPaths.contains(filePath);
    }

    public static void releasePending(String filePath) {
        removePending(filePath);
    }

    public static void markPending(String filePath) {
        addPending(filePath);
    }

    /**
     * Loads the newest local recommend files of the book and, for magazines, requests an update.
     */
    public void refreshRecommend(BookItem book, ArrayList<String> existedIds, int type) {
        if (book == null)
            return;
        // Read once up front; a mark set later by this call's download does not affect this run.
        boolean isPending = isPending(book.mFile);

        String rootDir = PATH.getBookRecomendPath(book.mFile);
        String updateTmpFile = PATH.getBookRecomendTmpFile(book.mFile);
        int ver = INVALID_VERSION;
        boolean isParsed = false;
        // A deletion signal wipes the whole root, so the lookups below find no version directory.
        if (FILE.isExist(PATH.getBookRecomendDelSignalFile(book.mFile))) {
            FILE.deleteDirectory(new File(rootDir));
        }
        ver = FILE.getMaxVersion(rootDir);
        String dir = FILE.getMaxVersionDir(rootDir);
        boolean isTmpExist = FILE.isExist(updateTmpFile);
        // While a download is pending, the temporary file is left untouched and the newest
        // unpacked version is loaded instead.
        if (isTmpExist && !isPending) {
            ver = readRecommendVersion(updateTmpFile);
            if (ver != INVALID_VERSION) {
                // rootDir is joined directly, so it must end with a separator, e.g. "/r/" and
                // version 7 give "/r/7/".
                String toPath = rootDir + ver + "/";
                FILE.createDir(toPath);
                new BytesDecoder().unzip(updateTmpFile, toPath, true);
                isParsed = loadRecommendFiles(ver, toPath);
            }
            // Deleted whether or not its version was readable, so an unreadable package is not
            // tried again.
            FILE.delete(updateTmpFile);
        } else { // load latest version
            if (!TextUtils.isEmpty(dir)) {
                isParsed = loadRecommendFiles(ver, dir);
            }
        }
        // Older versions are pruned only after a load that returned true.
        if (isParsed) {
            deleteOldVersions(rootDir);
        } else {
            // Reset so the download is given no usable current version.
            ver = INVALID_VERSION;
        }
        // Only magazines request updates here; the request runs on a TaskRunner thread.
        if (!isPending && book.isMagazine()) {
            downloadMagazineRecommend(book, rootDir, updateTmpFile, ver);
        }
    }

    private void deleteOldVersions(String rootDir) {
        // Removes each directory the helper reports as below the maximum version, skipping empty
        // or missing paths.
        List<String> oldDirs = FILE.getVersionDirBelowMax(rootDir);
        for (String oldPath : oldDirs) {
            if (!TextUtils.isEmpty(oldPath) && FILE.isDirExist(oldPath)) {
                FILE.deleteDirectory(new File(oldPath));
            }
        }
    }

    private List<RecommendFile> parseRecommendFiles(final String toPath, String infoPath) {
        List<RecommendFile> files = new ArrayList<>();
        String json = Util.readJson(infoPath);
        // Expects {"files":[{"html":name,"position":[ints]}]}. Any exception ends parsing and
        // returns the files already added; an entry that fails midway is not added.
        try {
            JSONObject jsonobj = new JSONObject(json);
            JSONArray jsonarr = jsonobj.getJSONArray("files");
            for (int i = 0; i < jsonarr.length(); i++) {
                RecommendFile file = new RecommendFile();
                JSONObject jo = (JSONObject) jsonarr.get(i);
                // The html name is joined onto the version directory to form a full path.
                file.url = toPath + jo.getString("html");
                JSONArray pos = jo.getJSONArray("position");
                file.positions = new int[pos.length()];
                for (int j = 0; j < pos.length(); j++) {
                    file.positions[j] = pos.getInt(j);
                }
                files.add(file);
            }
        } catch (Exception e) {
        }
        return files;
    }

    private boolean loadRecommendFiles(int version, final String dir) {
        String infoFile = PATH.getBookRecomendInfoFile(dir);
        // A version directory without an info file is treated as broken and removed.
        if (!FILE.isExist(infoFile)) {
            FILE.deleteDirectory(new File(dir));
            return false;
        }
        // Counts across all files, so ids differ within one version; it advances only while a
        // listener is set.
        int unique = 0; // position unique value
        List<RecommendFile> files = parseRecommendFiles(dir, infoFile);
        for (RecommendFile file : files) {
            if (file != null) {
                for (int pos : file.positions) {
                    if (listener != null) {
                        // e.g. version 5 with position arrays [2, 9] and [4] gives ids 5000, 5001
                        // and 5002.
                        listener.onRecommendFile(file.url, pos, version * 1000 + unique);
                        unique++;
                    }
                }
            }
        }
        // True even when no file or position was parsed, which still lets older versions be
        // pruned.
        return true;
    }

    public static int getUpdateDelay(BookRecommendManager mgr) {
        return mgr.updateDelayDays;
    }

    public static BaseRecommendTask.RecommendListener getCallback(BookRecommendManager mgr) {
        return mgr.callback;
    }

    private int readRecommendVersion(String zipFile) {
        if (!FILE.isExist(zipFile)) {
            return INVALID_VERSION;
        }
        BytesDecoder decoder = new BytesDecoder();
        // Reads just the info entry from the zip without unpacking it.
        String json = decoder.readEntry(zipFile, PATH.getBookRecomendInfoFileName());
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // A missing or non-integer version key lands in the catch and yields
                // INVALID_VERSION.
                return jsonObject.getInt("version");
            } catch (Exception e) {
            }
        }
        return INVALID_VERSION;
    }

    private void downloadRecommend(BookItem book, ArrayList<String> excludeTypes, int type, String rootDir, String updateTmpFile, int curVersion) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String recomendUpdateFile = PATH.getBookRecomendUpdateFile(rootDir);

                    long lastModifyTime = FILE.getLastModified(recomendUpdateFile);
                    // Returns early if the marker was touched within the delay. The long cast
                    // keeps the product from overflowing int: one day is 86,400,000 ms, and 30
                    // days is 2,592,000,000, above Integer.MAX_VALUE.
                    if (System.currentTimeMillis() - lastModifyTime < (long) getUpdateDelay(BookRecommendManager.this) * 24 * 3600 * 1000) {
                        return;
                    }
                    FILE.createDir(rootDir);
                    // Rewriting the two-byte marker refreshes its modification time, starting a
                    // new delay window before the request is sent.
                    FILE.writeFile(new byte[]{0x00, 0x00}, recomendUpdateFile);

                    // Marked before the task starts; the callback or the catch below releases it.
                    markPending(book.mFile);
                    CpsRecommendTask recommendTask = new CpsRecommendTask(URL.URL_CPS_BOOK_RECOMEND);
                    recommendTask.setListener(getCallback(BookRecommendManager.this));
                    recommendTask.setType(type);
                    recommendTask.setExistedIds(excludeTypes);
                    recommendTask.update(book, updateTmpFile, curVersion);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Without this release the book stays pending, and later refreshes skip the
                    // temporary file and the download.
                    releasePending(book.mFile);
                }
            }
        });
    }

    private void downloadMagazineRecommend(BookItem book, String rootDir, String updateTmpFile, int ver) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same steps as downloadRecommend but without the delay check, so each
                    // non-pending magazine refresh sends a request.
                    String recomendUpdateFile = PATH.getBookRecomendUpdateFile(rootDir);
                    FILE.createDir(rootDir);
                    FILE.writeFile(new byte[]{0x00, 0x00}, recomendUpdateFile);

                    markPending(book.mFile);
                    MagazineRecommendTask recommendTask = new MagazineRecommendTask(URL.URL_MAGAZINE_BOOK_RECOMEND);
                    recommendTask.setListener(getCallback(BookRecommendManager.this));
                    recommendTask.update(book, updateTmpFile, ver);
                } catch (Exception e) {
                    e.printStackTrace();
                    releasePending(book.mFile);
                }
            }
        });
    }

}
