package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A stack of cards: the adapter's first card lies on top and follows the finger; let go far
 * enough (a third of the width or height) it flies off and the listener hears onCardDismissed.
 */
public class StackCardsView extends FrameLayout {
    /** Directions in the adapter's masks. */
    public static final int LEFT = 1, RIGHT = 2, UP = 4, DOWN = 8;
    /** Cards drawn under the top one. */
    private static final int SHOWN = 3;

    public interface CardSwipeListener {
        void onCardDismissed(int position);

        void onCardMoved(View view, float percentX, int direction);
    }

    /**
     * The cards. getItemWidth: mask of the directions a card may be dragged; getItemHeight: mask of
     * the directions it may be dismissed in; getItemType: its greatest tilt in degrees while dragged;
     * isItemEnabled: whether it can be dismissed at all.
     */
    public abstract static class Adapter {
        StackCardsView view;

        public abstract int getCount();

        public abstract int getItemWidth(int position);

        public abstract int getItemHeight(int position);

        public abstract View getView(int position, View layout, ViewGroup controller);

        public abstract int getItemType(int position);

        public abstract boolean isItemEnabled(int position);

        public void notifyDataSetChanged() {
            if (view != null) {
                view.layoutCards();
            }
        }

        public void notifyItemInserted(int position) {
            notifyDataSetChanged();
        }

        public void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }
    }

    private Adapter adapter;
    private CardSwipeListener listener;
    private View top;
    private float downX, downY;

    public StackCardsView(Context context) {
        super(context);
    }

    public StackCardsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.view = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.view = this;
        }
        layoutCards();
    }

    public void setSwipeListener(CardSwipeListener listener) {
        this.listener = listener;
    }

    /** Builds the stack again from the adapter: the first card on top, the next ones a little lower and smaller. */
    public void layoutCards() {
        removeAllViews();
        top = null;
        int count = adapter == null ? 0 : Math.min(adapter.getCount(), SHOWN);
        for (int i = count - 1; i >= 0; i--) {
            View card = adapter.getView(i, null, this);
            float scale = 1f - 0.05f * i;
            card.setScaleX(scale);
            card.setScaleY(scale);
            card.setTranslationY(getResources().getDisplayMetrics().density * 6 * i);
            addView(card);
            top = card;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            return false;
        }
        return top != null && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.hypot(ev.getX() - downX, ev.getY() - downY) > 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (top == null) {
            return false;
        }
        float dx = ev.getX() - downX, dy = ev.getY() - downY;
        int mask = adapter.getItemWidth(0);
        dx = (dx < 0 && (mask & LEFT) == 0) || (dx > 0 && (mask & RIGHT) == 0) ? 0 : dx;
        dy = (dy < 0 && (mask & UP) == 0) || (dy > 0 && (mask & DOWN) == 0) ? 0 : dy;
        int direction = direction(dx, dy);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                top.setTranslationX(dx);
                top.setTranslationY(dy);
                float percentX = getWidth() == 0 ? 0 : Math.max(-1f, Math.min(1f, dx / getWidth()));
                top.setRotation(percentX * adapter.getItemType(0));
                if (listener != null) {
                    listener.onCardMoved(top, percentX, direction);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean far = Math.abs(dx) > getWidth() / 3f || Math.abs(dy) > getHeight() / 3f;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && far && adapter.isItemEnabled(0)
                        && (adapter.getItemHeight(0) & direction) != 0) {
                    final View card = top;
                    top = null;
                    card.animate().translationX(dx * 3).translationY(dy * 3).alpha(0f).setDuration(200)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    removeView(card);
                                    if (listener != null) {
                                        listener.onCardDismissed(0);
                                    }
                                }
                            }).start();
                } else {
                    top.animate().translationX(0).translationY(0).rotation(0).setDuration(200).start();
                }
                return true;
            default:
                return true;
        }
    }

    private static int direction(float dx, float dy) {
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx < 0 ? LEFT : dx > 0 ? RIGHT : 0;
        }
        return dy < 0 ? UP : DOWN;
    }
}
