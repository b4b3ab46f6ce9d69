package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.tools.Util;

import app.bookshelf.ItemEventListener;
import app.shelf.ShelfListener;
import shelfui.ShelfItemLongClickListener;

/**
 * 书架网格的基类：记录按下和拖动的位置，把拖动中的手指事件交给拖动浮层，做换位动画
 */
public abstract class AbsViewGridBookShelf extends GridView {
    /** 封面内框向里收的距离 */
    public static final int EDGE_INSET = Util.dipToPixel2(10);
    /** 拖到边缘时每次自动滚动的距离 */
    public static final int SCROLL_STEP = Util.dipToPixel2(12);
    /** 悬停多久（毫秒）才算停在一个条目上 */
    public static final long OVER_DELAY = 200;
    /** 停在条目间隙多久（毫秒）才换位 */
    public static final long REORDER_DELAY = 400;

    /** 正在拖动书籍 */
    public boolean isDragging;
    /** 按下的条目位置，-1 表示没有 */
    public int pressedPosition = -1;
    public int dragPosition = -1;
    public int lastDragPosition = -1;
    public int lastOverPosition = -1;
    public long overStartTime;
    public float downX;
    public float downY;
    public float touchX;
    public float touchY;
    public float rawTouchY;
    public float lastMoveY;
    public long lastMoveTime;
    public int windowOffsetY = -1;
    public int topScrollEdge;
    public int velocityThreshold;
    public boolean canReorder = true;
    public boolean dragAnimDone = true;
    public boolean autoScrolling;
    public boolean isFolderDrag;
    /** 松手前手指是否移动过 */
    public boolean fingerMoved;
    public BookDragView dragView;
    public BookHolder dragHolder;
    public ShelfListener shelfAdapter;
    public PopupWindow popupWindow;
    /** 拖动浮层的内容，内含 id 为 bookshelf_book_image 的 BookDragView */
    public ViewGroup dragContainer;
    public BookShelfFragment shelfFragment;
    public ShelfItemLongClickListener itemStateListener;
    public ItemEventListener itemEventListener;

    public AbsViewGridBookShelf(Context context) {
        this(context, null);
    }

    public AbsViewGridBookShelf(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public AbsViewGridBookShelf(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        velocityThreshold = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        dragContainer = new FrameLayout(context);
        BookDragView drag = new BookDragView(context);
        drag.setId(R.id.bookshelf_book_image);
        dragContainer.addView(drag, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** 可见的书籍个数 */
    public abstract int getVisibleBookCount();

    /** 一行上方留给书名等的高度 */
    public abstract int getRowHeight();

    /** 网格上方的头部高度 */
    public abstract int getHeaderOffset();

    public float getDragCenterY() {
        return rawTouchY;
    }

    /** 手指下的条目，没有时为 -1 */
    public int pointToOverPosition(int x, int y) {
        return pointToPosition(x, y);
    }

    /** 松手处的条目；落在最后一个条目之后的空白处时为最后一个 */
    public int pointToDropPosition(int x, int y) {
        int pos = pointToPosition(x, y);
        View last = getChildAt(getChildCount() - 1);
        if (pos == -1 && last != null && (y > last.getBottom() || (y > last.getTop() && x > last.getRight()))) {
            pos = getLastVisiblePosition();
        }
        return pos;
    }

    /** from 到 to 之间的条目滑到新位置：各自从原来占的格子移过来 */
    public void animateReorder(int from, int to) {
        int step = from < to ? 1 : -1;
        for (int p = from; p != to; p += step) {
            View now = getChildAt(p - getFirstVisiblePosition());
            View before = getChildAt(p + step - getFirstVisiblePosition());
            if (now == null || before == null) {
                continue;
            }
            TranslateAnimation a = new TranslateAnimation(before.getLeft() - now.getLeft(), 0, before.getTop() - now.getTop(), 0);
            a.setDuration(250);
            now.startAnimation(a);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onFingerDown(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onFingerDown(ev);
        }
        // 长按后拖动浮层已显示：这次手势的后续事件都交给它
        if (dragView != null && popupWindow != null && ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            touchX = ev.getX();
            touchY = ev.getY();
            rawTouchY = ev.getY();
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE && (Math.abs(ev.getX() - downX) > EDGE_INSET || Math.abs(ev.getY() - downY) > EDGE_INSET)) {
                fingerMoved = true;
            }
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !fingerMoved) {
                // 长按后原地松手：收起浮层，进入编辑
                popupWindow.dismiss();
                View v = getChildAt(dragPosition - getFirstVisiblePosition());
                if (v != null) {
                    v.setVisibility(View.VISIBLE);
                }
                if (shelfAdapter != null) {
                    shelfAdapter.setHiddenPosition(-100);
                }
                if (dragView.dragFinishListener != null) {
                    dragView.dragFinishListener.onDragFinish();
                }
                return true;
            }
            if (dragView != null) {
                dragView.onFingerEvent(ev);
            }
            lastMoveY = touchY;
            lastMoveTime = ev.getEventTime();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void onFingerDown(MotionEvent ev) {
        downX = touchX = ev.getX();
        downY = touchY = rawTouchY = ev.getY();
        fingerMoved = false;
        dragPosition = pointToPosition((int) downX, (int) downY);
        pressedPosition = dragPosition;
    }
}
