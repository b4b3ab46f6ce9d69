/*
 * Plays a frame-by-frame loading animation as a Drawable painted into a weakly held view. A
 * repeating linear ValueAnimator sweeps 0 to 35 every 3000 ms; each update turns the value into an
 * index into frameIds, loads that bitmap through VolleyLoader and invalidates the view, and draw()
 * scales the current bitmap into the bounds. start() and stop() toggle the running flag that both
 * the update listener and draw check, and stop() waits one second if the animation has not yet
 * played past its first second.
 */
package app.loading;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.cache.VolleyLoader;

import java.lang.ref.WeakReference;

public class LoadingFrameDrawable extends Drawable {

    public Rect bounds;
    public float progress = 0f;
    public boolean running;
    public boolean cycleComplete;
    public final int[] frameIds = new int[0];
    public Bitmap frame;
    public WeakReference<View> targetView;
    public ValueAnimator animator;

    public LoadingFrameDrawable(View view, float progress) {
        targetView = new WeakReference<>(view);
        animator = ValueAnimator.ofFloat(0f, 35f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(3000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Updates arriving after running was cleared are dropped, leaving the frame
                // unchanged.
                if (!running) {
                    return;
                }
                LoadingFrameDrawable.this.progress = (Float) animation.getAnimatedValue();
                //如果正在进行播放还没完成
                //就不让停止播放
                if (animation.getCurrentPlayTime() > 1000) {
                    cycleComplete = true;
                }
                int p = (int) LoadingFrameDrawable.this.progress;
                if (frameIds.length > 0) {
                    // Indices past the end fall back to the first frame: with 10 ids, a value of
                    // 12.7 gives p 12 and frame 0.
                    if (p >= frameIds.length) {
                        frame = VolleyLoader.getInstance().get(view.getContext(), frameIds[0]);
                    } else {
                        frame = VolleyLoader.getInstance().get(view.getContext(), frameIds[p]);
                    }
                } else {
                    frame = null;
                }

                if (targetView != null && targetView.get() != null) {
                    targetView.get().invalidate();
                }
            }
        });
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        int width = bounds.right - bounds.left;
        int height = bounds.bottom - bounds.top;
        // Keeps only the size: bounds of (10,20,110,70) become (0,0,100,50), so the frame is drawn
        // from the canvas origin.
        this.bounds = new Rect(0, 0, width, height);
    }

    private void drawFrame(Canvas canvas) {
        if (frame != null) {
            // A null source rectangle scales the whole bitmap into the bounds.
            canvas.drawBitmap(frame, null, bounds, null);
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (targetView != null && targetView.get() != null && targetView.get().getVisibility() == View.VISIBLE && bounds.height() != 0 && running) {
            drawFrame(canvas);
        }
    }

    /**
     * 停止播放loading
     */
    public void stop() {
        if (targetView == null || targetView.get() == null) {
            return;
        }

        //如果已经播放完毕当前的loading
        if (cycleComplete) {
            running = false;
            animator.cancel();
            return;
        }

        //如果没有播放完loading动画不让停出
        //给定一个延时降低loading关停的频率
        IreaderApplication.getInstance().mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                running = false;
                animator.cancel();
                targetView.get().postInvalidate();
            }
        }, 1000);

    }

    /**
     * 开始播放loading
     */
    public void start() {
        if (targetView == null || targetView.get() == null) {
            return;
        }

        // Repeated start calls while running do nothing; a fresh start resets cycleComplete so the
        // one-second rule applies again.
        if (!running) {
            running = true;
            cycleComplete = false;
            animator.start();
        }
    }

}
