/*
 * Uploads a user's local bookmarks, highlights and ideas for a set of books when they are newer
 * than the server's copies. start() loads each book's local ReadingProgress, records its bookKey,
 * and requests the server's per-item timestamps for those keys. For each book in the response,
 * local entries that the server holds at an equal or later marktime are dropped. What remains
 * becomes one ReadingProgressBatch entry per book, which is encoded and posted to url through the
 * inherited httpRequest. versionsById and bookIdsByVersion are filled by requestVersions and read
 * by the later response steps, so start() must run first.
 */
package app.cloud;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;
import app.sync.ProgressStamp;
import app.sync.ReadingProgress;
import app.sync.ReadingProgressBatch;
import app.util.BytesDecoder;
import util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 比较本地与服务器的笔记版本，上传本地较新的数据 */
public class BookSyncTask extends BaseRequest {

    /**
     * Maps each loaded book id to its bookKey. It is filled in requestVersions and read by
     * joinBookIds.
     */
    public LinkedHashMap<Long, String> bookIdsByVersion;
    /**
     * Holds the constructor's para argument, which is passed to every ReadStatistics. The user
     * argument goes to the base constructor instead.
     */
    public String userKey;
    /**
     * Attached to every ReadingProgress built here before it is loaded or uploaded.
     */
    public BookItem bookItem;

    public BookSyncTask(ArrayList<Long> bookIds, String user, String deviceId, String platForm, String para, BookItem item) {
        super(bookIds, user, deviceId, platForm);
        userKey = para;
        bookItem = item;
    }

    /** 本地书籍版本，以书籍key为索引 */
    public LinkedHashMap<String, BookVersion> versionsById;

    /**
     * Pairs a local book id with its version string. Each is stored in versionsById under the
     * book's bookKey, so server rows, which name books by that key, can be matched back to it.
     */
    public class BookVersion {
        public long bookId;
        public String version;
    }

    private void onEmptyResponse(String userKey) {

    }

    /** 服务器返回结果，比较书的版本，看需要更新谁的数据。 */
    private void parseVersionResponse(byte[] result) {
        // Returns early once isValid() is false. Otherwise the body is decoded with BytesDecoder
        // before parsing, and a decoding error is logged and ends the sync pass.
        if (!isValid()) {
            return;
        }
        try {
            byte[] in = BytesDecoder.decode(result);
            String json = new String(in, "UTF-8");

            LOG.D("Cloud", "tryLoadServerVersion onFinishVersion:" + json);
            applyVersionList(json);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private void applyVersionList(String json) {
        try {
            JSONObject jsonRootObject = new JSONObject(json);
            // 解析status
            String status = jsonRootObject.optString("status", "");
            JSONArray jsonArray = jsonRootObject.optJSONArray("res");
            // Only status "0" proceeds. Any other status, or a missing one (which defaults to ""),
            // ends the pass with no upload.
            boolean statusCode = status.equals("0");
            if (statusCode) {
                int len = jsonArray == null ? 0 : jsonArray.length();
                ArrayList<ReadingProgressBatch.BatchEntry> batch = null;
                if (len <= 0) {
                    // When the server lists no books, joinBookIds runs for its BookStore.clear
                    // calls and batch stays null. The block below still builds and posts a
                    // ReadingProgressBatch with those null entries.
                    joinBookIds();
                } else {
                    ArrayList<ReadingProgress> list = new ArrayList<ReadingProgress>();
                    for (int i = 0; i < len; i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        // A null result means the row names a book not loaded in requestVersions;
                        // such rows add nothing to the list.
                        ReadingProgress reading = buildDiffForBook(object);
                        // 数据获取失败，不做上传
                        if (reading != null) {
                            reading.setBookItem(bookItem);
                            list.add(reading);
                        }
                        // batch is rebuilt from the whole list after each row, so after the loop
                        // it holds one entry per collected book.
                        batch = buildUploadItems(list);
                    }
                }
                {
                    // 拼装json
                    ReadingProgressBatch readingProgressBatch = new ReadingProgressBatch();
                    // This block runs for every status "0" response, whether or not rows were
                    // returned.
                    readingProgressBatch.setEntries(batch);
                    JSONObject obj = readingProgressBatch.getJSONObject();
                    String json2 = obj.toString();
                    uploadBackup(json2);
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /** 对每本书单独比较版本。 */
    private ReadingProgress buildDiffForBook(JSONObject object) {
        // The server's bookid is matched against the bookKey strings that key versionsById, not
        // against numeric book ids.
        String bookid = object.optString("bookid", ""); // 服务器书籍id

        JSONArray booknotesVerList = object.optJSONArray("booknotesVerList"); // 笔记列表
        JSONArray bookmarksVerList = object.optJSONArray("bookmarksVerList"); // 书签列表
        JSONArray bookScaleNotesVerList = object.optJSONArray("bookScaleNotesVerList");
        int bookmarksLen = bookmarksVerList == null ? 0 : bookmarksVerList.length();
        int bookNoteLen = booknotesVerList == null ? 0 : booknotesVerList.length();
        int bookScaleNoteslen = bookScaleNotesVerList == null ? 0 : bookScaleNotesVerList.length();

        BookVersion version = versionsById.get(bookid);
        if (version == null) {
            // 版本不存在，不用比较内容
            return null;
        }

        // These maps hold server timestamps per item, keyed by uniquecheck. A missing key maps to
        // "" and a missing marktime to 0. A key repeated within one list keeps its last marktime.
        LinkedHashMap<String, Long> marks = new LinkedHashMap<String, Long>();
        LinkedHashMap<String, Long> highLights = new LinkedHashMap<String, Long>();
        LinkedHashMap<String, Long> ideas = new LinkedHashMap<String, Long>();
        for (int i = 0; i < bookmarksLen; i++) {
            JSONObject o = bookmarksVerList.optJSONObject(i);
            String checkUniques = o.optString("uniquecheck", "");
            long millis = o.optLong("marktime", 0);
            marks.put(checkUniques, millis);
        }
        for (int i = 0; i < bookNoteLen; i++) {
            JSONObject o = booknotesVerList.optJSONObject(i);
            String checkUniques = o.optString("uniquecheck", "");
            long millis = o.optLong("marktime", 0);
            highLights.put(checkUniques, millis);
        }
        for (int i = 0; i < bookScaleNoteslen; i++) {
            JSONObject o = bookScaleNotesVerList.optJSONObject(i);
            String checkUniques = o.optString("uniquecheck", "");
            long millis = o.optLong("marktime", 0);
            ideas.put(checkUniques, millis);
        }
        // 获取本地版本对比差异
        ReadingProgress reading = new ReadingProgress(version.bookId);
        // The local copy is loaded again here instead of reusing the one from requestVersions, so
        // it reflects the store at response time.
        reading.setBookItem(bookItem);
        // 读取本地数据
        reading.load();

        ArrayList<String> marksRemove = new ArrayList<String>();
        ArrayList<String> highLightRemove = new ArrayList<String>();
        ArrayList<String> ideaRemove = new ArrayList<String>();

        {
            // 本地待同步的key
            ArrayList<String> scenesList = BookStore.getInstance().getPendingKeys(reading.bookKey);
            int scenelen = scenesList == null ? 0 : scenesList.size();

            // 获取比较差异
            LinkedHashMap<String, ProgressStamp> localMarks = reading.marks;
            // Removals are only collected during iteration. Removing from reading.marks while
            // walking its entrySet would throw ConcurrentModificationException, so the removals
            // are applied after all three loops.
            if (localMarks != null) {
                for (Map.Entry<String, ProgressStamp> mark : localMarks.entrySet()) {
                    String mStyleRemoveId = mark.getKey();
                    if (scenesList != null) {
                        scenesList.remove(mStyleRemoveId);
                    }
                    // A local entry is dropped from upload when the server has the same key at an
                    // equal or later time. For example, local a at 100 versus server a at 120 is
                    // dropped, local b at 200 versus server b at 150 stays, and a local c absent
                    // on the server stays.
                    Long millis = marks.get(mStyleRemoveId);
                    // 服务器数据不旧于本地时，不上传本地数据
                    if (millis != null && millis >= mark.getValue().time) {
                        marksRemove.add(mStyleRemoveId);
                    }
                }
            }

            LinkedHashMap<String, ProgressStamp> localHighLight = reading.highlights;
            if (localHighLight != null) {
                for (Map.Entry<String, ProgressStamp> mark : localHighLight.entrySet()) {
                    String mStyleRemoveId = mark.getKey();
                    if (scenesList != null) {
                        scenesList.remove(mStyleRemoveId);
                    }
                    Long millis = highLights.get(mStyleRemoveId);
                    // Same rule as for marks, using the server's booknotesVerList timestamps.
                    if (millis != null && millis >= mark.getValue().time) {
                        highLightRemove.add(mStyleRemoveId);
                    }
                }
            }

            LinkedHashMap<String, ProgressStamp> localIdeas = reading.ideas;
            if (localIdeas != null) {
                for (Map.Entry<String, ProgressStamp> mark : localIdeas.entrySet()) {
                    String mStyleRemoveId = mark.getKey();
                    if (scenesList != null) {
                        scenesList.remove(mStyleRemoveId);
                    }
                    Long millis = ideas.get(mStyleRemoveId);
                    // Same rule again for ideas, matched against bookScaleNotesVerList.
                    if (millis != null && millis >= mark.getValue().time) {
                        ideaRemove.add(mStyleRemoveId);
                    }
                }
            }

            // 移除服务器上不旧于本地的条目，剩余为需上传的本地数据
            int marksRemoveSize = marksRemove.size();
            int highLightRemoveSize = highLightRemove.size();
            int ideaRemoveSize = ideaRemove.size();
            // What remains in each map after these removals is exactly the set to upload. An empty
            // map later yields empty id lists rather than skipping the book.
            for (int i = 0; i < marksRemoveSize; i++) {
                String removeId = marksRemove.get(i);
                reading.marks.remove(removeId);
            }
            for (int i = 0; i < highLightRemoveSize; i++) {
                String removeId = highLightRemove.get(i);
                reading.highlights.remove(removeId);
            }
            for (int i = 0; i < ideaRemoveSize; i++) {
                String removeId = ideaRemove.get(i);
                reading.ideas.remove(removeId);
            }
        }

        // Returned even when all three maps ended empty, so the book still gets a batch entry.
        return reading;
    }

    /**
     * No request is made when the url field or the manifest is empty. The manifest is taken as
     * UTF-8 bytes and passed through BytesDecoder.encode before posting.
     */
    private void uploadBackup(final String mManiFest) {
        LOG.D("Cloud", "tryBackUpServer:" + mManiFest);
        boolean dontRequest = StringUtil.isEmpty(url) || StringUtil.isEmpty(mManiFest);
        if (dontRequest) {
            return;
        }

        try {
            final byte[] result = BytesDecoder.encode(mManiFest.getBytes("UTF-8"));
            // Replaces the listener on the shared httpRequest. Only byte responses are handled;
            // other event types, errors included, are ignored.
            httpRequest.setListener(new HttpEventListener() {

                @Override
                public void onHttpEvent(HttpEvent event, int eventType, Object param) {
                    switch (eventType) {
                        case HttpEvent.EVENT_BYTES :
                            onBackupResponse(BookSyncTask.this, param);
                            break;

                        default :
                            break;
                    }
                }
            });
            httpRequest.postBytes(url, result);
        } catch (Exception e) {
        }
    }

    public static void onBackupResponse(BookSyncTask obj, Object result) {
        obj.handleBackupResult(result);
    }

    private void handleBackupResult(Object result) {
        LOG.D("Cloud", "tryBackUpServer onFinish:" + result);
        // Parsing runs only while isValid() holds, and a null or empty payload leaves nothing to
        // parse.
        if (!isValid()) {
            return;
        }
        LOG.D("Cloud", "tryBackUpServer onFinish isValid");

        // The cast happens before the try, so the payload must be the byte[] that EVENT_BYTES
        // delivers.
        byte[] rst = (byte[]) result;
        if (rst != null && rst.length > 0) {
            try {
                String json = new String(rst, "UTF-8");
                JSONObject jsonRoot = new JSONObject(json);
                String status = jsonRoot.optString("status", "");
                jsonRoot.optString("msg", "");

                status.equals("0");
            } catch (Exception e) {
            }
        }

    }

    /** 组装每本书需上传的数据 */
    private ArrayList<ReadingProgressBatch.BatchEntry> buildUploadItems(ArrayList<ReadingProgress> reads) {
        // Turns each pruned ReadingProgress into a BatchEntry that ReadStatistics builds from the
        // ids of its remaining items. The ids are passed in the order highlights, bookmarks,
        // ideas.
        int len = reads == null ? 0 : reads.size();
        ArrayList<ReadingProgressBatch.BatchEntry> array = new ArrayList<ReadingProgressBatch.BatchEntry>();
        for (int i = 0; i < len; i++) {
            ReadingProgress reading = reads.get(i);
            reading.setBookItem(bookItem);
            ArrayList<Long> highLights = new ArrayList<Long>();
            ArrayList<Long> bookMarks = new ArrayList<Long>();
            ArrayList<Long> scaleNotes = new ArrayList<Long>();
            ReadStatistics readStatistics = new ReadStatistics(userKey);

            // 取出当前要上传的笔记数据
            LinkedHashMap<String, ProgressStamp> mBookMarks = reading.marks;
            if (mBookMarks != null) {
                for (Map.Entry<String, ProgressStamp> entry : mBookMarks.entrySet()) {
                    ProgressStamp rl = entry.getValue();
                    bookMarks.add(rl.id);
                }
            }
            LinkedHashMap<String, ProgressStamp> mHighlights = reading.highlights;
            if (mHighlights != null) {
                for (Map.Entry<String, ProgressStamp> entry : mHighlights.entrySet()) {
                    ProgressStamp rl = entry.getValue();
                    highLights.add(rl.id);
                }
            }
            LinkedHashMap<String, ProgressStamp> mNotes = reading.ideas;
            if (mNotes != null) {
                for (Map.Entry<String, ProgressStamp> entry : mNotes.entrySet()) {
                    ProgressStamp rl = entry.getValue();
                    scaleNotes.add(rl.id);
                }
            }
            ReadingProgressBatch.BatchEntry batch = readStatistics.buildEntry(highLights, bookMarks, scaleNotes, reading.bookId, reading.bookKey, bookItem);
            array.add(batch);

            // The book's BookStore entry is cleared as soon as its batch entry is built, before
            // the upload is sent or answered.
            BookStore.getInstance().clear(reading.bookKey);
        }
        return array;
    }

    @Override
    public void start() {
        // start() only issues the version request; parsing and uploading follow from its response.
        requestVersions();
    }

    /**
     * Relies on bookIdsByVersion from requestVersions. For each requested id it looks up the
     * recorded bookKey and calls BookStore.clear with it; an id that did not load has no entry, so
     * clear then receives null.
     */
    private String joinBookIds() {
        int len = bookIds == null ? 0 : bookIds.size();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < len; i++) {
            long bookId = bookIds.get(i);
            new ReadStatistics(userKey);
            String id = bookIdsByVersion.get(bookId);

            if (i < len - 1) {
                builder.append(",");
            }

            BookStore.getInstance().clear(id);
        }
        return builder.toString();
    }

    private void requestVersions() {
        // No ids, or none whose ReadingProgress loads, means no request and none of the later
        // steps.
        int len = bookIds == null ? 0 : bookIds.size();
        if (len == 0) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        // Both maps are recreated on every call, so a second start() drops the records of the
        // first.
        versionsById = new LinkedHashMap<String, BookVersion>();
        bookIdsByVersion = new LinkedHashMap<Long, String>();
        for (int i = 0; i < len; i++) {
            long bookId = bookIds.get(i);
            ReadingProgress reading = new ReadingProgress(bookId);
            reading.setBookItem(bookItem);
            // Only books whose local progress loads are sent and recorded. A comma goes before
            // every key but the first, so keys k1 and k2 give k1,k2.
            if (reading.load()) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(reading.bookKey);
                BookVersion bv = new BookVersion();
                bv.version = "" + reading.version;
                bv.bookId = reading.bookId;
                versionsById.put(reading.bookKey, bv);
                bookIdsByVersion.put(bv.bookId, reading.bookKey);
            }
        }
        String bookids = builder.toString();
        boolean dontRequest = StringUtil.isEmpty(bookids);
        if (dontRequest) {
            return;
        }

        // A separate local HttpRequest carries the version query, while the upload later uses the
        // inherited httpRequest.
        HttpRequest request = new HttpRequest();
        request.setListener(new HttpEventListener() {

            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object param) {
                switch (eventType) {
                    case HttpEvent.EVENT_BYTES :
                        // Errors on the version request are ignored, so a failed fetch simply ends
                        // the pass.
                        onVersionResponse(BookSyncTask.this, (byte[]) param);
                        break;

                    default :
                        break;
                }
            }
        });
        {
            // appendURLParam adds its parameters after the bookids query.
            String url = URL.URL_VERSION + "?bookids=" + bookids;
            url = URL.appendURLParam(url);
            LOG.D("Cloud", "tryLoadServerVersion url:" + url);
            request.requestBytes(url);
        }
    }

    public static void onVersionResponse(BookSyncTask obj, byte[] result) {
        obj.parseVersionResponse(result);
    }
}
