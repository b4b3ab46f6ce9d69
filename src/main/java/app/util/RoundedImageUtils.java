/*
 * Rounds chosen corners of a bitmap and loads remote images into ImageViews, CoverViews or a plain
 * listener through PluginRely. roundCorners draws an opaque rounded mask, squares off the corners
 * left out of the CORNER_ bit mask with the draw*Corner helpers, then paints the source bitmap
 * through SRC_IN so only masked pixels survive. For an empty URL, the load methods show a
 * placeholder or default cover instead of making a request.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.torbedor.iReader.batch.ui.view.CoverView;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;

import cover.CoverViewTarget;

public class RoundedImageUtils {

    /**
     * Each corner helper fills a pixels-by-pixels square at its corner with the mask paint; width
     * and height only position the right and bottom squares.
     */
    public static void drawBottomLeftCorner(Canvas canvas, Paint paint, int pixels, int width, int height) {
        canvas.drawRect(new Rect(0, height - pixels, pixels, height), paint);
    }

    public static void drawBottomRightCorner(Canvas canvas, Paint paint, int pixels, int width, int height) {
        canvas.drawRect(new Rect(width - pixels, height - pixels, width, height), paint);
    }

    public static void drawTopLeftCorner(Canvas canvas, Paint paint, int pixels, int width, int height) {
        canvas.drawRect(new Rect(0, 0, pixels, pixels), paint);
    }

    public static void drawTopRightCorner(Canvas canvas, Paint paint, int pixels, int width, int height) {
        canvas.drawRect(new Rect(width - pixels, 0, width, pixels), paint);
    }

    public static Bitmap roundCorners(Bitmap bitmap, int pixels, int cornerMask) {
        // Any Exception, such as one from a null bitmap, returns the input as is.
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);

            final RectF rectF = new RectF(0, 0, width, height);

            // Clears the output to fully transparent so pixels outside the rounded rectangle stay
            // transparent after SRC_IN.
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawRoundRect(rectF, pixels, pixels, paint);

            // 不需要圆角的角补成直角
            cornerMask = CORNER_ALL ^ cornerMask;
            // The XOR yields the corners not requested: CORNER_TOP (3) gives 12, so both bottom
            // squares are filled and only the top corners stay round.
            if ((cornerMask & CORNER_TOP_LEFT) != 0) {
                drawTopLeftCorner(canvas, paint, pixels, width, height);
            }
            if ((cornerMask & CORNER_TOP_RIGHT) != 0) {
                drawTopRightCorner(canvas, paint, pixels, width, height);
            }
            if ((cornerMask & CORNER_BOTTOM_LEFT) != 0) {
                drawBottomLeftCorner(canvas, paint, pixels, width, height);
            }
            if ((cornerMask & CORNER_BOTTOM_RIGHT) != 0) {
                drawBottomRightCorner(canvas, paint, pixels, width, height);
            }

            // SRC_IN keeps source pixels only where the mask is opaque, using the mask's alpha,
            // which cuts the bitmap to the rounded shape.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            final Rect src = new Rect(0, 0, width, height);
            canvas.drawBitmap(bitmap, src, src, paint);

            return output;
        } catch (Exception e) {
            return bitmap;
        }
    }

    /**
     * These are bit flags combined with | and passed as cornerMask to roundCorners.
     */
    public static final int CORNER_NONE = 0x00000000;
    public static final int CORNER_TOP_LEFT = 0x00000001;
    public static final int CORNER_TOP_RIGHT = 0x00000002;
    public static final int CORNER_BOTTOM_LEFT = 0x00000004;
    public static final int CORNER_BOTTOM_RIGHT = 0x00000008;
    public static final int CORNER_ALL = CORNER_TOP_LEFT | CORNER_TOP_RIGHT | CORNER_BOTTOM_LEFT | CORNER_BOTTOM_RIGHT;
    public static final int CORNER_TOP = CORNER_TOP_LEFT | CORNER_TOP_RIGHT;
    public static final int CORNER_BOTTOM = CORNER_BOTTOM_LEFT | CORNER_BOTTOM_RIGHT;
    public static final int CORNER_LEFT = CORNER_TOP_LEFT | CORNER_BOTTOM_LEFT;
    public static final int CORNER_RIGHT = CORNER_TOP_RIGHT | CORNER_BOTTOM_RIGHT;

    public static void loadImageView(ImageView targetImg, String imgUrl, int cornerRadius, Drawable placeHolderDrawable, @Nullable Bitmap.Config decodeConfig) {
        if (targetImg == null) {
            return;
        }
        if (!TextUtils.isEmpty(imgUrl)) {
            // A null decodeConfig falls back to RGB_565, which has no alpha channel.
            PluginRely.loadImage(targetImg, imgUrl, 0, 0, cornerRadius, placeHolderDrawable, decodeConfig == null ? Bitmap.Config.RGB_565 : decodeConfig);
        } else {
            // With no URL, the tag is cleared to "" and the placeholder is shown without any
            // request.
            targetImg.setTag("");
            targetImg.setImageDrawable(placeHolderDrawable);
        }
    }

    public static void loadCoverImage(CoverView targetImg, String imgUrl, @Nullable Bitmap.Config decodeConfig) {
        if (targetImg == null) {
            return;
        }
        // Resets the view before either branch; unlike loadImageView, decodeConfig is passed on
        // even when null.
        targetImg.reset();
        if (!TextUtils.isEmpty(imgUrl)) {
            CoverViewTarget coverViewTarget = new CoverViewTarget(targetImg);
            PluginRely.loadImage(coverViewTarget, imgUrl, 0, 0, decodeConfig);
        } else {
            targetImg.setTag("");
            targetImg.showDefaultCover();
        }
    }

    public static void loadImageWithListener(String imgUrl, final ImageLoadListener imageLoadListener) {
        // Off the main thread it returns at once and the listener is never called.
        if (Looper.myLooper() != Looper.getMainLooper()) return;
        if (!TextUtils.isEmpty(imgUrl)) {
            PluginRely.loadImage(imgUrl, new ZyImageLoaderListener() {
                @Override
                public void onError(Exception e, String url, Drawable errDrawble) {
                    if (imageLoadListener != null) {
                        imageLoadListener.onError(e, url, errDrawble);
                    }
                }

                @Override
                public void onResponse(Bitmap bitmap, String url, boolean isInMemCache) {
                    if (imageLoadListener != null) {
                        imageLoadListener.onResponse(bitmap, url, isInMemCache);
                    }
                }
            }, 0, 0, Bitmap.Config.ARGB_8888);
        } else {
            if (imageLoadListener != null) {
                // An empty URL reports an error synchronously, with imgUrl passed as given and a
                // null drawable.
                imageLoadListener.onError(new Exception("picUrl is null"), imgUrl, null);
            }
        }
    }

    public static void loadCoverImageWithListener(final CoverView targetImg, String imgUrl) {
        if (targetImg == null) {
            return;
        }

        targetImg.reset();
        if (!TextUtils.isEmpty(imgUrl)) {
            // The tag is set to the hash of the download path before loading starts.
            targetImg.setTag(PluginRely.getDownloadFullIconPathHashCode(imgUrl));
            CoverViewTarget coverViewTarget = new CoverViewTarget(targetImg);
            coverViewTarget.setImageListener(new ZyImageLoaderListener() {
                @Override
                public void onError(Exception e, String url, Drawable errDrawble) {
                    // On error the view is reset rather than shown a default cover.
                    targetImg.reset();
                }

                @Override
                public void onResponse(Bitmap bitmap, String url, boolean isInMemCache) {
                    // Passes true as the second argument only when the bitmap did not come from
                    // the memory cache.
                    targetImg.setCoverBitmap(bitmap, !isInMemCache);
                }
            });
            PluginRely.loadImage(coverViewTarget, imgUrl, 0, 0, Bitmap.Config.ARGB_8888);
        } else {
            targetImg.setTag("");
            targetImg.showDefaultCover();
        }
    }

    /**
     * Callbacks that loadImageWithListener forwards unchanged from the image loader.
     */
    public interface ImageLoadListener {
        void onResponse(Bitmap bitmap, String url, boolean isInMemCache);

        void onError(Exception e, String url, Drawable errDrawble);
    }
}
