/*
 * Reports bookshelf book exposure events at most once per book per day-long window, and keeps the
 * books already reported in a JSON file in the internal cache directory. onExpose passes the
 * incoming map to a background task. That task loads the cached list, drops incoming entries whose
 * key matches a cached book, reports the rest in batches, and rewrites the file with cached and
 * newly reported books together. Once more than a day has passed since the stored timestamp, the
 * cache is ignored and overwritten, so every book is reported again in the new window.
 */
package app.bookshelf.sync;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BlockRes;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Collection.behavior.ExposeBlock;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import tracker.ActionTracker;
import exposure.BookExposeItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import task.TaskRunner;

/**
 * 合并以天为单位上报的曝光事件缓存
 */
public class BookExposeCache {

    public static final String EXPOSE_TAG = "BookExpose";

    public static final int ONE_DAY_MS = 24 * 60 * 60 * 1000;

    public static final int ONE_HOUR_MS = 60 * 60 * 1000;

    public static final int EXPOSE_BATCH_SIZE = 5;

    /**
     * Returns true when more than ONE_DAY_MS has passed since the stored timestamp, and on that
     * path also moves the timestamp to now, so only the first call in a new window sees true; with
     * nothing stored, the default 0 makes the first call true.
     */
    private boolean isDailyWindowExpired() {
        // 离上次书架曝光事件是否已经超过一天
        long lastTimeStamp = SPHelperTemp.getInstance().getLong("ShelfBookEventTimeStamp", 0L);
        long diff = System.currentTimeMillis() - lastTimeStamp;
        if (diff > ONE_DAY_MS) {
            SPHelperTemp.getInstance().setLong("ShelfBookEventTimeStamp", System.currentTimeMillis());
            return true;
        }

        return false;
    }

    private List<BookExposeItem> loadCache() {
        // 每天上报一次缓存
        if (isDailyWindowExpired()) {
            // An expired window discards the old cache, so every incoming book is reported again
            // and the caller's write starts a fresh file.
            return null;
        }

        String cacheFolder = PATH.getCacheDirInternal();
        File cacheFile = new File(cacheFolder, "aaa.a");
        if (!FILE.isExist(cacheFile.getPath())) {
            return null;
        }

        String jsonStr = FILE.read(cacheFile.getPath());
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        // The parsed list is what the caller treats as the books already reported in the current
        // window.
        List<BookExposeItem> aCache = JSON.parseArray(jsonStr, BookExposeItem.class);
        return aCache;
    }

    private void mergeCachedItems(Map<String, BookExposeItem> exposeMap, List<BookExposeItem> cachedItem, Map<String, BookExposeItem> need2Save) {
        if (cachedItem == null || cachedItem.isEmpty()) {
            return;
        }

        for (BookExposeItem item : cachedItem) {
            // Each cached book is kept for the next write and removed from the incoming map under
            // the key bookName#bookId, so it is not reported twice in one window.
            String key = item.bookName + "#" + item.bookId;
            need2Save.put(key, item);
            exposeMap.remove(key);
        }
    }

    private void reportExposeAsync(final Map<String, BookExposeItem> items) {
        if (items == null) {
            return;
        }

        // 异步上报事件
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // The copy is made when the task runs, and only the copy is filtered by the merge,
                // so the caller's map is left unchanged.
                Map<String, BookExposeItem> itemMapClone = new HashMap<>(items);
                try {
                    // Order matters: loading comes before the merge, and the write comes after
                    // reporting so the file holds both the cached and the newly reported books.
                    List<BookExposeItem> aCache = loadCache();
                    Map<String, BookExposeItem> need2Save = new HashMap<>();
                    mergeCachedItems(itemMapClone, aCache, need2Save);

                    // aCache 中的数据已经使用完毕，现在要写入一个新的
                    reportExpose(itemMapClone);
                    need2Save.putAll(itemMapClone);
                    writeCacheFile(need2Save);
                } catch (Throwable e) {
                    // Any failure, including a parse error on a corrupt cache file, is logged and
                    // the run ends without writing the cache.
                    LOG.e(e);
                }
            }
        });
    }

    private void reportExpose(Map<String, BookExposeItem> map) {
        if (map == null || map.isEmpty()) {
            return;
        }

        // 上报曝光事件
        List<ExposeBlock> exposeList = new ArrayList<>();
        int count = 0;
        // Non-null values are counted first so that the last, possibly partial, batch can be
        // detected when count reaches total.
        int total = 0;
        for (BookExposeItem v : map.values()) {
            if (v != null) {
                total++;
            }
        }
        Set<Map.Entry<String, BookExposeItem>> entries = map.entrySet();
        for (Map.Entry<String, BookExposeItem> entry : entries) {
            BookExposeItem value = entry.getValue();
            if (value == null) {
                continue;
            }

            ExposeBlock exposeBlock = new ExposeBlock();
            exposeBlock.id = String.valueOf(value.bookId);
            exposeBlock.name = value.bookName;
            exposeBlock.type = "bk";
            exposeBlock.pos = String.valueOf(value.position);
            List<BlockRes> listBlockRes = new ArrayList<>();
            BlockRes blockRes = new BlockRes();
            blockRes.type = ActionTracker.getResType(value.bookSrc);
            listBlockRes.add(blockRes);
            exposeBlock.res = listBlockRes;
            exposeList.add(exposeBlock);
            count++;

            // 5 条上报一次
            if (exposeList.isEmpty() || (count % EXPOSE_BATCH_SIZE != 0 && count != total)) {
                continue;
            }

            EventMapData mapData = new EventMapData();
            mapData.page_type = "bookshelf";
            mapData.page_name = "\u4e66\u67b6\u9875";
            mapData.cli_res_type = "expose";
            // The blocks are copied before the shared list is cleared for the next batch.
            mapData.blocks = new ArrayList<>(exposeList);
            exposeList.clear();
            Util.showEvent(mapData, false);
        }
    }

    private void writeCacheFile(Map<String, BookExposeItem> map) {
        if (map == null) {
            return;
        }

        Collection<BookExposeItem> values = map.values();
        String toJson = JSON.toJSONString(new ArrayList<>(values));
        if (TextUtils.isEmpty(toJson)) {
            return;
        }

        String cacheFolder = PATH.getCacheDirInternal();
        File cacheFile = new File(cacheFolder, "aaa.a");
        // Any existing file is removed before writing, so the new list replaces it instead of
        // adding to it.
        if (FILE.isExist(cacheFile.getPath())) {
            FILE.delete(cacheFile.getPath());
        }

        try {
            FILE.writeFile(toJson.getBytes("UTF-8"), cacheFile.getPath());
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public void onExpose(Map<String, BookExposeItem> map) {
        // Calls made while Util.inQuickClick() returns true are dropped, without reporting or
        // caching.
        if (Util.inQuickClick()) {
            return;
        }

        reportExposeAsync(map);
    }
}
