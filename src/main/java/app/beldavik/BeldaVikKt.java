/*
 * Turns lists of BookInfo2 and Contents records into org.json arrays, one JSON object per element
 * in list order, with every null field value written as the string "None" through nullToNone. A
 * book entry carries only its id unless that id is exactly "0", in which case the eight detail
 * fields are added. A JSONException is printed, ends the loop early, and the array built so far is
 * returned.
 */
package app.beldavik;

import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class BeldaVikKt {
    /**
     * A null and a real value of "None" both come out as "None", so the JSON output cannot tell
     * them apart.
     */
    @NotNull
    public static final String nullToNone(@Nullable String nullToNone) {
        return nullToNone != null ? nullToNone : "None";
    }

    @NotNull
    public static final JSONArray bookInfosToJson(@NotNull ArrayList<BookInfo2> bookInfos) {
        // A null list is rejected by throwing before any array is built.
        Intrinsics.checkNotNullParameter(bookInfos, "bookInfos");
        JSONArray array = new JSONArray();
        try {
            Iterator<BookInfo2> it = bookInfos.iterator();
            while (it.hasNext()) {
                BookInfo2 bookInfo = it.next();
                JSONObject object = new JSONObject();
                object.put("book_id", nullToNone(bookInfo.getBookIdValue()));
                // Exact string match: an id of "0" adds the detail fields, while any other id, for
                // example "17", yields only {"book_id":"17"}; a null id prints as "None" and also
                // gets no details.
                if ("0".equals(bookInfo.getBookIdValue())) {
                    object.put("book_name", nullToNone(bookInfo.getBookNameValue()));
                    object.put("author", nullToNone(bookInfo.getAuthorValue()));
                    object.put("isbn", nullToNone(bookInfo.getIsbnValue()));
                    object.put("file_size", nullToNone(bookInfo.getFileSizeValue()));
                    object.put("file_type", nullToNone(bookInfo.getFileTypeValue()));
                    object.put("word_cnt", nullToNone(bookInfo.getWordCntValue()));
                    object.put("chapter_cnt", nullToNone(bookInfo.getChapterCntValue()));
                    object.put("import_source", nullToNone(bookInfo.getImportSourceValue()));
                }
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    @NotNull
    public static final JSONArray contentsToJson(@NotNull ArrayList<Contents> contents) {
        Intrinsics.checkNotNullParameter(contents, "contents");
        JSONArray array = new JSONArray();
        try {
            Iterator<Contents> it = contents.iterator();
            while (it.hasNext()) {
                Contents entry = it.next();
                JSONObject object = new JSONObject();
                object.put("content", nullToNone(entry.getContentValue()));
                object.put("content_number", nullToNone(entry.getContentNumberValue()));
                object.put("content_id", nullToNone(entry.getContentIdValue()));
                object.put("content_type", nullToNone(entry.getContentTypeValue()));
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }
}
