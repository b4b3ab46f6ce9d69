/*
 * Decodes the image file at path into a Bitmap, but only after ImageFileChecker.prepareImageFile
 * or prepareImageFileNoCallback reports success; otherwise each method returns null without
 * reading the file.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import imagefile.ImageFileChecker;
import decode.DecodeCallback;

public class BitmapDecoder {

    public static Bitmap decodeFileIfReady(String tagId, int sampleSize, int width, int height, int saveWidth, Bitmap bmpDefault, String path, DecodeCallback callback) {
        // Same as the flagged variant below, with the flag fixed at 0.
        boolean isOK = ImageFileChecker.prepareImageFile(tagId, sampleSize, width, height, saveWidth, bmpDefault, path, callback, 0);
        if (isOK) {
            return BitmapFactory.decodeFile(path);
        }
        return null;
    }

    public static Bitmap decodeFileIfReadyWithFlag(String tagId, int sampleSize, int width, int height, int saveWidth, Bitmap bmpDefault, String path, DecodeCallback callback, int flag) {
        boolean isOK = ImageFileChecker.prepareImageFile(tagId, sampleSize, width, height, saveWidth, bmpDefault, path, callback, flag);
        if (isOK) {
            return BitmapFactory.decodeFile(path);
        }
        return null;
    }

    /**
     * Takes no height and no callback: -1 is passed for the height and the no-callback checker is
     * used.
     */
    public static Bitmap decodeFileIfReadySimple(String tagId, int sampleSize, int width, int saveWidth, Bitmap bmpDefault, String path) {
        // 高度传-1
        boolean isOK = ImageFileChecker.prepareImageFileNoCallback(tagId, sampleSize, width, -1, saveWidth, bmpDefault, path);
        if (isOK) {
            return BitmapFactory.decodeFile(path);
        }
        return null;
    }
}
