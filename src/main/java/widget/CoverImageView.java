package widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/** An image view that keeps the cover bitmap it shows; a new cover may fade in. */
public class CoverImageView extends ImageView {
    private static final int FADE_MS = 300;
    private Bitmap mCover;

    public CoverImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public Bitmap getCoverBitmap() {
        return mCover;
    }

    public void setCoverBitmap(Bitmap bitmap, boolean fade) {
        mCover = bitmap;
        setImageBitmap(bitmap);
        if (fade) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(FADE_MS).start();
        }
    }
}
