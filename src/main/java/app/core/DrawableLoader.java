/*
 * Loads a Drawable or a Bitmap from a resource id on a worker HandlerThread and hands the result
 * to a callback on the main thread. loadBackground and loadImage wrap the callback so it sets a
 * view background or an ImageView bitmap. startLoad builds a LoadTask with the worker handler and
 * calls its post. LoadTask's run does the load and posts a DeliverResult to the main handler,
 * which passes either the drawable or the bitmap to onSuccess, using the same flag that chose the
 * load.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.torbedor.iReader.theme.loader.ThemeManager;

//异步加载Drawable/Bitmap对象
public class DrawableLoader {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static DrawableLoader instance;

    private Handler workerHandler;
    private Handler mainHandler;
    /**
     * Every instance starts its own HandlerThread, and that looper handles messages on
     * workerHandler one after another.
     */
    public DrawableLoader(){
        HandlerThread loaderThread = new HandlerThread("LoadDrawable");
        loaderThread.start();
        workerHandler = new Handler(loaderThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static DrawableLoader getInstance() {
        if (instance == null) {
            synchronized (DrawableLoader.class) {
                if (instance == null) {
                    instance = new DrawableLoader();
                }
            }
        }
        return instance;
    }

    //回调
    public interface ResultCallback<T> {
        void onSuccess(T result);
    }


    /**
     * An id of 0 is treated as no resource. isTheme must not be null, because it is unboxed when
     * passed to startLoad.
     */
    public void loadBackground(final View view, int id, Boolean isTheme) {
        if (view == null || id == 0) {
            return;
        }
        ResultCallback<Drawable> callback = new ResultCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable drawable) {
                // Runs on the main thread, because DeliverResult is posted to mainHandler.
                view.setBackgroundDrawable(drawable);
            }
        };
        startLoad(view.getContext(), id, isTheme, true, callback);
    }

    /**
     * isTheme has no effect here, because the bitmap branch in run always decodes from the
     * context's resources.
     */
    public void loadImage(final ImageView imageView, int id, Boolean isTheme) {
        if (imageView == null || id == 0) {
            return;
        }
        ResultCallback<Bitmap> callback = new ResultCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap drawable) {
                imageView.setImageBitmap(drawable);
            }
        };
        startLoad(imageView.getContext(), id, isTheme, false, callback);
    }

    //加载
    public void startLoad(Context context, int id, boolean isTheme, boolean isDrawable, ResultCallback callback) {
        // The null Runnable is passed because LoadTask overrides run itself.
        LoadTask task = new LoadTask(this, null, workerHandler, isDrawable, isTheme, id, context, callback);
        task.post();
    }

    private class LoadTask extends SingleThreadTask {
        private final DrawableLoader loader;
        private final Context context;
        private final int resId;
        private final ResultCallback callback;
        private final boolean useTheme;
        private final boolean useDrawable;

        private LoadTask(DrawableLoader loader, Runnable task, Handler handler, boolean isDrawable, boolean isTheme, int id, Context context, ResultCallback callback) {
            super(task, handler);
            this.loader = loader;
            useDrawable = isDrawable;
            useTheme = isTheme;
            resId = id;
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void run() {
            Bitmap bitmap = null;
            Drawable drawable = null;
            //根据条件选择加载Drwable 或者 Bitmap
            if (useDrawable) {
                // Themed drawables come from ThemeManager, others from the caller's context
                // resources.
                if (useTheme) {
                    drawable = ThemeManager.getInstance().getDrawable(resId);
                } else {
                    drawable= context.getResources().getDrawable(resId);
                }
            } else {
                // BitmapFactory returns null when the resource cannot be decoded, and that null is
                // delivered to the callback.
                bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            }

            //执行回调
            if (callback != null) {
                // With a null callback the resource is still loaded, but nothing is posted.
                loader.mainHandler.post(new DeliverResult(this, drawable, bitmap));
            }
        }

        private class DeliverResult implements Runnable {
            private final LoadTask task;
            private final Drawable drawable;
            private final Bitmap bitmap;

            private DeliverResult(LoadTask task, Drawable drawable, Bitmap bitmap) {
                this.task = task;
                this.drawable = drawable;
                this.bitmap = bitmap;
            }

            @Override
            public void run() {
                // Uses the same flag that chose the load. The unused one of drawable and bitmap is
                // always null.
                if (task.useDrawable) {
                    task.callback.onSuccess(drawable);
                } else {
                    task.callback.onSuccess(bitmap);
                }
            }
        }
    }
}
