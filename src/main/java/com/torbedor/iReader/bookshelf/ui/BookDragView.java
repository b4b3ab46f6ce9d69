package com.torbedor.iReader.bookshelf.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import shelfui.ActionListener;
import shelfui.MotionListener;
import shelfui.StateListener;
import shelfui.TouchListener;

/**
 * 拖动中的书籍快照：画在浮层上，跟着手指走，起落时做位移和缩放动画
 */
public class BookDragView extends ImageView {
    public interface DragFinishListener {
        void onDragFinish();
    }

    public boolean isShrunk;
    public boolean isLaunching;
    public boolean isDropping;
    public boolean isReleased;
    /** 0 空闲，1 已松手 */
    public int touchState;
    public float centerX;
    public float centerY;
    public float scale = 1.0f;
    public float lastY;
    public long lastTime;
    public ValueAnimator animator;
    public ActionListener actionListener;
    public MotionListener motionListener;
    public StateListener stateListener;
    public TouchListener touchListener;
    public DragFinishListener dragFinishListener;

    public BookDragView(Context context) {
        super(context);
    }

    public BookDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActionListener(ActionListener l) {
        actionListener = l;
    }

    public void setMotionListener(MotionListener l) {
        motionListener = l;
    }

    public void setStateListener(StateListener l) {
        stateListener = l;
    }

    public void setTouchListener(TouchListener l) {
        touchListener = l;
    }

    public void setDragFinishListener(DragFinishListener l) {
        dragFinishListener = l;
    }

    public void setTouchState(int state) {
        touchState = state;
    }

    /** 新的一次拖动开始前回到初始状态 */
    public void reset() {
        if (animator != null) {
            animator.cancel();
        }
        isShrunk = isLaunching = isDropping = isReleased = false;
        touchState = 0;
        scale = 1.0f;
    }

    /** 拖动结束：不再画快照 */
    public void clear() {
        reset();
        setImageDrawable(null);
    }

    /** 从 (fromX, fromY, fromScale) 动到 (toX, toY, toScale)；开始和结束时以 type 1、2 报告 action */
    public void startAnimation(float fromX, float toX, float fromY, float toY, final float fromScale, final float toScale,
                               long duration, final int action, final int orderInFolder) {
        if (animator != null) {
            animator.cancel();
        }
        final float fx = fromX, tx = toX, fy = fromY, ty = toY;
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                float f = a.getAnimatedFraction();
                moveTo(fx + (tx - fx) * f, fy + (ty - fy) * f, fromScale + (toScale - fromScale) * f);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                moveTo(tx, ty, toScale);
                if (actionListener != null) {
                    actionListener.onAction(2, action, orderInFolder);
                }
            }
        });
        if (actionListener != null) {
            actionListener.onAction(1, action, orderInFolder);
        }
        moveTo(fx, fy, fromScale);
        animator.start();
    }

    public void moveTo(float x, float y, float s) {
        centerX = x;
        centerY = y;
        scale = s;
        invalidate();
    }

    /** 手指事件：松手前的移动报告 1，松手报告 2 */
    public void onFingerEvent(MotionEvent ev) {
        int type = ev.getActionMasked() == MotionEvent.ACTION_MOVE ? 1
                : ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL ? 2 : 0;
        if (type == 0) {
            return;
        }
        if (type == 1 && !isLaunching && !isDropping) {
            moveTo(ev.getRawX(), ev.getRawY(), scale);
        }
        if (type == 2) {
            isReleased = true;
        }
        if (motionListener != null) {
            motionListener.onMotion(type, ev);
        }
        if (touchListener != null) {
            touchListener.onDragTouch(type, ev, lastY, lastTime);
        }
        lastY = ev.getY();
        lastTime = ev.getEventTime();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        onFingerEvent(ev);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.scale(scale, scale);
        getDrawable().draw(canvas);
        canvas.restore();
        if (stateListener != null) {
            stateListener.onStateChanged(1);
        }
    }
}
