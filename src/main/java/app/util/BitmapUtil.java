package app.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Bitmap checks, saving as JPEG and the corner label of a shelf cover.
 */
public class BitmapUtil {
    public static boolean isRecycled(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    /** Null, recycled, or of no size. */
    public static boolean isInvalid(Bitmap bitmap) {
        return isRecycled(bitmap) || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0;
    }

    public static boolean isInvalid(Drawable drawable) {
        return !(drawable instanceof BitmapDrawable) || isInvalid(((BitmapDrawable) drawable).getBitmap());
    }

    /** Writes bitmap as a JPEG of the quality (0-100); false when it can't. */
    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        if (isInvalid(bitmap) || path == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            File f = new File(path);
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
            out = new FileOutputStream(f);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            LOG.e(e);
            return false;
        } finally {
            FILE.close(out);
        }
    }

    /**
     * The label on a cover: the author's text for covers shown with their author (display type 1),
     * otherwise none ("").
     */
    public static String getCoverLabel(int displayType, String authorText) {
        if (displayType != 1 || authorText == null) {
            return "";
        }
        return authorText.trim();
    }

    /** The cover a book of this type shows until its own is loaded: voice books (26, 27) have their own. */
    public static Bitmap getDefaultCover(int bookType) {
        int id = bookType == 26 || bookType == 27 ? com.vellelor.iReaderFree.R.drawable.cover_voice
                : com.vellelor.iReaderFree.R.drawable.cover_default;
        return com.torbedor.iReader.cache.VolleyLoader.getInstance().get(com.torbedor.iReader.app.APP.getAppContext(), id);
    }
}
