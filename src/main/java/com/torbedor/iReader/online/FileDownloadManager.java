/*
 * Keeps the catalogue of downloadable files, such as fonts and skins, and runs their downloads one
 * at a time. init must run first, because it builds mFiles, keyed by target path and kept in
 * database order, from the download table and creates mTypeLists. After that, getDownloadList,
 * updateFileList and the image methods all read and change that one shared map. changeTaskStatus
 * turns an entry into a FileDownload task and otherwise leaves status changes to DownloadManager.
 * updateDownloadInfo copies a task's state back into the entry, and saveDownloadInfo writes it to
 * the database. Preview images download in sequence over a single HttpChannel, and each callback
 * moves on to the next item.
 */
package com.torbedor.iReader.online;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.FontMgr;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.http.HttpChannel;
import com.torbedor.iReader.http.OnHttpEventListener;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class FileDownloadManager extends DownloadManager {
    /**
     * getRunTaskCount is compared against this limit in changeTaskStatus, so a limit of 1 means
     * only one file download runs while later ones are put in the waiting state.
     */
    private static final int TASK_MAX_EXEC_NUM = 1;
    private static final FileDownloadManager mFileDM = new FileDownloadManager();

    private FileDownloadManager() {
    }

    public static FileDownloadManager getInstance() {
        return mFileDM;
    }

    @Override
    public int getMAXExecNum() {
        return TASK_MAX_EXEC_NUM;
    }

    /**
     * Insertion order follows the database query order, so lists built from this map keep that
     * order.
     */
    private Map<String, FILE_DOWNLOAD_DB_ITEM> mFiles; // file pathName -
                                                       // DOWNLOAD_DB_ITEM
    private FileDownloadListUpdate mListUpdate;

    /**
     * The shared preference flag makes the database insert happen only on the first run, while a
     * missing preview image is copied from raw resources on every call. DEFAULT_FONT_ITEM and
     * FILE_IMAGE_ID are read by the same index, so entry i uses image resource i.
     */
    private void initDefaultData() {
        boolean isInit = SPHelper.getInstance().getBoolean("FileDownloadInit", false);
        for (int i = 0; i < DEFAULT_FONT_ITEM.length; i++) {
            FILE_DOWNLOAD_DB_ITEM item = DEFAULT_FONT_ITEM[i];
            if (!isInit) {
                DBAdapter.getInstance().insertDownload(item);
            }
            String name = FILE.getNameNoPostfix(item.filePathName) + FILE_IMAGE_POSTFIX;
            String path = getFileSaveDir(item.type) + name;
            if (!FILE.isExist(path)) {
                InputStream is = APP.getResources().openRawResource(FILE_IMAGE_ID[i]);
                FILE.copy(is, path);
            }
        }
        SPHelper.getInstance().setBoolean("FileDownloadInit", true);
    }

    @Override
    public void init() {
        // initDefaultData runs before the query so that rows it inserts on first run are loaded
        // with the rest.
        super.init();

        initDefaultData();

        mFiles = new LinkedHashMap<String, FILE_DOWNLOAD_DB_ITEM>();
        mTypeLists = new HashMap<Integer, ArrayList<FILE_DOWNLOAD_DB_ITEM>>();

        Cursor cursor = DBAdapter.getInstance().queryDownload(null, null);
        int count = cursor.getCount();
        // With no rows, both maps stay created but empty, so the other methods still work on them.
        if (count <= 0) {
            cursor.close();
            return;
        }
        while (cursor.moveToNext()) {
            FILE_DOWNLOAD_DB_ITEM item = new FILE_DOWNLOAD_DB_ITEM();
            item.id = cursor.getInt(cursor.getColumnIndex("_id"));
            item.type = cursor.getInt(cursor.getColumnIndex("type"));
            item.filePathName = cursor.getString(cursor.getColumnIndex("path"));
            item.showName = cursor.getString(cursor.getColumnIndex("name"));
            item.url = cursor.getString(cursor.getColumnIndex("url"));
            item.imageURL = cursor.getString(cursor.getColumnIndex("image_url"));
            item.fileTotalSize = cursor.getInt(cursor.getColumnIndex("file_size"));
            item.status = cursor.getInt(cursor.getColumnIndex("status"));
            item.sizeString = cursor.getString(cursor.getColumnIndex("size_str"));
            item.progressInfo = "";
            // For status 2 the progress comes from the temp file already on disk. For example, 512
            // bytes of a 2048-byte file gives 512*100/2048 = "25%". A total size of 0 shows "0%"
            // and avoids dividing by zero.
            if (item.status == 2) {
                if (item.fileTotalSize != 0) {
                    long size = FILE.getSize(Download.createTmpPathName(item.filePathName));
                    item.progressInfo = size * 100 / item.fileTotalSize + "%";
                } else {
                    item.progressInfo = "0%";
                }
            }

            // check the downloaded file still exists
            if (item.status == 4 && Device.isSDCardMounted()) {
                if (!FILE.isExist(item.filePathName)) {
                    // update status
                    item.status = 0;
                    DBAdapter.getInstance().updateDownload(item);
                }
            }
            // Fonts FontMgr already knows are forced to status 4 in memory only; this is not
            // saved, and it overrides the reset above.
            if (FontMgr.getInstance().containsKey(item.showName))
                item.status = 4;
            mFiles.put(item.filePathName, item);
        }
        cursor.close();
    }

    /**
     * Cancels the list refresh and any image transfer, then pauses running downloads. A later
     * startUpdateList creates a new FileDownloadListUpdate.
     */
    public void release() {
        if (mListUpdate != null) {
            mListUpdate.cancel();
            mListUpdate = null;
        }
        if (mImageHttpChannel != null) {
            mImageHttpChannel.cancel();
            mImageHttpChannel = null;
        }

        pauseAll();
    }

    public void startUpdateList(int fileType) {
        if (mListUpdate == null) {
            mListUpdate = new FileDownloadListUpdate();
        }
        mListUpdate.start(fileType);
    }

    private Map<Integer, ArrayList<FILE_DOWNLOAD_DB_ITEM>> mTypeLists;

    /**
     * Returns the same cached list object for a type on every call, cleared and refilled from
     * mFiles, so a list a caller kept earlier is changed too. updateFileList also adds to and
     * removes from these cached lists.
     */
    public ArrayList<FILE_DOWNLOAD_DB_ITEM> getDownloadList(int fileType) {
        ArrayList<FILE_DOWNLOAD_DB_ITEM> items = mTypeLists.get(fileType);
        if (items == null) {
            items = new ArrayList<FILE_DOWNLOAD_DB_ITEM>();
            mTypeLists.put(fileType, items);
        }
        items.clear();
        Set<String> keys = mFiles.keySet();
        for (String key : keys) {
            FILE_DOWNLOAD_DB_ITEM item = mFiles.get(key);
            if (item != null && item.type == fileType) {
                items.add(item);
            }
        }

        return items;
    }

    public FILE_DOWNLOAD_DB_ITEM getDownloadItem(String filePathName) {
        FILE_DOWNLOAD_DB_ITEM item = mFiles.get(filePathName);
        return item;
    }

    public void updateDownloadInfo(String filePathName) {
        FILE_DOWNLOAD_DB_ITEM item = getDownloadItem(filePathName);
        if (item == null) {
            return;
        }

        // Without a task, getDownloadInfo gives null and the entry keeps its values.
        DOWNLOAD_INFO info = getDownloadInfo(filePathName);
        if (info == null) {
            return;
        }
        item.status = info.downloadStatus;
        // A size already known from the database is kept; the task's size only fills in a 0.
        if (item.fileTotalSize == 0) {
            item.fileTotalSize = info.fileTotalSize;
        }
        if (info.fileTotalSize != 0) {
            item.progressInfo = info.fileCurrSize * 100 / info.fileTotalSize + "%";
        } else {
            item.progressInfo = "0%";
        }
    }

    /**
     * Writes whatever updateDownloadInfo last set in memory; the logged count is the number of
     * rows updated.
     */
    public void saveDownloadInfo(String filePathName) {
        FILE_DOWNLOAD_DB_ITEM item = getDownloadItem(filePathName);
        if (item == null) {
            return;
        }
        int count = DBAdapter.getInstance().updateDownload(item);
        LOG.I("ireader2", "saveDownloadInfo:" + count);
    }

    @Override
    public synchronized void changeTaskStatus(String filePathName) {
        LOG.E("filePathName", "filePathName:" + filePathName);
        // A first request builds the task from the entry's URL and size. mFiles must hold
        // filePathName here, because item is dereferenced without a check. If a task already
        // exists, DownloadManager decides the next state.
        if (!isHaveTask(filePathName)) {
            FILE_DOWNLOAD_DB_ITEM item = mFiles.get(filePathName);

            Download task = new FileDownload();
            task.init(item.url, filePathName, item.fileTotalSize, true);
            addTask(task);

            // With the limit of 1, a new task is queued as waiting while another one runs.
            if (getRunTaskCount() >= getMAXExecNum()) {
                task.waiting();
                return;
            }

            if (task.getRunStatus() == 0) {
                task.start();
                return;
            }
        }

        super.changeTaskStatus(filePathName);
    }

    private HttpChannel mImageHttpChannel;
    private ArrayList<FILE_DOWNLOAD_DB_ITEM> mImageItems;
    private int mImageCurrIndex;
    private int mImageType;

    /**
     * Restarts the image pass for one type. The list is cleared and the index reset, and
     * imageDownloadNext cancels any transfer that is still in progress.
     */
    public void startImageDownload(int fileType) {
        if (mImageItems == null) {
            mImageItems = new ArrayList<FILE_DOWNLOAD_DB_ITEM>();
        }
        mImageItems.clear();

        Set<String> keys = mFiles.keySet();
        for (String key : keys) {
            FILE_DOWNLOAD_DB_ITEM item = mFiles.get(key);
            if (item != null && item.type == fileType) {
                mImageItems.add(item);
            }
        }
        mImageType = fileType;
        mImageCurrIndex = 0;

        imageDownloadNext();
    }

    private void imageDownloadNext() {
        if (mImageCurrIndex >= mImageItems.size()) {
            LOG.I("ireader2", "imageDownloadNext finish");
            return;
        }

        FILE_DOWNLOAD_DB_ITEM item = mImageItems.get(mImageCurrIndex);
        // The index moves forward before the request, so the callback finds its item at
        // mImageCurrIndex - 1.
        mImageCurrIndex++;

        final String localPath = getImagePathName(item);

        // Images that already exist are skipped by calling recursively, so a long run of existing
        // images makes the call stack deeper.
        if (FILE.isExist(localPath)) {
            imageDownloadNext();
            return;
        }
        if (mImageHttpChannel != null) {
            mImageHttpChannel.cancel();
        }
        mImageHttpChannel = new HttpChannel();
        mImageHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(HttpChannel httpClient, int msgid, Object extra) {
                switch (msgid) {
                    case HttpChannel.EVENT_ERROR:
                        // A failed image does not stop the pass; the next item is tried.
                        imageDownloadNext();
                        break;
                    case HttpChannel.EVENT_FILE_DONE: {
                        int index = mImageCurrIndex - 1;
                        // The bounds check covers a list that was cleared or refilled by a later
                        // startImageDownload.
                        if (index >= 0 && index < mImageItems.size()) {
                            FILE_DOWNLOAD_DB_ITEM item = mImageItems.get(index);
                            APP.sendMessage(129, item.filePathName);
                        }
                        imageDownloadNext();
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        mImageHttpChannel.getUrlFile(item.imageURL, localPath);
    }

    /**
     * Merges a fetched list into mFiles. Unknown paths are inserted into the database, the map and
     * any cached type list, and are marked 4 if the file is already on disk. Known paths flagged
     * isHidden == 1 are deleted everywhere. Other known paths are left as they are. The message
     * carries the number of added entries.
     */
    public void updateFileList(ArrayList<FILE_DOWNLOAD_DB_ITEM> items) {
        int added = 0;
        for (int i = 0; i < items.size(); i++) {
            FILE_DOWNLOAD_DB_ITEM item = items.get(i);
            FILE_DOWNLOAD_DB_ITEM fileItem = mFiles.get(item.filePathName);
            if (fileItem == null) {
                if (FILE.isExist(item.filePathName)) {
                    item.status = 4;
                }
                DBAdapter.getInstance().insertDownload(item);
                added++;
                mFiles.put(item.filePathName, item);
                ArrayList<FILE_DOWNLOAD_DB_ITEM> lists = mTypeLists.get(item.type);
                if (lists != null) {
                    lists.add(item);
                }
            } else {
                if (item.isHidden == 1) {
                    DBAdapter.getInstance().deleteDownload(item.filePathName);
                    mFiles.remove(item.filePathName);
                    // The cached entry is removed by using fileItem's type and object, not the
                    // incoming item's, because the list holds the stored object.
                    ArrayList<FILE_DOWNLOAD_DB_ITEM> lists = mTypeLists.get(fileItem.type);
                    if (lists != null) {
                        lists.remove(fileItem);
                    }
                }
            }
        }

        APP.sendMessage(128, added, 0);
    }

    public static String getFileSaveDir(int fileType) {
        if (fileType == 1) {
            return PATH.getFontDir();
        } else if (fileType == 2) {
            return PATH.getSkinDir();
        }
        // Types other than 1 and 2 map to "", so their paths resolve relative to the bare name.
        return "";
    }

    /**
     * The preview sits next to the saved file's type directory and uses the file's base name with
     * a .png suffix.
     */
    public static String getImagePathName(FILE_DOWNLOAD_DB_ITEM item) {
        return getFileSaveDir(item.type) + FILE.getNameNoPostfix(item.filePathName)
                + FILE_IMAGE_POSTFIX;
    }

    private static final FILE_DOWNLOAD_DB_ITEM[] DEFAULT_FONT_ITEM = {};

    private static final String FILE_IMAGE_POSTFIX = ".png";
    private static final int[] FILE_IMAGE_ID = {};

}
