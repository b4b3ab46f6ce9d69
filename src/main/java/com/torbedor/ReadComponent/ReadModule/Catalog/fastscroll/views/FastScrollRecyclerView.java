package com.torbedor.ReadComponent.ReadModule.Catalog.fastscroll.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The catalogue's list: a RecyclerView that is dragged quickly through long chapter lists. Its
 * sticky header (stickyTitle, and stickyArrow in headerCover at the end) is shown, hidden and
 * filled by the catalogue; it lies over the top of the list when the list sits in a frame.
 */
public class FastScrollRecyclerView extends RecyclerView {
    public RelativeLayout stickyHeader;
    public TextView stickyTitle;
    public FrameLayout headerCover;
    public ImageView stickyArrow;

    public FastScrollRecyclerView(Context context) {
        super(context);
        buildHeader(context);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildHeader(context);
    }

    private void buildHeader(Context context) {
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        stickyHeader = new RelativeLayout(context);
        stickyHeader.setVisibility(GONE);
        stickyTitle = new TextView(context);
        stickyTitle.setPadding(pad, pad / 2, pad, pad / 2);
        stickyTitle.setSingleLine(true);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        stickyHeader.addView(stickyTitle, titleParams);
        headerCover = new FrameLayout(context);
        stickyArrow = new ImageView(context);
        headerCover.addView(stickyArrow, new FrameLayout.LayoutParams(pad, pad, Gravity.CENTER));
        RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(pad * 2, ViewGroup.LayoutParams.MATCH_PARENT);
        coverParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        stickyHeader.addView(headerCover, coverParams);
    }

    /** Puts the header over the list once the list is in its frame (after the frame's attach pass). */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            @Override
            public void run() {
                if (stickyHeader.getParent() == null && getParent() instanceof FrameLayout) {
                    ViewGroup parent = (ViewGroup) getParent();
                    parent.addView(stickyHeader, parent.indexOfChild(FastScrollRecyclerView.this) + 1,
                            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
                }
            }
        });
    }
}
