package app.playback;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;

import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSSaveBean;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reading-aloud helpers: the book last handed to reading aloud (kept across starts), speech time
 * of text, the status code of the play-status broadcast and unpacking of voice data.
 */
public class TtsUtil {
    private static final String KEY_SAVE_BEAN = "tts_save_bean";
    /** Speech rate used to turn characters into time: 4 characters a second. */
    private static final int MILLIS_PER_CHAR = 250;

    public static TTSSaveBean createSaveBean(int bookId, String filePath, String position, int chapIndex,
                                             String chapterName, boolean forbid, String coverPath) {
        return new TTSSaveBean(bookId, filePath, position, chapIndex, chapterName, forbid, coverPath);
    }

    public static void saveBean(TTSSaveBean bean) {
        try {
            JSONObject json = new JSONObject();
            json.put("bookId", bean.getBookID());
            json.put("file", bean.getFilePath());
            json.put("pos", bean.getCurPositon());
            json.put("chap", bean.getChapIndex());
            json.put("chapName", bean.getCurChapterName());
            json.put("forbid", bean.isForbid());
            json.put("cover", bean.getBookCoverPath());
            SPHelper.getInstance().setString(KEY_SAVE_BEAN, json.toString());
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /** The saved book, or null when none was saved. */
    public static TTSSaveBean getSaveBean() {
        String saved = SPHelper.getInstance().getString(KEY_SAVE_BEAN, null);
        if (saved == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(saved);
            return new TTSSaveBean(json.getInt("bookId"), json.optString("file", null), json.optString("pos", null),
                    json.optInt("chap"), json.optString("chapName", null), json.optBoolean("forbid"),
                    json.optString("cover", null));
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    /** pre followed by next; either may be null, both null gives null. */
    public static JNIPositionContent[] mergeContents(JNIPositionContent[] pre, JNIPositionContent[] next) {
        if (pre == null || pre.length == 0) {
            return next;
        }
        if (next == null || next.length == 0) {
            return pre;
        }
        JNIPositionContent[] all = new JNIPositionContent[pre.length + next.length];
        System.arraycopy(pre, 0, all, 0, pre.length);
        System.arraycopy(next, 0, all, pre.length, next.length);
        return all;
    }

    /** The sentence to locate when nothing follows the position: the last one of the window; null when empty. */
    public static <K, V> Map.Entry<K, V> findLocateEntry(Map<K, V> positions) {
        Map.Entry<K, V> last = null;
        for (Map.Entry<K, V> e : positions.entrySet()) {
            last = e;
        }
        return last;
    }

    public static int charsToMillis(int chars) {
        return chars * MILLIS_PER_CHAR;
    }

    public static int toDuration(int chars) {
        return charsToMillis(chars);
    }

    public static int millisToChars(int millis) {
        return millis / MILLIS_PER_CHAR;
    }

    /** 1 playing, 2 paused, 0 otherwise (the value PlayFloatManager.getPlayState gives). */
    public static int toStatusCode(TTSStatus status) {
        if (status == TTSStatus.Play) {
            return PlayFloatManager.STATE_PLAYING;
        }
        return status == TTSStatus.Pause ? PlayFloatManager.STATE_PAUSED : PlayFloatManager.STATE_NONE;
    }

    /** Unpacks zipPath into dir (files already there are kept unless overwrite); false on any failure. */
    public static boolean unzip(String zipPath, String dir, boolean overwrite) {
        File root = new File(dir);
        try (ZipFile zip = new ZipFile(zipPath)) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                File out = new File(root, entry.getName());
                String outPath = out.getCanonicalPath();
                String rootPath = root.getCanonicalPath();
                if (!outPath.equals(rootPath) && !outPath.startsWith(rootPath + File.separator)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                if (out.exists() && !overwrite) {
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    private static long sRunStart;

    /** A listening run starts. */
    public static void reset() {
        sRunStart = SystemClock.elapsedRealtime();
    }

    /** A run that has played a second or more pauses before it stops, so the pause is recorded. */
    public static boolean shouldPauseOnStop() {
        return SystemClock.elapsedRealtime() - sRunStart >= 1000;
    }

    /** Progress texts are shown less often on a low-memory device. */
    public static boolean isThrottled() {
        ActivityManager am = (ActivityManager) APP.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }

    /** book can be read aloud. */
    public static boolean isSupportTts(book.Book book) {
        return book != null && book.isTtsEnabled();
    }
}
