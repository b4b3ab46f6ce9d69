package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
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
        return save(bitmap, path, Bitmap.CompressFormat.JPEG, quality);
    }

    private static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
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
            return bitmap.compress(format, quality, out);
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
    public static void recycle(Bitmap bitmap) {
        if (!isRecycled(bitmap)) {
            bitmap.recycle();
        }
    }

    /** The bitmap as PNG bytes; recycles it after when asked. */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            recycle(bitmap);
        }
        return out.toByteArray();
    }

    /** The bitmap as JPEG bytes of at most maxKb kilobytes (lowering the quality to fit). */
    public static byte[] compressToBytes(Bitmap bitmap, int maxKb, boolean recycle) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int quality = 100;
        do {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (out.size() > maxKb * 1024 && quality > 0);
        if (recycle) {
            recycle(bitmap);
        }
        return out.toByteArray();
    }

    /** Draws the view as it is laid out now; null for a view of no size. */
    public static Bitmap captureView(android.view.View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    /** Writes the bitmap as a PNG file; false when it can't. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return save(bitmap, path, Bitmap.CompressFormat.PNG, 100);
    }

    /** Loads a picture from the net; null when it can't. */
    public static Bitmap downloadBitmap(String url) {
        java.io.InputStream in = null;
        try {
            java.net.URLConnection c = new java.net.URL(url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            in = c.getInputStream();
            return android.graphics.BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            LOG.e(e);
            return null;
        } finally {
            FILE.close(in);
        }
    }

    /** A bitmap that loaded and can still be drawn. */
    public static boolean isLoaded(Bitmap bitmap) {
        return !isInvalid(bitmap);
    }
    /**
     * The text drawn on a bitmap width pixels wide, wrapped, on bgColor (-1 is white) in textColor
     * at textSize pixels; maxLines -1 draws every line.
     */
    public static Bitmap createTextBitmap(String text, int bgColor, int textColor, int textSize, int maxLines, int width) {
        android.text.TextPaint paint = new android.text.TextPaint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        android.text.StaticLayout layout = new android.text.StaticLayout(text == null ? "" : text, paint, Math.max(1, width),
                android.text.Layout.Alignment.ALIGN_NORMAL, 1.2f, 0, false);
        int lines = maxLines < 0 ? layout.getLineCount() : Math.min(maxLines, layout.getLineCount());
        int height = Math.max(1, lines == 0 ? 1 : layout.getLineBottom(lines - 1));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), height, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        canvas.drawColor(bgColor);
        canvas.clipRect(0, 0, width, height);
        layout.draw(canvas);
        return bitmap;
    }

    /** The drawable drawn at its own size (1 x 1 when it has none). */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1), Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
