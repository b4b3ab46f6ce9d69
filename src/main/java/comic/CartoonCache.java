package comic;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Keeps each cartoon's read modes per orientation, so that turning the screen back restores how
 * the cartoon was read in it.
 */
public class CartoonCache {
    private static final CartoonCache INSTANCE = new CartoonCache();

    public static CartoonCache getInstance() {
        return INSTANCE;
    }

    private static String key(String bookId, boolean portrait) {
        return "cartoon_read_modes_" + bookId + (portrait ? "_p" : "_l");
    }

    /** The modes kept for the orientation, null when none were. */
    public ReadPosition getReadPosition(String bookId, boolean portrait) {
        String value = SPHelper.getInstance().getString(key(bookId, portrait), "");
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String[] parts = value.split(",");
        ReadPosition position = new ReadPosition();
        try {
            position.defaultMode = Integer.parseInt(parts[0]);
            position.mode = Integer.parseInt(parts[1]);
            position.screenMode = Integer.parseInt(parts[2]);
        } catch (RuntimeException e) {
            return null;
        }
        return position;
    }

    public void postRotation(RotationInfo info) {
        if (info == null || TextUtils.isEmpty(info.bookId)) {
            return;
        }
        SPHelper.getInstance().setString(key(info.bookId, info.orientation == 1),
                info.readMode + "," + info.defaultChapter + "," + info.chapterIndex);
    }
}
