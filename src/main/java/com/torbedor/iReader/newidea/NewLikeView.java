package com.torbedor.iReader.newidea;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import oi.Annotation;

/** The like button of an idea row: whether the reader likes it and how many do; a toggle tells the listener. */
public class NewLikeView extends TextView {
    public interface OnLikeListener {
        void onLike(Boolean isLike, Long num);
    }

    private OnLikeListener listener;
    private boolean liked;
    private long count;

    public NewLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.listener = listener;
    }

    public void setData(Annotation idea, boolean liked, long count) {
        this.liked = liked;
        this.count = count;
        show();
    }

    public void toggleLike() {
        liked = !liked;
        count = Math.max(0, count + (liked ? 1 : -1));
        show();
        if (listener != null) {
            listener.onLike(liked, count);
        }
    }

    private void show() {
        setText((liked ? "\u2665 " : "\u2661 ") + count);
    }
}
