package imagepicker;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

/** Small bitmaps of the picker's photos, decoded at about the size shown; none while scrolling. */
final class Thumbnails {

    static void show(ImageView view, String path, int size) {
        view.setImageBitmap(null);
        if (ListenInfo.isScrolling || path == null) {
            return;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int side = Math.max(o.outWidth, o.outHeight);
        o.inJustDecodeBounds = false;
        o.inSampleSize = size > 0 && side > size ? side / size : 1;
        view.setImageBitmap(BitmapFactory.decodeFile(path, o));
    }
}
