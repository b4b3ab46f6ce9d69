package upload;

import com.torbedor.iReader.DB.SPHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import privacy.PrivacyDialogs;

/**
 * Chapters read far enough to count, kept for upload: each record holds the day, chapter and book.
 * Recording is on only after the network warning was accepted; at most MAX_RECORDS are kept, the
 * oldest dropped first.
 */
public class UploadConfig {

    public static final String KEY_RECORDS = "upload_read_records";
    public static final int MAX_RECORDS = 200;

    public static boolean isEnabled() {
        return PrivacyDialogs.isNetWarnAccepted();
    }

    public static synchronized void record(String time, int chapterId, int bookId) {
        try {
            String stored = SPHelper.getInstance().getString(KEY_RECORDS, "");
            JSONArray records = stored == null || stored.isEmpty() ? new JSONArray() : new JSONArray(stored);
            for (int i = 0; i < records.length(); i++) {
                JSONObject r = records.getJSONObject(i);
                if (r.optInt("bookId") == bookId && r.optInt("chapterId") == chapterId
                        && String.valueOf(time).equals(r.optString("time"))) {
                    return;
                }
            }
            JSONObject record = new JSONObject();
            record.put("time", time);
            record.put("chapterId", chapterId);
            record.put("bookId", bookId);
            records.put(record);
            JSONArray kept = new JSONArray();
            for (int i = Math.max(0, records.length() - MAX_RECORDS); i < records.length(); i++) {
                kept.put(records.get(i));
            }
            SPHelper.getInstance().setString(KEY_RECORDS, kept.toString());
        } catch (Exception e) {
            SPHelper.getInstance().setString(KEY_RECORDS, "");
        }
    }
}
