/*
 * Shows a given view as a tip that slides and fades in by offsetY, then hides it the same way
 * after displayTime milliseconds or when dismiss is called. show stores the target view and offset
 * and starts the show animation. It then schedules a delayed dismiss tagged with a token, so only
 * the most recently scheduled dismiss can fire. The visible flag and the two animators, shared
 * with dismiss, keep a new show or hide from starting while one is already in effect.
 */
package app.clipboard;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.PopupWindow;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class SlideTipPopup {
    /**
     * Static, so a change applies to all later show and hide animations.
     */
    public static int animDuration = 400;//显示和消失动画时长
    public int displayTime = 5000;//显示时长
    public int offsetY;
    public View targetView;


    public static SlideTipPopup instance;
    public ValueAnimator showAnimator;
    public ValueAnimator hideAnimator;

    public PopupWindow.OnDismissListener dismissListener;//消失监听器
    public boolean visible;
    /**
     * Raised on every postDismiss call. A pending runnable whose captured value no longer matches
     * returns without dismissing.
     */
    private int dismissToken;

    public static SlideTipPopup getInstance() {
        if (instance == null) {
            instance = new SlideTipPopup();
        }
        return instance;
    }


    private void postDismiss(View view, int duration) {
        // The token is raised before the negative-duration return, so a negative duration still
        // cancels any earlier pending auto-dismiss and leaves the tip up until dismiss is called.
        final int token = ++dismissToken;
        if (duration < 0) {
            return;
        }
        LOG.D("currentTime", "postDismiss duration Time:" + duration);
        LOG.D("currentTime", "current Time1:" + System.currentTimeMillis());
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                LOG.D("currentTime", "current Time2:" + System.currentTimeMillis());
                if (token != dismissToken) {
                    return;
                }
                dismiss();
            }
        }, duration);

    }


    public void dismiss() {
        if (!visible) {
            return;
        }
        //正在执行消失动画，不在执行
        if (targetView != null && targetView.getVisibility() == View.VISIBLE
                && (hideAnimator == null || !hideAnimator.isRunning())) {
            hideAnimator = ValueAnimator.ofFloat(1f, 0f);
            hideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            hideAnimator.setDuration(animDuration);
            hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    if (targetView != null) {
                        // As the animated value goes from 1 to 0, the view moves from its resting
                        // place to offsetY and fades out.
                        targetView.setTranslationY(offsetY * (1 - alpha));
                        targetView.setAlpha(alpha);
                    }
                }
            });
            hideAnimator.addListener(new ValueAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (targetView != null) {
                        targetView.setVisibility(View.GONE);
                        // visible is cleared only once the animation ends, so show is still
                        // blocked while the tip fades.
                        visible = false;
                    }
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            hideAnimator.start();
            // Runs when the hide animation starts, not when it finishes.
            Util.dismissPopupView();

        }
    }

    public boolean isShowing() {
        // Counts the tip as showing while either flag holds, including during the hide animation.
        if (visible || (targetView != null && targetView.getVisibility() == View.VISIBLE)) {
            return true;
        }
        return false;
    }

    public SlideTipPopup setDisplayTime(int displayTime) {
        this.displayTime = displayTime;
        // Returns the shared static instance rather than this, for chaining after getInstance.
        return instance;
    }

    public SlideTipPopup setOnDismissListener(PopupWindow.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return instance;
    }

    public void show(final View view, final int offsetY) {
        if (visible) {
            return;
        }
        //正在执行显示动画或视图已显示,不再执行
        if (showAnimator != null && showAnimator.isRunning()) {
            return;
        }


        this.offsetY = offsetY;
        this.targetView = view;
        if (targetView == null) {
            return;
        }
        // Resets alpha because an earlier hide leaves the view at alpha 0.
        view.setAlpha(1);
        view.setVisibility(View.VISIBLE);
        view.bringToFront();
        visible = true;

        showAnimator = ValueAnimator.ofFloat(0f, 1f);
        showAnimator.setInterpolator(new DecelerateInterpolator());
        showAnimator.setDuration(animDuration);
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                // Moves the view from offsetY back to 0 as the value rises from 0 to 1.
                view.setTranslationY(offsetY - offsetY * alpha);
                view.setAlpha(alpha);
            }
        });
        showAnimator.start();
        Util.showPopupView();
        LOG.D("currentTime", "mDurationTime Time:" + displayTime);
        // Scheduled on the target view. A negative displayTime keeps the tip shown until dismiss
        // is called.
        postDismiss(view, displayTime);
    }
}
