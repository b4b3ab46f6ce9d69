package com.torbedor.iReader.newidea;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import idea.ui2.Exposure;

/**
 * Reports the rows of a list that are on screen, when asked and each time the list stops
 * scrolling; a row that reports its own showing (Exposure.Exposable) is told while it needs it.
 */
public class ExposureHelper {
    public interface OnExposeListener {
        void onExpose(View view, int position);
    }

    private RecyclerView list;
    private OnExposeListener listener;

    public void bindRecyclerView(RecyclerView recyclerView, OnExposeListener exposeListener) {
        list = recyclerView;
        listener = exposeListener;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkExposure();
                }
            }
        });
    }

    public void checkExposure() {
        if (list == null) {
            return;
        }
        Rect seen = new Rect();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            int position = list.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || !child.getLocalVisibleRect(seen)) {
                continue;
            }
            RecyclerView.ViewHolder holder = list.getChildViewHolder(child);
            if (holder instanceof Exposure.Exposable && ((Exposure.Exposable) holder).needsExposure()) {
                ((Exposure.Exposable) holder).onExposed(child);
            }
            listener.onExpose(child, position);
        }
    }
}
