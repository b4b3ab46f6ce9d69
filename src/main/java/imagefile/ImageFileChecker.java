package imagefile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import decode.DecodeCallback;

/**
 * Says whether the image file at a path is ready to decode: it exists and its header gives a size.
 */
public class ImageFileChecker {

    public static boolean prepareImageFile(String tagId, int sampleSize, int width, int height, int saveWidth, Bitmap bmpDefault, String path, DecodeCallback callback, int flag) {
        boolean ready = prepareImageFileNoCallback(tagId, sampleSize, width, height, saveWidth, bmpDefault, path);
        if (!ready && callback != null) {
            callback.onFileNotReady(tagId, path);
        }
        return ready;
    }

    public static boolean prepareImageFileNoCallback(String tagId, int sampleSize, int width, int height, int saveWidth, Bitmap bmpDefault, String path) {
        if (path == null) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
