package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * A window laid over a whole screen by WindowControl. Subclasses put their views in it in build;
 * a tap outside the area that contains reports closes it. Opening and closing are animated; when
 * the close animation ends the window leaves the screen and its status listener hears of it.
 */
public class WindowBase extends RelativeLayout {

    private static final int ANIM_DURATION = 200;

    protected WindowControl mControl;
    protected ListenerWindowStatus mListenerWindowStatus;
    protected ListenerWindowStatusCompat mListenerWindowStatusCompat;
    /** The window reaches under the navigation bar, so its bottom panel keeps clear of it. */
    public boolean isImmersive;
    protected boolean mClosing;
    protected LayoutInflater mInflater = LayoutInflater.from(getContext());
    /** The bottom panel keeps clear of the navigation bar also when the window is not immersive. */
    private boolean mNeedBottomShow;
    /** The panel along the bottom that menu windows put their rows in (addButtom). */
    protected LinearLayout mButtomLayout;
    private boolean mBuilt;
    private boolean mSlide;
    /** The panel along the top (addTitleBar; on the window from its first row), and whether an open or close animation runs. */
    protected LinearLayout mTitleBarLayout = newTitleBar();
    protected boolean animing;

    /**
     * Ends the close animation: the window is removed from its screen.
     */
    protected Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            post(new Runnable() {
                @Override
                public void run() {
                    onClosed();
                }
            });
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    public WindowBase(Context context) {
        super(context);
    }

    public WindowBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds the window's views; called by WindowControl with the window id before it is shown.
     */
    public void build(int popStyle) {
        // Views a window added in its constructor stay for the first build; a rebuild starts empty.
        if (mBuilt) {
            removeAllViews();
            mTitleBarLayout.removeAllViews();
        }
        mBuilt = true;
        mClosing = false;
        setClickable(true);
        setFocusableInTouchMode(true);
    }

    /** Adds a row to the top panel, below the rows added before. */
    public void addTitleBar(View view, ViewGroup.LayoutParams params) {
        if (mTitleBarLayout.getParent() != this) {
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(ALIGN_PARENT_TOP);
            addView(mTitleBarLayout, lp);
        }
        mTitleBarLayout.addView(view, params);
    }

    private LinearLayout newTitleBar() {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setClickable(true);
        return bar;
    }

    public void onStartTitleAnimation(Animation animation) {
        mTitleBarLayout.startAnimation(animation);
    }

    public void onCloseTitleAnimation(Animation animation) {
        mTitleBarLayout.startAnimation(animation);
    }

    /** Whether the screen was upright when the window was built. */
    public boolean mIsScreenPortrait = true;

    public boolean isScreenPortrait() {
        return getResources().getConfiguration().orientation != android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Adds a thin shadow line to the bottom panel at index. */
    public void addButtonShadow(int index) {
        View shadow = new View(getContext());
        shadow.setBackgroundColor(0x1A000000);
        shadow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(1, Math.round(getResources().getDisplayMetrics().density))));
        addButtom(shadow, index);
    }

    public void addRoot(View view) {
        addView(view);
    }

    /** The bottom panel, or null before a row was added. */
    public View getBottomView() {
        return mButtomLayout;
    }

    /** The title bar along the top, or null before one was added. */
    public View getTopView() {
        return mTitleBarLayout.getParent() == this ? mTitleBarLayout : null;
    }

    public void setNeedBottomShow(boolean needBottomShow) {
        mNeedBottomShow = needBottomShow;
    }

    /** Whether the bottom panel starts with a thin shadow line along its top edge. */
    public boolean isNeedShadow() {
        return false;
    }

    /**
     * Adds a row to the bottom panel, below the rows added before.
     */
    public void addButtom(View view) {
        addButtom(view, -1);
    }

    /**
     * Adds a row to the bottom panel at index (-1 or past the end: last).
     */
    public void addButtom(View view, int index) {
        if (mButtomLayout == null || mButtomLayout.getParent() != this) {
            mButtomLayout = new LinearLayout(getContext());
            mButtomLayout.setOrientation(LinearLayout.VERTICAL);
            mButtomLayout.setClickable(true);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(ALIGN_PARENT_BOTTOM);
            if (isImmersive || mNeedBottomShow) {
                int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                mButtomLayout.setPadding(0, 0, 0, id > 0 ? getResources().getDimensionPixelSize(id) : 0);
            }
            addView(mButtomLayout, lp);
            if (isNeedShadow()) {
                addButtonShadow(0);
            }
        }
        mButtomLayout.addView(view, index < 0 || index > mButtomLayout.getChildCount() ? mButtomLayout.getChildCount() : index);
    }

    /**
     * The window opens by sliding its bottom panel up and closes by sliding it down, instead of
     * fading.
     */
    public void enableAnimation() {
        mSlide = true;
    }

    private boolean mNoAnimation;

    /** The window opens and closes at once, without a transition. */
    public void disableAnimation() {
        mNoAnimation = true;
    }

    public void setListenerWindowStatus(ListenerWindowStatus listener) {
        mListenerWindowStatus = listener;
    }

    public void setListenerWindowStatusCompat(ListenerWindowStatusCompat listener) {
        mListenerWindowStatusCompat = listener;
    }

    void attach(WindowControl control) {
        mControl = control;
    }

    /**
     * Whether a point in window coordinates falls on the window's content; a tap elsewhere closes
     * the window.
     */
    protected boolean contains(float x, float y) {
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            child.getHitRect(rect);
            if (rect.contains((int) x, (int) y)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !contains(event.getX(), event.getY())) {
            close();
            return true;
        }
        super.onTouchEvent(event);
        return true;
    }

    /**
     * Back closes the window; returns true when the key was used.
     */
    public boolean onKey(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                close();
            }
            return true;
        }
        return false;
    }

    public void onEnterAnimation() {
        if (mSlide && mButtomLayout != null) {
            slide(1f, 0f, null);
            return;
        }
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(ANIM_DURATION);
        anim.setAnimationListener(tracked(null));
        startAnimation(anim);
    }

    public void onCloseAnimation() {
        if (mSlide && mButtomLayout != null) {
            slide(0f, 1f, mAnimationListener);
            return;
        }
        AlphaAnimation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(ANIM_DURATION);
        anim.setFillAfter(true);
        anim.setAnimationListener(tracked(mAnimationListener));
        startAnimation(anim);
    }

    /** Keeps animing set while the animation runs, then hands its end to end (may be null). */
    private Animation.AnimationListener tracked(final Animation.AnimationListener end) {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animing = true;
                if (end != null) end.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animing = false;
                if (end != null) end.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
    }

    private void slide(float from, float to, Animation.AnimationListener end) {
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
        anim.setDuration(ANIM_DURATION);
        anim.setFillAfter(true);
        anim.setAnimationListener(tracked(end));
        mButtomLayout.startAnimation(anim);
    }

    /**
     * Runs the close animation, after which the window leaves the screen.
     */
    public void close() {
        if (mClosing || getParent() == null) {
            return;
        }
        mClosing = true;
        if (mListenerWindowStatusCompat != null) {
            mListenerWindowStatusCompat.onStartClose(getId());
        }
        if (mNoAnimation) {
            onClosed();
            return;
        }
        onCloseAnimation();
    }

    /**
     * Takes the window off the screen at once, without the close animation.
     */
    public void closeWithoutAnimation() {
        if (getParent() != null) {
            onClosed();
        }
    }

    void onOpened() {
        if (mListenerWindowStatus != null) {
            mListenerWindowStatus.onOpened(getId());
        }
    }

    /**
     * Takes the window off its screen and tells the control and the status listener.
     */
    protected void onClosed() {
        clearAnimation();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        mClosing = false;
        if (mControl != null) {
            mControl.onWindowClosed(this);
        }
        if (mListenerWindowStatus != null) {
            mListenerWindowStatus.onClosed(getId());
        }
    }
}
