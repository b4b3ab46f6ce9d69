package selectbook;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/** The picker's animations; each keeps its end state. */
public class AnimationUtil {
    private static final long DURATION = 500;

    private static void start(View view, Animation animation, long delay) {
        animation.setDuration(DURATION);
        animation.setStartOffset(delay);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /** Moves view from the offset from {x, y} to the offset to {x, y}. */
    public static void animateMove(View view, long delay, int[] from, int[] to) {
        start(view, new TranslateAnimation(from[0], to[0], from[1], to[1]), delay);
    }

    public static void animateAlpha(View view, float begin, float end) {
        start(view, new AlphaAnimation(begin, end), 0);
    }

    /** Scales view about its centre and fades it at once. */
    public static void animateScaleAlpha(View view, long delay, float fromX, float toX, float fromY, float toY,
            float fromAlpha, float toAlpha) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
        start(view, set, delay);
    }
}
