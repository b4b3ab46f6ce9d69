/*
 * A frame layout that, while its intercept flag is set, consumes any press landing outside the
 * folder-name container and reports it to the listener instead of passing it to its children.
 * Presses that reach this layout's own onTouchEvent are also reported and consumed. While
 * intercepting, the folder list and the name container are looked up by id on every press.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.vellelor.iReaderFree.R;

import listener.ShelfViewClickListener;

/**
 * 书架布局，拦截时把文件夹名称区域外的按下事件交给监听器
 */
public class BookShelfFrameLayout extends FrameLayout {

    /**
     * When true, dispatchTouchEvent tests each down press by position; it starts false, so touches
     * pass through normally.
     */
    public boolean intercept = false;
    public ShelfViewClickListener touchListener;

    public boolean getIntercept() {
        return intercept;
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public BookShelfFrameLayout(Context context) {
        super(context);
    }

    public BookShelfFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookShelfFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTouchListener(ShelfViewClickListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the down event is tested; later events of the same gesture go to
        // super.dispatchTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (intercept) {
                float x = ev.getX();
                float y = ev.getY();
                View bookListView = findViewById(R.id.bookshelf_folder_ll);
                // The vertical band is the container's top and bottom shifted down by the folder
                // list's top; e.g. list top 200 and container 0..60 give a band of 200 < y <= 260.
                int bookListViewTop = bookListView.getTop();
                View titleContainer = findViewById(R.id.ll_folder_name);
                int viewTop = titleContainer.getTop();
                int viewBottom = titleContainer.getBottom();
                int left = titleContainer.getLeft();
                int right = titleContainer.getRight();
                // Left and right edges count as inside, the band's top edge as outside and its
                // bottom edge as inside; a press anywhere else is a tap away from the name.
                if (x < left || x > right || y <= bookListViewTop + viewTop || y > bookListViewTop + viewBottom) {
                    // With no listener the press is not consumed and falls through to normal
                    // dispatch.
                    if (touchListener != null) {
                        touchListener.onTouched(this);
                        return true;
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down that no child took is reported and consumed even with no listener set, so this
        // view keeps receiving the rest of the gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (touchListener != null) {
                touchListener.onTouched(this);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
