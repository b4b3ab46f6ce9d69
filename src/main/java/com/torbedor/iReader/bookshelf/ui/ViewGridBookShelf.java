/*
 * Draws a grid of book covers over themed shelf bands and lets the user drag items to reorder
 * them, to merge two books into a new folder, to add a book to a folder, or to put a book taken
 * out of a folder back on the shelf. A long press copies the pressed cell into a bitmap shown by a
 * BookDragView inside a full-screen PopupWindow. The drag view reports animation start and end,
 * moves and release through listeners built by the nested ShelfListeners, which reach back into
 * the grid through a weak reference. Each order change is written straight to DBAdapter; the
 * adapter then hides the affected position and the change listener reloads. A one-shot pre-draw
 * listener runs animateReorder once the new layout exists. Drag fields such as dragPosition,
 * dragState, highlightPosition, dragScale and canReorder are shared by these steps and reset by
 * resetDragState on every long press.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.bookshelf.BookCoverDrawable;
import app.bookshelf.BookShelfManager;
import app.bookshelf.ItemEventListener;
import cloudsync.BookshelfCloudSync;
import app.bookshelf.sync.AppStatus;
import app.bookshelf.sync.BookshelfSyncManager;
import shelfui.ActionListener;
import shelflistener.AnimCallback;
import shelflistener.AnimListener;
import shelfui.ChangeListener;
import shelflistener.DrawListener;
import shelfui.DropListener;
import shelfui.MotionListener;
import shelfui.ShelfItemLongClickListener;
import app.shelf.ShelfListener;
import shelfui.StateListener;
import shelfui.TouchListener;

import java.lang.ref.WeakReference;

/**
 * 书架主视图 - GridView 实现
 *
 * 负责书架的网格布局展示、拖拽排序、拖入文件夹等功能。
 */
public class ViewGridBookShelf extends AbsViewGridBookShelf {
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;

    /**
     * Computed once when the class loads. getPaddingBottom returns nightBottomPadding when the
     * stored themeMode is non-zero and dayBottomPadding when it is 0.
     */
    public static int nightBottomPadding = Util.dipToPixel2(10);
    public static int dayBottomPadding = Util.dipToPixel2(0);
    /**
     * Extra height added to every shelf band after the first row in onDraw, and used as the step
     * between dock bands.
     */
    public static int shelfGapPadding = Util.dipToPixel2(20);

    /**
     * When set and its head is visible, updateTouchPosition shifts touch Y by headerHeight.
     * computeHeaderHeight also takes the head height from it, with a dimension resource used as
     * the fallback when it is null.
     */
    public ViewShelfHeadParent headParent;
    /**
     * Copied from the pressed cell's isActive in startDrag. When true, handleDrop sends the drag
     * view home, onDragMove cancels hovering over an item, and moveDragItemInFolder reads and
     * writes order by class instead of by id.
     */
    public boolean draggingFolder;
    public ChangeListener changeListener;
    /**
     * While true, updateShelfOffset and updateSecondPosition return at once, so the cached window
     * offsets stop changing; resetDragState clears it.
     */
    public boolean positionLocked;
    /**
     * Used as the grid's top padding so the first row starts below the header; it is also added to
     * touch Y while the head is visible.
     */
    public int headerHeight;
    public boolean hasDrawn;
    /**
     * Copy of a release event taken by handleDragMove while isDragging is true. The drop listener
     * replays it on event type 2, and resetDragState recycles it.
     */
    public MotionEvent pendingEvent;
    /**
     * Called after each dispatchDraw, once all children have drawn.
     */
    public DrawCallback drawCallback;
    public Drawable centerDrawable;
    public Drawable dockDrawable;
    public Drawable topDrawable;
    /**
     * Height of the previous shelf band, so the dock loop in onDraw can start one band below the
     * first row and then step by the full band height.
     */
    public int lastBandHeight = -1;
    /**
     * Adapter position of the item currently lifted under the finger, or -1 when none;
     * clearHighlight lowers that cell and resets this to -1.
     */
    public int highlightPosition = -1;
    /**
     * -1 means no hover. 0 means the finger is inside the center area of an item, which leads to a
     * merge on release. 1 means the finger is in the gap between items, which leads to a reorder
     * after REORDER_DELAY.
     */
    public int dragState = -1;
    /**
     * Start scale passed to every drag view animation. Actions 10 and 13 set it to 1.1 when their
     * animation ends; action 14 and resetDragState set it to 1.0.
     */
    public float dragScale = 1.0F;
    /**
     * Set once dropIntoNewFolder has placed an item, so later moves in the same drag cannot place
     * it again; beginDrag clears it.
     */
    public boolean dropPending = false;
    /**
     * Holds the windowOffsetY value seen by the previous updateShelfOffset call. The offset is
     * measured again on each draw until two reads in a row agree.
     */
    public int cachedOffsetPosition = -1;
    /**
     * One holder per grid; it keeps its own listener instances and reaches the grid only through a
     * weak reference.
     */
    public ShelfListeners listeners = new ShelfListeners(this);

    public ViewGridBookShelf(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public ViewGridBookShelf(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public ViewGridBookShelf(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    /**
     * Either argument may be null. Each non-null holder that is cloud-synced is recorded with
     * update kind 1, and a single auto-sync is scheduled if at least one was recorded.
     */
    private void syncCloudState(BookHolder dragged, BookHolder target) {
        if (dragged != null && dragged.mIsCloudSynced) {
            BookshelfCloudSync.recordBookUpdate(dragged, 1);
        }
        if (target != null && target.mIsCloudSynced) {
            BookshelfCloudSync.recordBookUpdate(target, 1);
        }
        if ((dragged != null && dragged.mIsCloudSynced) || (target != null && target.mIsCloudSynced)) {
            BookshelfCloudSync.scheduleAutoSync();
        }
    }

    /**
     * Marks the hovered target as selected and plays a 200 ms shrink. The isSelected guard keeps
     * repeated moves over the same item from restarting the animation.
     */
    private void liftView(BookImageView view) {
        if (view == null || view.isSelected) {
            return;
        }
        view.isSelected = true;
        view.showBackground = true;
        view.resetLayout();
        view.startShrinkAnimation(200);
    }

    /**
     * Reverses liftView. The background stays visible while the animation runs; when the view
     * reports state 2 and it is not a folder, the background is turned off and the listener
     * removes itself, so it fires only once.
     */
    private void lowerView(final BookImageView view) {
        if (view == null || !view.isSelected) {
            return;
        }
        view.isSelected = false;
        view.showBackground = true;
        // Declared final so the anonymous listener can capture it.
        view.setAnimListener(new AnimListener() {
            @Override
            public void onStateChange(int state) {
                if (state == 2 && !view.isActive) {
                    view.showBackground = false;
                    view.setAnimListener(null);
                }
            }
        });
        view.resetMirrorOffsets();
        view.startShrinkAnimation(200);
    }

    /**
     * isShrunk keeps the two scale animations from stacking. This one scales the drag view in
     * place from dragScale to 1.1 in 200 ms, and action 13 stores 1.1 in dragScale when it ends.
     */
    private void enlargeDragView() {
        if (dragView != null && dragView.isShrunk) {
            dragView.isShrunk = false;
            dragView.startAnimation(touchX, touchX, getDragCenterY(), getDragCenterY(), dragScale, 1.1f, 200, 13, -1);
        }
    }

    /**
     * Scales the drag view in place to 0.95 in 200 ms to show that it is over a drop target;
     * action 14 sets dragScale to 1.0 when it ends.
     */
    private void shrinkDragView() {
        if (dragView != null && !dragView.isShrunk) {
            dragView.isShrunk = true;
            dragView.startAnimation(touchX, touchX, getDragCenterY(), getDragCenterY(), dragScale, 0.95f, 200, 14, -1);
        }
    }

    /**
     * Runs when the launch animation (action 10) ends. It clears any color filter on the dragged
     * cell's cover and reports state 0 for that cell to the item state listener.
     */
    private void resetDropTarget() {
        BookImageView targetView = null;
        if (getChildAt(dragPosition - getFirstVisiblePosition()) instanceof BookImageView) {
            targetView = (BookImageView) getChildAt(dragPosition - getFirstVisiblePosition());
        }

        if (itemStateListener != null && targetView != null) {
            BookCoverDrawable cover = targetView.getMainItem();
            if (cover != null) {
                cover.setColorFilter(null);
            }
            itemStateListener.onItemStateChanged(targetView, 0);
        }
    }

    /**
     * Converts an event Y into grid coordinates. With a status bar delta of 24, headerHeight 300
     * and y 500, a visible head gives 500+24+300-48 = 776; otherwise the result is 524. rawTouchY
     * stays at y plus the delta (524 here) for the edge tests in auto-scroll and for the start of
     * the return animation.
     */
    private void updateTouchPosition(MotionEvent ev) {
        touchX = ev.getX();
        if (headParent != null && headParent.isHeadVisible()) {
            touchY = ev.getY() + IMenu.getDetaStatusBar() + headerHeight - IMenu.getDetaStatusBar() * 2;
        } else {
            touchY = ev.getY() + IMenu.getDetaStatusBar();
        }
        rawTouchY = ev.getY() + IMenu.getDetaStatusBar();
    }

    /**
     * Places an item that has no grid position yet. It returns false unless dragPosition is -1 and
     * no earlier placement is pending. True tells handleDragMoveWithSpeed to stop handling the
     * move.
     */
    private boolean dropIntoNewFolder(final int targetPosition) {
        if (dragPosition != -1 || dropPending) {
            return false;
        }

        BookImageView targetView = null;
        if (getChildAt(targetPosition - getFirstVisiblePosition()) instanceof BookImageView) {
            targetView = (BookImageView) getChildAt(targetPosition - getFirstVisiblePosition());
        }

        int baseOrder = -1;

        // The target's order becomes the new item's order. A folder is looked up by class and a
        // book by id, and the rows from that order to the last order are shifted before the item
        // takes it. A type-13 target instead puts the new item right after the last order.
        if (targetView != null) {
            BookHolder holder = targetView.getHolder(0);
            if (holder != null) {
                if (targetView.isActive) {
                    baseOrder = DBAdapter.getInstance().queryShelfOrderByClass(holder.mBookClass);
                    int lastOrder = DBAdapter.getInstance().queryLastOrder();
                    DBAdapter.getInstance().updateShelfOrderByFolderPlus1FromTo(baseOrder, lastOrder);
                } else if (holder.mBookType == 13) {
                    baseOrder = DBAdapter.getInstance().queryLastOrder() + 1;
                } else {
                    baseOrder = DBAdapter.getInstance().queryShelfOrderById(holder.mID);
                    int lastOrder = DBAdapter.getInstance().queryLastOrder();
                    DBAdapter.getInstance().updateShelfOrderByFolderPlus1FromTo(baseOrder, lastOrder);
                }
            }
        }

        // Used when no book view or holder sits at the target. Math.max keeps the result at 0 or
        // above even if the last-order query returns -1 or less.
        if (baseOrder == -1) {
            baseOrder = Math.max(0, DBAdapter.getInstance().queryLastOrder() + 1);
        }

        long dragItemId = dragHolder.mID;
        DBAdapter.getInstance().updateShelftype(dragItemId, 1);
        DBAdapter.getInstance().updateShelfOrderById(dragItemId, baseOrder);

        // The item's previous class may now hold no books, so that folder is removed if empty
        // before the grid reloads.
        DBAdapter.getInstance().deleteFolderIfIsEmpty(dragHolder.mBookClass);
        shelfAdapter = (ShelfListener) getAdapter();
        // Hides the target cell so the reloaded grid leaves a gap where the item will land.
        shelfAdapter.setHiddenPosition(targetPosition);
        notifyChangeListener();

        // Set before the pre-draw listener is added, so a move that arrives before the next frame
        // is refused by the guard above.
        dropPending = true;
        final ViewTreeObserver observer = getViewTreeObserver();
        // Runs on the first pre-draw after the reload, when the new layout is in place. The
        // listener removes itself, so it runs only once; it animates cells from the last visible
        // position to the target, skipped when the shelf holds one item or fewer.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                observer.removeOnPreDrawListener(this);
                dragPosition = targetPosition;
                int lastVisible = getLastVisiblePosition();
                if (BookshelfSyncManager.getInstance().getShelfItemCount() > 1) {
                    animateReorder(lastVisible, dragPosition);
                }
                return true;
            }
        });

        return true;
    }

    /**
     * Moves the dragged item, or a whole folder when draggingFolder is true, to the order of the
     * item at targetPosition. It does nothing until the drag view's animation has ended and
     * canReorder is true.
     */
    private void moveDragItemInFolder(final int targetPosition) {
        if (!dragAnimDone) {
            return;
        }
        if (!canReorder) {
            return;
        }
        // Cleared before the later checks, so one call uses up the permission even when it returns
        // early; in the code shown only resetDragState sets it back to true.
        canReorder = false;
        BEvent.event("mu0601");
        if (dragHolder == null) {
            return;
        }

        int fromOrder = -1;
        if (draggingFolder) {
            fromOrder = DBAdapter.getInstance().queryShelfOrderByClass(dragHolder.mBookClass);
        } else {
            fromOrder = DBAdapter.getInstance().queryShelfOrderById(dragHolder.mID);
        }

        BookImageView targetView = null;
        if (getChildAt(targetPosition - getFirstVisiblePosition()) instanceof BookImageView) {
            targetView = (BookImageView) getChildAt(targetPosition - getFirstVisiblePosition());
        }
        if (targetView == null) {
            return;
        }

        BookHolder holder = targetView.getHolder(0);
        if (holder == null) {
            return;
        }

        int toOrder = -1;
        if (targetView.isActive) {
            toOrder = DBAdapter.getInstance().queryShelfOrderByClass(holder.mBookClass);
        } else {
            toOrder = DBAdapter.getInstance().queryShelfOrderById(holder.mID);
        }

        // Shifts the run between the two orders by one step toward the old slot, then writes
        // toOrder for the dragged item. For example, with fromOrder 2 and toOrder 5 the range 2..5
        // is decremented and the item gets 5. Equal orders mean no move, and the method returns
        // before touching the adapter.
        if (fromOrder < toOrder) {
            DBAdapter.getInstance().updateShelfOrderSubtract1FromTo(fromOrder, toOrder);
        } else if (fromOrder > toOrder) {
            DBAdapter.getInstance().updateShelfOrderPlus1FromTo(toOrder, fromOrder);
        } else {
            return;
        }

        // A folder's rows share one class, so updating by class moves every row of that folder
        // together.
        if (draggingFolder) {
            DBAdapter.getInstance().updateShelfOrderByClass(dragHolder.mBookClass, toOrder);
        } else {
            DBAdapter.getInstance().updateShelfOrderById(dragHolder.mID, toOrder);
        }

        shelfAdapter = (ShelfListener) getAdapter();
        shelfAdapter.setHiddenPosition(targetPosition);
        notifyChangeListener();

        final ViewTreeObserver observer = getViewTreeObserver();
        // The old position is saved before dragPosition changes, so the animation can run from the
        // cell the item left to the cell it now occupies.
        lastDragPosition = dragPosition;
        dragPosition = targetPosition;

        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                observer.removeOnPreDrawListener(this);
                // After the reload the old position may have scrolled away, so it is clamped into
                // the visible range before animating between the two cells.
                if (lastDragPosition > getLastVisiblePosition()) {
                    lastDragPosition = getLastVisiblePosition();
                } else if (lastDragPosition < getFirstVisiblePosition()) {
                    lastDragPosition = getFirstVisiblePosition();
                }
                animateReorder(lastDragPosition, targetPosition);
                return true;
            }
        });
    }

    /**
     * Same reorder as moveDragItemInFolder, but the dragged item's order is always read and
     * written by id.
     */
    private void moveDragItemOnShelf(final int targetPosition) {
        if (!dragAnimDone) {
            return;
        }
        if (!canReorder) {
            return;
        }
        canReorder = false;

        BookHolder draggedItem = dragHolder;
        if (draggedItem == null) {
            return;
        }

        int fromOrder = DBAdapter.getInstance().queryShelfOrderById(draggedItem.mID);

        BookImageView targetView = null;
        if (getChildAt(targetPosition - getFirstVisiblePosition()) instanceof BookImageView) {
            targetView = (BookImageView) getChildAt(targetPosition - getFirstVisiblePosition());
        }
        if (targetView == null) {
            return;
        }

        BookHolder holder = targetView.getHolder(0);
        if (holder == null) {
            return;
        }

        int toOrder = -1;
        if (targetView.isActive) {
            toOrder = DBAdapter.getInstance().queryShelfOrderByClass(holder.mBookClass);
        } else {
            toOrder = DBAdapter.getInstance().queryShelfOrderById(holder.mID);
        }

        // Example: with fromOrder 7 and toOrder 3, the range 3..7 is incremented and the dragged
        // item is then written as 3.
        if (fromOrder < toOrder) {
            DBAdapter.getInstance().updateShelfOrderSubtract1FromTo(fromOrder, toOrder);
        } else if (fromOrder > toOrder) {
            DBAdapter.getInstance().updateShelfOrderPlus1FromTo(toOrder, fromOrder);
        } else {
            return;
        }

        DBAdapter.getInstance().updateShelfOrderById(draggedItem.mID, toOrder);
        shelfAdapter = (ShelfListener) getAdapter();
        shelfAdapter.setHiddenPosition(targetPosition);
        notifyChangeListener();

        lastDragPosition = dragPosition;
        dragPosition = targetPosition;
        final ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                observer.removeOnPreDrawListener(this);
                if (lastDragPosition > getLastVisiblePosition()) {
                    lastDragPosition = getLastVisiblePosition();
                } else if (lastDragPosition < getFirstVisiblePosition()) {
                    lastDragPosition = getFirstVisiblePosition();
                }

                // If the old position is still -1 after clamping, the animation runs from the
                // target toward the cell before the last visible one.
                if (lastDragPosition == -1) {
                    animateReorder(targetPosition, getLastVisiblePosition() - 1);
                } else {
                    animateReorder(lastDragPosition, targetPosition);
                }
                return true;
            }
        });
    }

    /**
     * Safe to call more than once. The finally block drops the reference even if dismissing
     * throws, so the next drag creates a fresh popup.
     */
    private void dismissPopup() {
        try {
            if (popupWindow != null) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        } catch (Exception exe) {
            LOG.e(exe);
        } finally {
            popupWindow = null;
        }
    }

    /**
     * The dock band's height comes from a theme dimension plus one pixel and spans the full width
     * at offsetY. save and restore keep the translation from leaking into later drawing.
     */
    private final void drawDockLayer(int offsetY, Canvas canvas) {
        if (dockDrawable == null) {
            return;
        }

        canvas.save();
        canvas.translate(0, offsetY);
        int bandHeight = ThemeManager.getInstance().getDimensionPixelSize(R.dimen.shelf_dock_height) + 1;
        dockDrawable.setBounds(0, 0, getWidth(), bandHeight);
        dockDrawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Draws one shelf band of the given height at offsetY; nothing is drawn when the theme
     * supplies no center drawable.
     */
    private final void drawShelfLayer(int offsetY, Canvas canvas, int bandHeight) {
        if (centerDrawable == null) {
            return;
        }

        canvas.save();
        canvas.translate(0, offsetY);
        centerDrawable.setBounds(0, 0, getWidth(), bandHeight);
        centerDrawable.draw(canvas);
        canvas.restore();
    }

    /**
     * headParent is still null while the constructor runs initView, so the header height computed
     * then uses the dimension resource.
     */
    private int getHeadParentHeight() {
        if (headParent == null) {
            return APP.getResources().getDimensionPixelSize(R.dimen.sign_layout_height);
        }
        return headParent.getHeadHeight();
    }

    private float getDragY() {
        return touchY;
    }

    /**
     * The top padding equals the header height so the first row starts below it. Turning off
     * clip-to-padding lets rows stay visible inside the padding while they scroll under the
     * header.
     */
    private void initView(Context context, AttributeSet attrs, int defStyle) {
        headerHeight = computeHeaderHeight();
        loadThemeDrawables();
        setPadding(context.getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_padding), headerHeight,
                context.getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_padding), getPaddingBottom());
        setClipToPadding(false);
        setOnItemClickListener(listeners.createItemClickListener());
        setOnItemLongClickListener(listeners.createItemLongClickListener());
    }

    /**
     * Measures the grid's Y position in the window, less the status bar delta, whenever no offset
     * is cached or the cached one differs from the last measurement. A Y equal to the status bar
     * height stores -1, which forces a new measurement on the next draw.
     */
    private void updateShelfOffset() {
        if (positionLocked) {
            return;
        }

        if (windowOffsetY == -1 || cachedOffsetPosition != windowOffsetY) {
            cachedOffsetPosition = windowOffsetY;

            int[] loc = new int[2];
            this.getLocationInWindow(loc);
            windowOffsetY = loc[1] - IMenu.getDetaStatusBar();

            if (loc[1] == Util.getStatusBarHeight()) {
                windowOffsetY = -1;
            }

            // topScrollEdge is half a cover's height; the auto-scroll task scrolls up while
            // rawTouchY is above it.
            topScrollEdge = BookImageView.COVER_HEIGHT / 2;
        }

        // Util keeps the first cell's coordinates; they are filled from the first child only while
        // both are still 0.
        if (Util.position1[0] == 0 && Util.position1[1] == 0
            && getChildAt(0) instanceof BookImageView) {
            Util.determinFirstPosition((BookImageView) getChildAt(0));
        }
    }

    /**
     * Fills Util's second cell position from the second child, but only while its first coordinate
     * is still 0.
     */
    private void updateSecondPosition() {
        if (positionLocked) {
            return;
        }

        if (Util.position2[0] == 0 && getChildAt(1) instanceof BookImageView) {
            BookImageView posView = (BookImageView) getChildAt(1);
            if (posView != null) {
                Util.determinSecondPosition(posView);
            }
        }
    }

    private void notifyChangeListener() {
        if (changeListener != null) {
            changeListener.onChanged();
        }
    }

    /**
     * Posted to the main handler so it runs after the current animation callback returns. It
     * removes the dragged item from the folder map, resets the target's folder flags, and unhides
     * every cell, since -100 matches no position. It then reloads.
     */
    private void animateNewFileIn(final BookImageView newView) {
        BEvent.event("newfile");
        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (dragHolder != null) {
                    BookShelfManager.getInstance().removeFromFolderMap(dragHolder.mID);
                }
                newView.showFolderCover = false;
                newView.useAltLayout = false;

                if (shelfAdapter != null) {
                    shelfAdapter.setHiddenPosition(-100);
                }

                notifyChangeListener();

                // On the first frame of the new layout the popup is dismissed one message later,
                // and if dragPosition is on screen the cells from it to one past the last visible
                // are animated.
                final ViewTreeObserver vto = getViewTreeObserver();
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        vto.removeOnPreDrawListener(this);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                dismissPopup();
                            }
                        });

                        if (dragPosition >= getFirstVisiblePosition()
                            && dragPosition <= getLastVisiblePosition()) {
                            int lastVisible = getLastVisiblePosition();
                            int adapterCount = getAdapter().getCount();
                            // Keeps the end of the animation within the item count. With 20 items
                            // and a last visible value of 20, it becomes 19, so the end position
                            // is 20.
                            if (lastVisible == adapterCount) {
                                lastVisible = lastVisible - 1;
                            }
                            animateReorder(dragPosition, lastVisible + 1);
                        }
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Shows the original cell again under the drag view. The popup is dismissed as soon as that
     * cell reports draw status 1, and a 250 ms delayed dismiss covers the case where that report
     * never comes.
     */
    private void beginDragAnimation() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissPopup();
            }
        }, 250);
        BookImageView currentView = null;
        if (getChildAt(dragPosition - getFirstVisiblePosition()) instanceof BookImageView) {
            currentView = (BookImageView) getChildAt(dragPosition - getFirstVisiblePosition());
        }
        if (currentView == null) {
            return;
        }
        // The listener removes itself on the first status-1 draw, so the popup is dismissed only
        // once from this path.
        currentView.setDrawListener(new DrawListener() {
            @Override
            public void onDrawn(int fromStatus) {
                if (fromStatus == 1) {
                    BookImageView currentView = null;
                    if (getChildAt(dragPosition - getFirstVisiblePosition()) instanceof BookImageView) {
                        currentView = (BookImageView) getChildAt(dragPosition - getFirstVisiblePosition());
                    }
                    if (currentView != null) {
                        currentView.setDrawListener(null);
                    }
                    IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            dismissPopup();
                        }
                    });
                }
            }
        });
        currentView.setVisibility(View.VISIBLE);
        currentView.invalidate();
    }

    /**
     * Called when the finger lifts during a drag started by startDrag. A folder drag, or a release
     * outside any item's center area, flies the drag view home. Otherwise the dragged item merges
     * into the item under the finger.
     */
    private void handleDrop() {
        if (dragView == null) {
            return;
        }
        dragView.setTouchState(1);
        if (draggingFolder) {
            // 拖拽文件夹时松手，返回原位置
            animateDragToPosition();
            return;
        }
        // dragState == 0 表示停在书或文件夹图标上
        if (dragState != 0) {
            animateDragToPosition();
            return;
        }

        // Uses the same grid-space coordinates as the hover logic; -1 or the item's own position
        // counts as no target.
        int newPos = pointToDropPosition((int) touchX, (int) touchY);
        if (newPos == dragPosition || newPos == -1) {
            endDragWithoutTarget();
            return;
        }

        BookImageView newView = null;
        if (getChildAt(newPos - getFirstVisiblePosition()) instanceof BookImageView) {
            newView = (BookImageView) getChildAt(newPos - getFirstVisiblePosition());
        } else {
            endDragWithoutTarget();
            return;
        }

        if (newView == null) {
            return;
        }
        // Marks the drag view as dropping before it flies into the target cell.
        dragView.isDropping = true;

        // The drag view flies to the small-cover anchor of the target cell in window coordinates,
        // less the status bar delta. It shrinks to SCALE_RATIO over 300 ms, and the animation
        // reports action 11 when it ends.
        int[] loc = new int[2];
        newView.getLocationInWindow(loc);
        int posX = loc[0];
        int posY = loc[1] - IMenu.getDetaStatusBar();
        float targetX = posX + BookImageView.SMALL_CENTER_X;
        float targetY = posY + BookImageView.SMALL_BASE_Y;
        dragView.startAnimation(touchX, targetX, getDragCenterY(), targetY, dragScale,
            BookImageView.SCALE_RATIO, 300, 11, -1);

        if (newView.isActive) {
            // 目的书是文件夹, 将item放入这个文件夹
            newView.computeOffsets();
            newView.restoreFolderState(newView.getFolderState());
            newView.useAltLayout = true;

            final BookImageView folderView = newView;

            // The database work waits until the folder's expand animation reports state 2, so the
            // grid reloads only after the visual merge ends.
            newView.setAnimCallback(new AnimCallback() {
                @Override
                public void onStateChange(int eventType) {
                    if (eventType != 2) {
                        return;
                    }
                    BookHolder draggedItem = dragHolder;
                    if (draggedItem != null) {
                        // The new book's in-folder order is one less than the order returned for
                        // the folder's first item, for example 3 when that order is 4.
                        DBAdapter.getInstance().updateBookClass(draggedItem.mID,
                            folderView.getMTitle());
                        int firstItemOrder = DBAdapter.getInstance().queryFirstInFolderOrder(
                            folderView.getMTitle());
                        DBAdapter.getInstance().updateShelfItemAll(draggedItem.mID,
                            folderView.getMTitle(), firstItemOrder - 1, -1, 3);

                        syncCloudState(draggedItem, null);
                    }

                    animateNewFileIn(folderView);
                }
            });

            newView.resetMirrorOffsets();
            newView.isSelected = false;
            newView.showBackground = true;
            newView.startFullExpandAnimation(300);
        } else {
            // 目的书不是文件夹，先创建文件夹，再将两本item放入文件夹
            newView.resetAnimOffsets();

            newView.showFolderCover = true;
            newView.useAltLayout = true;

            final BookImageView folderView = newView;
            newView.setAnimCallback(new AnimCallback() {
                @Override
                public void onStateChange(int eventType) {
                    if (eventType != 2) {
                        return;
                    }
                    BookHolder draggedItem = dragHolder;
                    BookHolder overHolder = folderView.getHolder(0);
                    if (overHolder == null) {
                        return;
                    }
                    // The new folder takes the shelf order that the book under the finger had.
                    int newPosition = DBAdapter.getInstance().queryShelfOrderById(overHolder.mID);

                    if (draggedItem != null) {
                        int folderNum = 1;
                        // Takes the first folder name, counting up from 1, that the database does
                        // not already have. If every number below the limit is taken, the name
                        // falls back to number 1.
                        for (int num = 1; num < 100000; num++) {
                            if (!DBAdapter.getInstance().queryIfExisClassNameFolder(APP.getString(R.string.bksh_folder) + num)) {
                                folderNum = num;
                                break;
                            }
                        }
                        final String folderName = APP.getString(R.string.bksh_folder) + folderNum;
                        DBAdapter dbAdapter = DBAdapter.getInstance();
                        // Both books and the folder row are written together. The success mark is
                        // set only after every write succeeds, so an exception skips it before
                        // endTransaction runs.
                        synchronized (dbAdapter) {
                            try {
                                DBAdapter.getInstance().beginTransaction();

                                DBAdapter.getInstance().updateBookClass(draggedItem.mID,
                                    folderName);
                                DBAdapter.getInstance().updateBookClass(overHolder.mID,
                                    folderName);

                                // In-folder orders 1000000 and 1000001 place the dragged book just
                                // ahead of the book it was dropped on.
                                DBAdapter.getInstance().updateShelfItemAll(draggedItem.mID,
                                    folderName, 1000000, -1, 3);
                                DBAdapter.getInstance().updateShelfItemAll(overHolder.mID,
                                    folderName, 1000001, -1, 3);

                                DBAdapter.getInstance().insertShelfItemFolder(folderName, newPosition);
                                DBAdapter.getInstance().setTransactionSuccessful();
                                syncCloudState(draggedItem, overHolder);
                            } catch (Exception e) {
                                LOG.e(e);
                            } finally {
                                DBAdapter.getInstance().endTransaction();
                            }
                        }
                    }
                    // The book under the finger now belongs to the new folder, so it leaves the
                    // folder map before the grid reloads.
                    if (overHolder != null) {
                        BookShelfManager.getInstance().removeFromFolderMap(overHolder.mID);
                    }
                    animateNewFileIn(folderView);
                }
            });

            newView.resetMirrorOffsets();
            newView.isSelected = false;
            newView.showBackground = true;
            newView.startExpandAnimation(300);
        }
    }

    /**
     * Starts a drag from the cell at dragPosition. The bitmap copy must succeed before any drag
     * field is set; if it fails, the method returns and leaves the grid untouched.
     */
    @SuppressLint("RtlHardcoded")
    private void startDrag(float startX, float startY) {
        BookImageView startView = null;
        if (getChildAt(dragPosition - getFirstVisiblePosition()) instanceof BookImageView) {
            startView = (BookImageView) getChildAt(dragPosition - getFirstVisiblePosition());
        }

        if (startView == null) {
            return;
        }

        startView.clearAnimation();
        startView.setItemPressed(false);

        // In normal shelf mode the pressed cell switches to the selected look first, so the copied
        // bitmap shows that look.
        if (BookShelfManager.getInstance().getDisplayMode() == BookShelfFragment.ShelfMode.Normal) {
            startView.setMode(BookImageView.DisplayMode.Selected);
        }

        startView.setDrawingCacheEnabled(true);
        Bitmap content = null;
        try {
            // Copies only the top MEASURED_BOTTOM pixels of the cell's drawing cache. The copy is
            // also stored in the image cache under a fixed key.
            content = Bitmap.createBitmap(startView.getDrawingCache(), 0, 0,
                startView.getWidth(), BookImageView.MEASURED_BOTTOM);
            VolleyLoader.getInstance().addCache("drag_bitmap_cache", content);
        } catch (Exception ignored) {
            return;
        }
        startView.destroyDrawingCache();
        dragHolder = startView.getHolder(0);
        draggingFolder = startView.isActive;
        // The drag view is reused from the shared container and reset each time; isReleased and
        // isLaunching mark a fresh drag that is still in its launch animation.
        dragView = (BookDragView) dragContainer.findViewById(R.id.bookshelf_book_image);
        dragView.reset();
        dragView.isReleased = false;
        popupWindow = new PopupWindow(dragContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Util.setPopupWindowLayoutType(popupWindow, 65536);
        dragView.isLaunching = true;

        int centerX = 0;
        int centerY = 0;
        int[] pos = new int[2];
        startView.getLocationInWindow(pos);
        centerX = pos[0];
        centerY = pos[1] - IMenu.getDetaStatusBar();
        // Flies the copy from the cell's anchor to the finger and scales it from dragScale to 1.1
        // over 200 ms. Action 10 reports the end of this launch.
        dragView.startAnimation(
            centerX + BookImageView.CENTER_X,
            startX,
            centerY + BookImageView.ITEM_BASE_Y,
            startY - IMenu.getDetaStatusBar(),
            dragScale,
            1.1f, 200, 10, -1);

        BitmapDrawable bitmapDrawable = new BitmapDrawable(content);
        // Centers the bitmap on the drag view's origin. With a width of 200, MEASURED_BOTTOM 300
        // and topOffset 40, the halves are 100 and 130, giving bounds (-100,-170,100,130); that is
        // 300 pixels high, the same as the bitmap.
        int halfWidth = Math.round(startView.getWidth() / 2f);
        int halfHeight = Math.round((BookImageView.MEASURED_BOTTOM - BookImageView.topOffset) / 2f);
        bitmapDrawable.setBounds(new Rect(-halfWidth, -BookImageView.topOffset - halfHeight, halfWidth, halfHeight));
        // In night mode the copy gets the same color filter that night mode uses elsewhere, so it
        // matches the dimmed grid.
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            bitmapDrawable.setColorFilter(Util.getNightModeColorFilter());
        }
        dragView.setImageDrawable(bitmapDrawable);
        dragView.setActionListener(listeners.createActionListener());
        dragView.setMotionListener(listeners.createMotionListener());
        dragView.setStateListener(listeners.createStateListener());
        dragView.setDragFinishListener(listeners.createDragFinishListener());
        // A failure to show the popup is only logged, and the method still hides the original cell
        // below.
        try {
            popupWindow.showAtLocation(this, Gravity.LEFT | Gravity.TOP, 0, 0);
        } catch (Throwable e) {
            LOG.e(e);
        }
        // Hiding dragPosition leaves a gap in the grid where the lifted item sat.
        ShelfListener adapter = (ShelfListener) getAdapter();
        shelfAdapter = adapter;
        if (adapter != null) {
            adapter.setHiddenPosition(dragPosition);
        }
    }

    // 拖拽移动中（从文件夹拖出的书）
    private void onDragMove(MotionEvent ev) {
        if (autoScrolling) {
            return;
        }
        // Each move reschedules the auto-scroll check 10 ms later, and nothing more happens while
        // an auto-scroll is running.
        Util.resetLastClickTime();
        postDelayed(listeners.getAutoScrollTask(), 10);
        if (!canReorder) {
            return;
        }
        if (!dragAnimDone) {
            return;
        }

        int newPos = pointToOverPosition((int) touchX, (int) touchY);
        long eventTime = ev.getEventTime();

        // Back over the item's own cell, or over no cell, all hover state clears and the drag view
        // returns to full size.
        if (newPos == dragPosition || newPos == -1) {
            dragState = -1;
            enlargeDragView();
            clearHighlight();
            lastOverPosition = newPos;
            return;
        }

        // Moving to a different item restarts the hover timer, so OVER_DELAY is counted from the
        // moment the finger reaches that item.
        if (newPos != lastOverPosition) {
            enlargeDragView();
            clearHighlight();
            overStartTime = eventTime;
        }

        if (eventTime - overStartTime > AbsViewGridBookShelf.OVER_DELAY) {
            // Finger speed in pixels per second: 30 pixels in 20 ms gives 1500. Above three times
            // velocityThreshold the move counts as a fling, and hovering has no effect.
            int sp = (int) (Math.abs(touchY - lastMoveY) * 1000.0F / (eventTime - lastMoveTime));
            if (sp > velocityThreshold * 3) {
                return;
            }

            BookImageView newView = null;
            if (getChildAt(newPos - getFirstVisiblePosition()) instanceof BookImageView) {
                newView = (BookImageView) getChildAt(newPos - getFirstVisiblePosition());
            }
            if (newView == null) {
                return;
            }

            // The center area is the cover rectangle inset by the item paddings and EDGE_INSET. A
            // release inside it merges; a release outside it falls into the gap logic.
            Rect rect = new Rect(newView.getLeft() + BookImageView.LEFT_PADDING + AbsViewGridBookShelf.EDGE_INSET,
                    newView.getTop() + BookImageView.topOffset + BookImageView.TOP_PADDING,
                    newView.getRight() - BookImageView.RIGHT_PADDING - AbsViewGridBookShelf.EDGE_INSET,
                    newView.getBottom() - BookImageView.BOTTOM_PADDING);

            if (rect.contains((int) touchX, (int) touchY)) {
                // On entering the center area the timer restarts, so the time spent in the gap
                // beforehand does not count.
                if (dragState != 0) {
                    overStartTime = eventTime;
                }
                dragState = 0;

                // A folder cannot be merged into another item, so hovering over a center only
                // clears the hover state.
                if (draggingFolder) {
                    cancelDrag();
                    return;
                }

                BEvent.event("ps0603");
                if (highlightPosition != -1 && highlightPosition != newPos) {
                    clearHighlight();
                }

                // Lifts the target and shrinks the drag view to show that a release will merge. A
                // highlight left on another item is lowered first.
                liftView(newView);
                shrinkDragView();
                highlightPosition = newPos;
            } else {
                // On entering the gap the timer restarts, so a reorder waits a full REORDER_DELAY
                // there.
                if (dragState != 1) {
                    overStartTime = eventTime;
                }
                dragState = 1;

                enlargeDragView();
                clearHighlight();
                if (eventTime - overStartTime > AbsViewGridBookShelf.REORDER_DELAY) {
                    // Moving forward onto the first column while left of the cover's inner edge
                    // means the finger is in the gap at the start of a row, which belongs to the
                    // previous row's end; no move is made.
                    if (newPos > dragPosition
                            && newPos % getNumColumns() == 0
                            && touchX < newView.getLeft() + BookImageView.LEFT_PADDING + AbsViewGridBookShelf.EDGE_INSET) {
                        return;
                    }

                    // The mirror case: moving back onto the last column while right of the cover's
                    // inner edge is ignored.
                    if (newPos < dragPosition
                            && (newPos + 1) % getNumColumns() == 0
                            && touchX > newView.getRight() - BookImageView.RIGHT_PADDING - AbsViewGridBookShelf.EDGE_INSET) {
                        return;
                    }

                    // Moving forward while left of the target's right inner edge and above its
                    // bottom puts the item just before the target. For example, with dragPosition
                    // 2 and a hover over cell 5 the item goes to 4.
                    if (newPos > dragPosition
                            && touchX < newView.getRight() - BookImageView.RIGHT_PADDING - AbsViewGridBookShelf.EDGE_INSET
                            && touchY < newView.getBottom()) {
                        newPos--;
                    }

                    // If the adjusted target is the item's own position, only the hover state is
                    // cleared.
                    if (newPos != dragPosition) {
                        moveDragItemInFolder(newPos);
                    } else {
                        cancelDrag();
                    }
                }
            }
        }
        lastOverPosition = newPos;
    }

    /**
     * Returns the dragged holder to the folder map and reloads, then clears the drag view after
     * 250 ms, once the grid has had time to redraw.
     */
    private void releaseDrag() {
        if (dragHolder != null) {
            BookShelfManager.getInstance().addToFolderMap(dragHolder);
        }

        notifyChangeListener();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dragView != null) {
                    dragView.clear();
                    dragView = null;
                }
            }
        }, 250);
    }

    /**
     * Like animateNewFileIn but without the folder-map step. It clears the drag view on the frame
     * after the reload and animates only while dragPosition lies before the last visible cell.
     */
    private void resetDragView(final BookImageView newView) {
        BEvent.event("newfile");
        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                newView.showFolderCover = false;
                newView.useAltLayout = false;

                if (shelfAdapter != null) {
                    shelfAdapter.setHiddenPosition(-100);
                }

                notifyChangeListener();

                final ViewTreeObserver vto = getViewTreeObserver();
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        vto.removeOnPreDrawListener(this);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (dragView != null) {
                                    dragView.clear();
                                    dragView.isDropping = false;
                                    dragView = null;
                                }
                            }
                        });

                        // The animation ends at the last visible cell, moved back by one when that
                        // value equals the adapter count.
                        if (dragPosition >= getFirstVisiblePosition()
                            && dragPosition < getLastVisiblePosition()) {
                            int lastVisible = getLastVisiblePosition();
                            if (lastVisible == getAdapter().getCount()) {
                                lastVisible = lastVisible - 1;
                            }
                            animateReorder(dragPosition, lastVisible);
                        }
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Clears only the hover state; the drag itself continues.
     */
    private void cancelDrag() {
        lastOverPosition = -1;
        dragState = -1;
        enlargeDragView();
        clearHighlight();
    }

    private void clearHighlight() {
        if (highlightPosition == -1) {
            return;
        }
        BookImageView view = null;
        if (getChildAt(highlightPosition - getFirstVisiblePosition()) instanceof BookImageView) {
            view = (BookImageView) getChildAt(highlightPosition - getFirstVisiblePosition());
        }
        if (view != null) {
            lowerView(view);
        }
        highlightPosition = -1;
    }

    /**
     * Flies the drag view home and clears the hover state; nothing is written to the database.
     */
    private void endDragWithoutTarget() {
        animateDragToPosition();
        dragState = -1;
        clearHighlight();
    }

    /**
     * Like endDragWithoutTarget, but returns the item through the out-of-folder path, which may
     * write a new shelf position.
     */
    private void dropAtBlankPosition() {
        returnDragToBlankPosition();
        dragState = -1;
        clearHighlight();
    }

    /**
     * 把拖拽视图动画移回拖拽位置
     */
    private void animateDragToPosition() {
        // Chooses where the drag view flies according to where dragPosition sits relative to the
        // visible cells. An off-screen home ends just below or above the display with action 15; a
        // visible home lands on the cell with action 12.
        if (dragView == null) {
            return;
        }
        dragView.isDropping = true;
        if (dragPosition > getLastVisiblePosition()) {
            // For an off-screen home, the X position comes from the child at index dragPosition
            // modulo the column count; with 4 columns and dragPosition 10 that is child 2.
            View view = getChildAt(dragPosition % getNumColumns());
            if (view == null) {
                return;
            }
            int[] loc = new int[2];
            view.getLocationInWindow(loc);
            dragView.startAnimation(touchX,
                    loc[0] + BookImageView.CENTER_X,
                    getDragCenterY(),
                    (int) (DeviceInfor.DisplayHeight() * 1.1),
                    dragScale,
                    1.0f, 300, 15, -1);
        } else if (dragPosition < getFirstVisiblePosition()) {
            View view = getChildAt(dragPosition % getNumColumns());
            if (view == null) {
                return;
            }
            int[] loc = new int[2];
            view.getLocationInWindow(loc);
            dragView.startAnimation(touchX,
                    loc[0] + BookImageView.CENTER_X,
                    getDragCenterY(),
                    (int) (-DeviceInfor.DisplayHeight() * 0.1),
                    dragScale,
                    1.0f, 300, 15, -1);
        } else {
            int[] loc = new int[2];
            BookImageView view = null;
            if (getChildAt(dragPosition - getFirstVisiblePosition()) instanceof BookImageView) {
                view = (BookImageView) getChildAt(dragPosition - getFirstVisiblePosition());
            }
            if (view == null) {
                return;
            }
            view.getLocationInWindow(loc);
            dragView.startAnimation(touchX,
                    loc[0] + BookImageView.CENTER_X,
                    getDragCenterY(),
                    loc[1] - IMenu.getDetaStatusBar() + BookImageView.ITEM_BASE_Y,
                    dragScale,
                    1.0f, 300, 12, -1);
        }
    }

    // 拖出文件夹，放回书架
    private void returnDragToBlankPosition() {
        // Called on release after a drag started by beginDrag when no center area is hovered, or
        // when the drop position is invalid. If the item has no visible home, it is written onto
        // the shelf at the first visible item; otherwise it flies back to its own cell.
        LOG.D("ShelfJank", "returnBlankPositionFromFolder:mBookDragView" + dragView);
        if (dragView == null) {
            return;
        }
        dragView.isDropping = true;
        LOG.D("ShelfJank", "mDragPosition:" + dragPosition);
        if (dragPosition == -1 || dragPosition > getLastVisiblePosition() || dragPosition < getFirstVisiblePosition()) {
            LOG.D("ShelfJank", "mDragPosition==INVALIDATE_POSITION");

            // Uses the first child when it is a book view, or else the second one, so that a
            // non-book first child is skipped.
            BookImageView overView = null;
            if ((getChildAt(0) instanceof BookImageView)) {
                overView = (BookImageView) (getChildAt(0));
            } else if (getChildCount() > 1 && !(getChildAt(0) instanceof BookImageView)
                       && getChildAt(1) instanceof BookImageView) {
                overView = (BookImageView) (getChildAt(1));
            }

            if (overView == null) {
                return;
            }

            BookHolder overHolder = overView.getHolder(0);
            if (overHolder == null) {
                return;
            }

            // The item under the finger gives the new order: a folder by class, a type-13 item the
            // fixed value 1000000, and anything else by id. The rows from that order to the last
            // order are then shifted so the dragged item can take it.
            int pos = -1;
            if (overView.isActive) {
                pos = DBAdapter.getInstance().queryShelfOrderByClass(
                        overHolder.mBookClass);
            } else {
                if (overHolder.mBookType == 13) {
                    pos = 1000000;
                } else {
                    pos = DBAdapter.getInstance().queryShelfOrderById(
                            overHolder.mID);
                }
            }
            int lastShelfOrder = DBAdapter.getInstance().queryLastOrder();
            DBAdapter.getInstance().updateShelfOrderByFolderPlus1FromTo(pos, lastShelfOrder);

            long dragId = dragHolder.mID;
            synchronized (DBAdapter.getInstance()) {
                try {
                    DBAdapter.getInstance().beginTransaction();
                    // The class name and the order are written in one transaction; a thrown write
                    // skips the success mark and is logged.
                    DBAdapter.getInstance().updateBookClass(dragId, "\u4e66\u67b6");
                    DBAdapter.getInstance().updateShelfItemAll(dragId, "\u4e66\u67b6", -1, pos, 1);
                    DBAdapter.getInstance().setTransactionSuccessful();

                    syncCloudState(dragHolder, null);
                } catch (Exception exception) {
                    LOG.e(exception);
                } finally {
                    DBAdapter.getInstance().endTransaction();
                }
            }
            // The first visible cell is hidden and becomes dragPosition, so the reloaded grid
            // shows a gap there and the reorder animates from the last visible cell down to it.
            shelfAdapter = (ShelfListener) getAdapter();
            shelfAdapter.setHiddenPosition(getFirstVisiblePosition());
            dragPosition = getFirstVisiblePosition();
            notifyChangeListener();
            final ViewTreeObserver vto = getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    vto.removeOnPreDrawListener(this);
                    int lastVisible = getLastVisiblePosition();
                    animateReorder(lastVisible, getFirstVisiblePosition());
                    return true;
                }
            });

            int[] loc = new int[2];
            overView.getLocationInWindow(loc);
            int targetX = loc[0] + BookImageView.CENTER_X;
            int targetY = loc[1] - IMenu.getDetaStatusBar() + BookImageView.ITEM_BASE_Y;
            // Action 31 carries pos back to the action listener, which writes the shelf type and
            // order again and then releases the drag.
            dragView.startAnimation(touchX, targetX, rawTouchY, targetY,
                    1.1f, 1.0f, 300, 31, pos);
            return;
        }

        int[] loc = new int[2];
        BookImageView currentView = null;
        LOG.D("ShelfJank", "getChildAt(mDragPosition - getFirstVisiblePosition()):" + getChildAt(dragPosition - getFirstVisiblePosition()).toString());
        LOG.D("ShelfJank", "getFirstVisiblePosition():" + getFirstVisiblePosition());
        LOG.D("ShelfJank", "mDragPosition:" + dragPosition);
        if (getChildAt(dragPosition - getFirstVisiblePosition()) instanceof BookImageView) {
            currentView = (BookImageView) getChildAt(dragPosition - getFirstVisiblePosition());
        }
        LOG.D("ShelfJank", "bookView:" + currentView);
        if (currentView == null) {
            return;
        }

        currentView.getLocationInWindow(loc);

        // The cell is still in place, so its own order, read by class for a folder or by id for a
        // book, is handed to action 31.
        int pos = -1;
        if (currentView.isActive) {
            // 是文件夹
            pos = DBAdapter.getInstance().queryShelfOrderByClass(
                    currentView.getHolder(0).mBookClass);
        } else {
            pos = DBAdapter.getInstance().queryShelfOrderById(
                    currentView.getHolder(0).mID);
        }
        int targetX = loc[0] + BookImageView.CENTER_X;
        int targetY = loc[1] - IMenu.getDetaStatusBar() + BookImageView.ITEM_BASE_Y;
        dragView.startAnimation(touchX, targetX, rawTouchY, targetY,
                1.1f, 1.0f, 300, 31, pos);
    }

    /**
     * Entry point for a drag that begins outside this grid. The caller's drag view gets the shared
     * action listener and a touch listener that sends moves and release here. dropPending is
     * cleared so dropIntoNewFolder can place the item.
     */
    public void beginDrag(BookHolder item, BookDragView dragView) {
        isDragging = true;
        this.dragView = dragView;
        dragHolder = item;
        dragView.setActionListener(listeners.createActionListener());
        this.dragView.setTouchListener(listeners.createTouchListener());
        dropPending = false;
    }

    public void setPositionLocked(boolean locked) {
        positionLocked = locked;
    }

    public void setHeadParent(ViewShelfHeadParent head) {
        headParent = head;
    }

    /**
     * The fragment's drop events replay a release that handleDragMove stored while isDragging was
     * true.
     */
    public void registerDragListener() {
        shelfFragment.setDragDropListener(listeners.createDropListener());
    }

    public void setDrawCallback(DrawCallback cb) {
        drawCallback = cb;
    }

    public void setOnItemClickCallback(ItemEventListener listener) {
        itemEventListener = listener;
    }

    /**
     * getPaddingBottom is overridden to return the theme value, so reading the padding back may
     * not give px.
     */
    public void setBottomPadding(int px) {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), px);
    }

    /**
     * Updates the field and the top padding together; resetHeaderHeight changes only the field.
     */
    public void setHeaderHeight(int height) {
        headerHeight = height;
        setPadding(getPaddingLeft(), height,
            getPaddingRight(), getPaddingBottom());
    }

    public void setChangeListener(ChangeListener listener) {
        changeListener = listener;
    }

    public void setDropListener(ShelfItemLongClickListener listener) {
        itemStateListener = listener;
    }

    public void stopAutoScroll() {
        removeCallbacks(listeners.getAutoScrollTask());
        autoScrolling = false;
    }

    /**
     * Sum of the head, title bar, toolbar, divider and extra top heights. A zero divider dimension
     * still counts as 1 pixel; for example 100+48+40+1 plus the extra height.
     */
    public int computeHeaderHeight() {
        int divider = getResources().getDimensionPixelSize(R.dimen.bookshelf_divider_height);
        if (divider == 0) {
            divider = 1;
        }

        int result = getHeadParentHeight()
                + getResources().getDimensionPixelSize(R.dimen.bookshelf_titlebar_height)
                + getResources().getDimensionPixelSize(R.dimen.bookshelf_toolbar_height)
                + divider
                + ViewShelfHeadParent.EXTRA_TOP_HEIGHT;
        return result;
    }

    /**
     * 在书架当前可视Item范围内通过书名查找对应数据Item，仅限《文件夹》item
     */
    public BookImageView findBookViewByName(String title) {
        int first = getFirstVisiblePosition();
        int last = getLastVisiblePosition();
        for (int i = 0; i < last + 1 - first; i++) {
            BookImageView item = null;
            if (getChildAt(i) instanceof BookImageView) {
                item = (BookImageView) getChildAt(i);
            }

            if (item != null && item.isActive) {
                String str = item.getMTitle();
                if (str.equalsIgnoreCase(title)) {
                    return item;
                }
            }
        }
        return null;
    }

    public Drawable getTopDrawable() {
        return this.topDrawable;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        updateShelfOffset();
        updateSecondPosition();
        super.dispatchDraw(canvas);
        if (drawCallback != null) {
            drawCallback.onDrawn();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (shelfFragment != null && shelfFragment.isShelfCoverShown()) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    public void resetHeaderHeight() {
        headerHeight = computeHeaderHeight();
    }

    @Override
    public int getVisibleBookCount() {
        BookImageView endItem = null;
        if (getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()) instanceof BookImageView) {
            endItem = (BookImageView) getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
        }
        if (endItem != null) {
            BookHolder holder = endItem.getHolder(0);
            if (holder != null && 13 == holder.mBookType) {
                return getChildCount() - 1;
            }
        }
        return getChildCount();
    }

    @Override
    public int getPaddingBottom() {
        return SPHelperTemp.getInstance().getInt("themeMode", 0) == 0 ? dayBottomPadding : nightBottomPadding;
    }

    @Override
    public int getRowHeight() {
        return BookImageView.topOffset;
    }

    /**
     * All three shelf drawables are loaded when the theme's is_wood flag is set, and all three are
     * cleared otherwise. onDraw draws shelves only when all three exist. If the theme lookup
     * throws, the previous drawables are kept.
     */
    public void loadThemeDrawables() {
        try {
            if (ThemeManager.getInstance().getBoolean(R.bool.is_wood)) {
                centerDrawable = ThemeManager.getInstance().getDrawable(R.drawable.bookshelf_layer_center);
                dockDrawable = ThemeManager.getInstance().getDrawable(R.drawable.bookshelf_layer_dock);
                topDrawable = ThemeManager.getInstance().getDrawable(R.drawable.bookshelf_top_bg);
            } else {
                centerDrawable = null;
                dockDrawable = null;
                topDrawable = null;
            }
            postInvalidate();
        } catch (Exception exc) {
        }
    }

    /**
     * An empty adapter counts as the top. Otherwise the first position must be visible with its
     * top exactly at the list's top padding.
     */
    public boolean isAtTop() {
        if (getCount() == 0) {
            return true;
        }
        View first = getChildAt(0);
        if (first != null) {
            return getFirstVisiblePosition() == 0 && first.getTop() == getListPaddingTop();
        }
        return true;
    }

    @Override
    public int getHeaderOffset() {
        return headerHeight;
    }

    /**
     * Release handler for a drag started by beginDrag. It mirrors handleDrop, but a release
     * outside any item's center goes to the out-of-folder return. Merging into a folder also
     * shifts the other books' in-folder orders.
     */
    public void handleDragMove(MotionEvent ev) {
        if (dragView == null) {
            return;
        }
        dragView.setTouchState(1);
        // A release that arrives while isDragging is true is copied and kept; the drop listener
        // replays it later.
        if (isDragging) {
            pendingEvent = MotionEvent.obtain(ev);
            return;
        }
        updateTouchPosition(ev);
        // dragState == 0 表示停在书或文件夹图标上
        if (dragState != 0) {
            returnDragToBlankPosition();
            return;
        }

        int newPos = pointToDropPosition((int) touchX, (int) touchY);
        if (newPos == dragPosition || newPos == -1 || isDragging) {
            dropAtBlankPosition();
            return;
        }

        BookImageView newView = null;
        if (getChildAt(newPos - getFirstVisiblePosition()) instanceof BookImageView) {
            newView = (BookImageView) getChildAt(newPos - getFirstVisiblePosition());
        }
        if (newView == null) {
            return;
        }

        dragView.isDropping = true;
        int[] loc = new int[2];
        newView.getLocationInWindow(loc);
        int posX = loc[0];
        int posY = loc[1] - IMenu.getDetaStatusBar();
        float targetX = posX + BookImageView.SMALL_CENTER_X;
        float targetY = posY + BookImageView.SMALL_BASE_Y;
        // The target flight uses action -1, so the action listener takes none of its specific
        // branches; the rest of the merge is driven by the target view's animation callback.
        dragView.startAnimation(touchX, targetX, getDragCenterY(), targetY, dragScale,
            BookImageView.SCALE_RATIO, 300, -1, -1);
        if (newView.isActive) {
            newView.computeOffsets();
            newView.restoreFolderState(newView.getFolderState());
            newView.useAltLayout = true;

            final BookImageView folderView = newView;

            newView.setAnimCallback(new AnimCallback() {
                @Override
                public void onStateChange(int eventType) {
                    if (eventType != 2) {
                        return;
                    }
                    BookHolder draggedItem = dragHolder;
                    if (draggedItem != null) {
                        // All writes run under the adapter's lock. The dragged book takes an
                        // in-folder order one less than the order returned for the first item, and
                        // every other book in the folder is then raised by one.
                        synchronized (DBAdapter.getInstance()) {
                            DBAdapter.getInstance().updateBookClass(draggedItem.mID,
                                folderView.getMTitle());
                            int firstItemOrder = DBAdapter.getInstance().queryFirstInFolderOrder(
                                folderView.getMTitle());

                            DBAdapter.getInstance().updateShelfItemAll(draggedItem.mID,
                                folderView.getMTitle(), firstItemOrder - 1, -1, 3);

                            // Goes through every book in the folder except the dragged one and
                            // raises its in-folder order by one; the cursor is closed afterwards.
                            Cursor items = DBAdapter.getInstance().queryShelfInFolderItemsByClass(
                                folderView.getMTitle());
                            while (items.moveToNext()) {
                                long id = items.getInt(items.getColumnIndex("shelfItemId"));
                                if (id != draggedItem.mID) {
                                    DBAdapter.getInstance().updateShelfOrderInFolder(id, items.getInt(items.getColumnIndex("shelfItemOrderInFolder")) + 1);
                                }
                            }
                            Util.close(items);
                            syncCloudState(draggedItem, null);
                        }
                    }
                    resetDragView(folderView);
                }
            });

            newView.resetMirrorOffsets();
            newView.isSelected = false;
            newView.showBackground = true;
            newView.startFullExpandAnimation(300);
        } else {
            newView.resetAnimOffsets();

            newView.showFolderCover = true;
            newView.useAltLayout = true;

            final BookImageView folderView = newView;

            newView.setAnimCallback(new AnimCallback() {
                @Override
                public void onStateChange(int eventType) {
                    if (eventType != 2) {
                        return;
                    }
                    BookHolder draggedItem = dragHolder;
                    BookHolder overHolder = folderView.getHolder(0);
                    if (overHolder == null) {
                        return;
                    }

                    int newPosition = DBAdapter.getInstance().queryShelfOrderById(overHolder.mID);

                    if (draggedItem != null) {
                        int folderNum = 1;
                        // Same naming search as handleDrop, but limited to numbers below 10000.
                        for (int num = 1; num < 10000; num++) {
                            if (!DBAdapter.getInstance().queryIfExisClassNameFolder(APP.getString(R.string.bksh_folder) + num)) {
                                folderNum = num;
                                break;
                            }
                        }
                        final String folderName = APP.getString(R.string.bksh_folder) + folderNum;
                        DBAdapter dbAdapter = DBAdapter.getInstance();
                        synchronized (dbAdapter) {
                            try {
                                DBAdapter.getInstance().beginTransaction();

                                DBAdapter.getInstance().updateBookClass(draggedItem.mID,
                                    folderName);
                                DBAdapter.getInstance().updateBookClass(overHolder.mID,
                                    folderName);

                                DBAdapter.getInstance().updateShelfItemAll(draggedItem.mID,
                                    folderName, 1000000, -1, 3);
                                DBAdapter.getInstance().updateShelfItemAll(overHolder.mID,
                                    folderName, 1000001, -1, 3);

                                DBAdapter.getInstance().insertShelfItemFolder(folderName, newPosition);
                                DBAdapter.getInstance().setTransactionSuccessful();
                                syncCloudState(draggedItem, overHolder);
                            } catch (Exception e) {
                                LOG.e(e);
                            } finally {
                                DBAdapter.getInstance().endTransaction();
                            }
                        }
                    }
                    if (overHolder != null) {
                        BookShelfManager.getInstance().removeFromFolderMap(overHolder.mID);
                    }
                    resetDragView(folderView);
                }
            });
            newView.resetMirrorOffsets();
            newView.isSelected = false;
            newView.showBackground = true;
            newView.startExpandAnimation(300);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!hasDrawn) {
            hasDrawn = true;
            LOG.time("onDraw");
        }

        if (topDrawable != null && centerDrawable != null && dockDrawable != null && getChildCount() > 0) {
            updateShelfOffset();
            int topOffset = getChildAt(0).getTop();

            canvas.save();
            // One named reader skin moves the top drawable down by the head's extra top height.
            if ("2019新春".equals(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin)) {
                canvas.translate(0, ViewShelfHeadParent.EXTRA_TOP_HEIGHT);
            }
            topDrawable.setBounds(0, 0, getWidth(), topOffset);
            topDrawable.draw(canvas);
            canvas.restore();

            int bandHeight = BookImageView.measuredItemHeight;
            lastBandHeight = bandHeight;
            int rowIndex = 0;

            // The offset advances by the height of the band just drawn. With a top of 300, items
            // 400 high and a gap of 20, the bands start at 300 (400 high), then 700 and 1120 (420
            // high each).
            for (int bandOffset = topOffset; bandOffset < getHeight() + getScrollY(); bandOffset += bandHeight) {
                if (rowIndex > 0) {
                    bandHeight = BookImageView.measuredItemHeight + shelfGapPadding;
                }
                rowIndex++;
                drawShelfLayer(bandOffset, canvas, bandHeight);
            }

            // Dock bands start one item height below the first row, less the bottom padding, and
            // then step by the full band height. With the numbers above and a bottom padding of
            // 10, they fall at 690, 1110 and 1530.
            for (int dockOffset = getChildAt(0).getTop() + lastBandHeight - BookImageView.BOTTOM_PADDING;
                    dockOffset < getHeight() + getScrollY(); dockOffset += lastBandHeight) {
                lastBandHeight = BookImageView.measuredItemHeight + shelfGapPadding;
                drawDockLayer(dockOffset, canvas);
            }
        } else if (BookshelfSyncManager.getInstance().isDarkTheme()) {
            canvas.drawColor(getResources().getColor(R.color.color_FFF8F8F8));
        }

        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        // Clears the shared static MEASURED_BOTTOM to -1 whenever the grid's size changes, before
        // the base class handles the new size.
        BookImageView.MEASURED_BOTTOM = -1;
        super.onSizeChanged(w, h, oldW, oldH);
    }

    // 书架拖动事件处理（移动事件）
    public void handleDragMoveWithSpeed(MotionEvent ev, float lastY, long lastDownTime) {
        if (isDragging) {
            return;
        }
        removeCallbacks(listeners.getAutoScrollTask());
        postDelayed(listeners.getAutoScrollTask(), 10);
        if (!canReorder) {
            return;
        }
        if (!dragAnimDone) {
            return;
        }

        updateTouchPosition(ev);
        if (autoScrolling) {
            return; // 书架自动滑动中
        }
        long downTime = ev.getEventTime();

        int newPos = pointToOverPosition((int) touchX, (int) touchY);

        if (newPos == dragPosition || newPos == -1) {    // 回到原位
            dragState = -1;
            enlargeDragView();
            clearHighlight();
            lastOverPosition = newPos;
            return;
        }

        if (newPos != lastOverPosition) {
            // 移动到新的书上,重新计时
            enlargeDragView();
            clearHighlight();
            overStartTime = downTime;
        }

        if (downTime - overStartTime <= AbsViewGridBookShelf.OVER_DELAY) {
            lastOverPosition = newPos;
            return;
        }

        // Speed uses the raw event Y and the previous sample supplied by the caller. A fast move
        // restarts the hover timer as well as being ignored, so a fling never builds up time
        // toward a reorder.
        int sp = (int) (Math.abs(ev.getY() - lastY) * 1000 / (downTime - lastDownTime));
        if (sp > velocityThreshold * 3) {   // 可认为用户要滑动屏幕，不是要触发拖动操作
            lastOverPosition = newPos;
            overStartTime = downTime;
            return;
        }

        BookImageView newView = null;
        if (getChildAt(newPos - getFirstVisiblePosition()) instanceof BookImageView) {
            newView = (BookImageView) getChildAt(newPos - getFirstVisiblePosition());
        }
        if (newView == null) {
            return;
        }

        // 书本中间区域
        Rect rect = new Rect(newView.getLeft() + BookImageView.LEFT_PADDING + AbsViewGridBookShelf.EDGE_INSET,
                newView.getTop() + BookImageView.topOffset + BookImageView.TOP_PADDING,
                newView.getRight() - BookImageView.RIGHT_PADDING - AbsViewGridBookShelf.EDGE_INSET,
                newView.getBottom() - BookImageView.BOTTOM_PADDING);

        if (rect.contains((int) touchX, (int) touchY)) {
            if (dragState != 0) {   // 第一次进入
                overStartTime = downTime;
            }
            dragState = 0;

            // 高亮
            if (highlightPosition != -1 && highlightPosition != newPos) {
                clearHighlight();
            }

            liftView(newView);
            shrinkDragView();
            highlightPosition = newPos;
        } else {
            // 在两个item的中间区域进行拖动
            if (dragState != 1) {   // 第一次进入
                overStartTime = downTime;
            }

            dragState = 1;

            enlargeDragView();
            clearHighlight();
            if (downTime - overStartTime > AbsViewGridBookShelf.REORDER_DELAY) {
                // The item is placed one cell further on when it is past the last item and right
                // of its cover, or when it is below the hovered cell; otherwise it goes at the
                // hovered cell. dropIntoNewFolder acts only when the item has no grid position
                // yet, so an item already on the grid falls through to the reorder.
                if (BookshelfSyncManager.getInstance().getShelfItemCount() > 0
                        && (newPos >= getAdapter().getCount() - 1
                        && touchX > newView.getRight() - BookImageView.RIGHT_PADDING
                        || touchY > newView.getBottom())) {
                    if (dropIntoNewFolder(newPos + 1)) {
                        return;
                    }
                } else {
                    if (dropIntoNewFolder(newPos)) {
                        return;
                    }
                }

                // Moving forward onto the first column is ignored, except at the position two
                // before the end of the adapter.
                if (newPos > dragPosition
                        && newPos % getNumColumns() == 0
                        && newPos != getCount() - 2) {
                    return;
                }

                if (newPos < dragPosition
                        && (newPos + 1) % getNumColumns() == 0
                        && touchX > newView.getRight() - BookImageView.RIGHT_PADDING) {
                    return;
                }

                if (newPos > dragPosition
                        && touchX < newView.getRight() - BookImageView.RIGHT_PADDING - AbsViewGridBookShelf.EDGE_INSET
                        && touchY < newView.getBottom()) {
                    newPos--;
                }

                if (newPos != dragPosition) {
                    moveDragItemOnShelf(newPos);
                } else {
                    enlargeDragView();
                    clearHighlight();
                }
            }
        }
        lastOverPosition = newPos;
    }

    @Override
    public void smoothScrollToPosition(int position) {
        try {
            super.smoothScrollToPositionFromTop(position, 0);
            super.smoothScrollToPosition(position);
        } catch (Throwable th) {
            LOG.e(th);
        }
    }

    /**
     * Called at the start of each long press. It clears the hover and speed samples, allows one
     * reorder again, and recycles any stored release event.
     */
    public void resetDragState() {
        positionLocked = false;
        highlightPosition = -1;
        lastOverPosition = -1;
        dragState = -1;
        dragScale = 1.0f;
        lastMoveY = 0.0f;
        lastMoveTime = 0L;
        canReorder = true;
        if (pendingEvent != null) {
            pendingEvent.recycle();
            pendingEvent = null;
        }
    }

    /**
     * Called after each dispatchDraw once the children have been drawn.
     */
    public interface DrawCallback {
        void onDrawn();
    }

    /**
     * The drag view, popup and fragment hold these listeners; the weak reference lets the grid be
     * collected while they still exist. The action, motion, touch, drop, finish and auto-scroll
     * objects are created once and reused, while the state, click and long-click listeners are
     * created fresh each time.
     */
    public static class ShelfListeners {

        public BookDragView.DragFinishListener dragFinishListener;
        public Runnable autoScrollTask;
        public DropListener dropListener;
        public TouchListener touchListener;
        public ActionListener actionListener;
        public MotionListener motionListener;
        public WeakReference<ViewGridBookShelf> shelfRef;

        public ShelfListeners(ViewGridBookShelf shelf) {
            shelfRef = new WeakReference<>(shelf);
        }

        /**
         * When the drag view reports status 1, the listener detaches itself and posts a task that
         * hides the original cell, so only the floating copy stays visible.
         */
        private StateListener createStateListener() {
            return new StateListener() {
                @Override
                public void onStateChanged(int status) {
                    if (status == 1 && shelfRef != null && shelfRef.get() != null) {
                        if (shelfRef.get().dragView != null) {
                            shelfRef.get().dragView.setStateListener(null);
                        }
                        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                BookImageView currentView = null;
                                if (shelfRef.get().getChildAt(shelfRef.get().dragPosition - shelfRef.get().getFirstVisiblePosition()) instanceof BookImageView) {
                                    currentView = (BookImageView) shelfRef.get().getChildAt(shelfRef.get().dragPosition - shelfRef.get().getFirstVisiblePosition());
                                }
                                if (currentView != null) {
                                    currentView.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                    }
                }
            };
        }

        /**
         * Drives drag state from the drag view's animation start and end. Only an animation end
         * looks at the action code that the finished animation was started with.
         */
        private ActionListener createActionListener() {
            if (actionListener == null) {
                actionListener = new ActionListener() {
                    @Override
                    public void onAction(int type, int action, int orderInFolder) {
                        if (shelfRef == null || shelfRef.get() == null) {
                            return;
                        }
                        switch (type) {
                            // 动画开始
                            case 1:
                                shelfRef.get().dragAnimDone = false;
                                break;

                            // 动画结束
                            case 2:
                                shelfRef.get().dragAnimDone = true;
                                switch (action) {
                                    // Launch finished: dragging may begin at scale 1.1, and the
                                    // pressed cell's highlight is reset.
                                    case 10:
                                        shelfRef.get().dragView.isLaunching = false;
                                        shelfRef.get().dragScale = 1.1f;
                                        shelfRef.get().resetDropTarget();
                                        break;

                                    case 31:
                                        // 拖出文件夹
                                        shelfRef.get().dragView.isDropping = false;
                                        // Finishes the out-of-folder return. The holder and its
                                        // row get the fixed class name, the order passed with
                                        // action 31, shelf type 1 and a cloud update record. The
                                        // cell is then unhidden and the drag released.
                                        long dragID = shelfRef.get().dragHolder.mID;
                                        shelfRef.get().dragHolder.mBookClass = "\u4e66\u67b6";
                                        DBAdapter.getInstance().updateBookClass(dragID, "\u4e66\u67b6");

                                        BookshelfCloudSync.recordBookUpdate(shelfRef.get().dragHolder, 1);
                                        BookshelfCloudSync.scheduleAutoSync();

                                        DBAdapter.getInstance().updateShelfItemAll(dragID,
                                                "\u4e66\u67b6", -1, orderInFolder, 1);

                                        if (shelfRef.get().shelfAdapter != null) {
                                            shelfRef.get().shelfAdapter.setHiddenPosition(-100);
                                        }
                                        shelfRef.get().releaseDrag();
                                        break;

                                    // The drag view has landed on its home cell: auto-scroll
                                    // stops, the cell is unhidden, and the popup is dismissed once
                                    // the cell has drawn.
                                    case 12:
                                        shelfRef.get().stopAutoScroll();
                                        shelfRef.get().dragView.isDropping = false;
                                        if (shelfRef.get().shelfAdapter != null) {
                                            shelfRef.get().shelfAdapter.setHiddenPosition(-100);
                                        }
                                        shelfRef.get().beginDragAnimation();
                                        break;

                                    case 13:
                                        shelfRef.get().dragScale = 1.1f;
                                        break;

                                    case 14:
                                        shelfRef.get().dragScale = 1.0f;
                                        break;

                                    // The drag view has left the screen for an off-screen home:
                                    // auto-scroll stops, the cell is unhidden, and the popup is
                                    // dismissed on the next message.
                                    case 15:
                                        shelfRef.get().stopAutoScroll();
                                        shelfRef.get().dragView.isDropping = false;
                                        if (shelfRef.get().shelfAdapter != null) {
                                            shelfRef.get().shelfAdapter.setHiddenPosition(-100);
                                        }
                                        shelfRef.get().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (shelfRef == null || shelfRef.get() == null) {
                                                    return;
                                                }
                                                shelfRef.get().dismissPopup();
                                            }
                                        });
                                        break;

                                    default:
                                        break;
                                }
                                break;

                            default:
                                break;
                        }
                    }
                };
            }
            return actionListener;
        }

        /**
         * Sends each move to onDragMove and the release to handleDrop for drags started by
         * startDrag.
         */
        private MotionListener createMotionListener() {
            if (motionListener == null) {
                motionListener = new MotionListener() {
                    @Override
                    public void onMotion(int eventType, MotionEvent ev) {
                        if (shelfRef == null || shelfRef.get() == null) {
                            return;
                        }
                        switch (eventType) {
                            // 移动
                            case 1:
                                shelfRef.get().onDragMove(ev);
                                break;

                            // 松手
                            case 2:
                                shelfRef.get().handleDrop();
                                break;

                            default:
                                break;
                        }
                    }
                };
            }
            return motionListener;
        }

        /**
         * Passes a click on to the item event listener only when the clicked position equals
         * dragPosition and that position is visible.
         */
        private AdapterView.OnItemClickListener createItemClickListener() {
            return new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (shelfRef == null || shelfRef.get() == null) {
                        return;
                    }
                    if (shelfRef.get().dragPosition == position
                        && shelfRef.get().dragPosition <= shelfRef.get().getLastVisiblePosition()
                        && shelfRef.get().dragPosition >= shelfRef.get().getFirstVisiblePosition()
                        && shelfRef.get().itemEventListener != null) {
                        shelfRef.get().itemEventListener.onItemEvent(view, 0, position);
                    }
                }
            };
        }

        /**
         * Decides whether a long press starts a drag. It returns false when long clicks are off,
         * when the grid is gone, during a folder drag, or when the press is not on the visible
         * dragPosition cell. The remaining cases consume the press.
         */
        private AdapterView.OnItemLongClickListener createItemLongClickListener() {
            return new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!AppStatus.isLongClickEnabled()) {
                        return false;
                    }

                    if (shelfRef == null || shelfRef.get() == null) {
                        return false;
                    }

                    shelfRef.get().resetDragState();

                    if (shelfRef.get().isFolderDrag) {
                        return false;
                    }

                    if (shelfRef.get().dragPosition != position
                        || shelfRef.get().dragPosition > shelfRef.get().getLastVisiblePosition()
                        || shelfRef.get().dragPosition < shelfRef.get().getFirstVisiblePosition()) {
                        return false;
                    }

                    BookImageView currentView = null;
                    if (shelfRef.get().getChildAt(shelfRef.get().dragPosition - shelfRef.get().getFirstVisiblePosition()) instanceof BookImageView) {
                        currentView = (BookImageView) shelfRef.get().getChildAt(shelfRef.get().dragPosition - shelfRef.get().getFirstVisiblePosition());
                    }

                    if (currentView == null) {
                        return true;
                    }

                    // A type-13 book consumes the long press without starting a drag.
                    if (!currentView.isActive) {
                        BookHolder holder = currentView.getHolder(0);
                        if (holder != null && holder.mBookType == 13) {
                            return true;
                        }
                    }

                    // A positive cloud shelf type switches normal mode to edit mode instead of
                    // starting a drag.
                    int cloudStatus = BookshelfSyncManager.getInstance().getShelfType();
                    if (cloudStatus > 0) {
                        if (BookShelfManager.getInstance().getDisplayMode() == BookShelfFragment.ShelfMode.Normal
                                && shelfRef.get().shelfFragment != null) {
                            shelfRef.get().shelfFragment.changeMode(BookShelfFragment.ShelfMode.Edit_Normal, currentView, null);
                        }
                        return true;
                    }

                    // 开始拖动
                    shelfRef.get().startDrag(shelfRef.get().downX, shelfRef.get().downY);
                    return true;
                }
            };
        }

        /**
         * When the drag view reports that it has finished, both references are dropped. The
         * fragment then switches to edit mode with the original cell, or with null when no child
         * is at that index.
         */
        private BookDragView.DragFinishListener createDragFinishListener() {
            if (dragFinishListener == null) {
                dragFinishListener = new BookDragView.DragFinishListener() {
                    @Override
                    public void onDragFinish() {
                        if (shelfRef == null || shelfRef.get() == null) {
                            return;
                        }
                        if (shelfRef.get().dragView != null) {
                            shelfRef.get().dragView.setTouchState(0);
                        }
                        shelfRef.get().popupWindow = null;
                        shelfRef.get().dragView = null;
                        if (shelfRef.get().shelfFragment != null) {
                            int viewPosition = shelfRef.get().dragPosition - shelfRef.get().getFirstVisiblePosition();
                            View v = shelfRef.get().getChildAt(viewPosition);
                            if (v == null || v instanceof BookImageView) {
                                BookImageView currentView = (BookImageView) v;
                                shelfRef.get().shelfFragment.changeMode(BookShelfFragment.ShelfMode.Edit_Normal, currentView, null);
                            }
                        }
                    }
                };
            }
            return dragFinishListener;
        }

        /**
         * Sends each move to handleDragMoveWithSpeed and the release to handleDragMove, but only
         * while the drag view is shown.
         */
        private TouchListener createTouchListener() {
            if (touchListener == null) {
                touchListener = new TouchListener() {
                    @Override
                    public void onDragTouch(int eventType, MotionEvent ev, float lastY, long lastTime) {
                        if (shelfRef == null || shelfRef.get() == null) {
                            return;
                        }
                        switch (eventType) {
                            // 移动（不释放）
                            case 1:
                                if (shelfRef.get().dragView != null && shelfRef.get().dragView.isShown()) {
                                    shelfRef.get().handleDragMoveWithSpeed(ev, lastY, lastTime);
                                }
                                break;

                            // 手指松开
                            case 2:
                                if (shelfRef.get().dragView != null && shelfRef.get().dragView.isShown()) {
                                    shelfRef.get().handleDragMove(ev);
                                }
                                break;

                            default:
                                break;
                        }
                    }
                };
            }
            return touchListener;
        }

        /**
         * On event type 2 it replays a stored release through handleDragMove; other events are
         * ignored.
         */
        private DropListener createDropListener() {
            if (dropListener == null) {
                dropListener = new DropListener() {
                    @Override
                    public void onDrop(int eventType) {
                        if (eventType == 2
                                && shelfRef != null && shelfRef.get() != null
                                && shelfRef.get().pendingEvent != null) {
                            shelfRef.get().handleDragMove(shelfRef.get().pendingEvent);
                        }
                    }
                };
            }
            return dropListener;
        }

        /**
         * Scrolls while the finger stays near an edge during a drag, by one SCROLL_STEP over 10 ms
         * and then checking again 10 ms later. Every step enlarges the drag view and clears the
         * highlight. If neither edge condition holds, autoScrolling is cleared and the task stops
         * posting itself.
         */
        public Runnable getAutoScrollTask() {
            if (autoScrollTask == null) {
                autoScrollTask = new Runnable() {
                    @Override
                    public void run() {
                        if (shelfRef == null || shelfRef.get() == null) {
                            return;
                        }
                        ViewGridBookShelf shelf = shelfRef.get();
                        boolean isAvailable = true;

                        // The bottom edge lies half a cover plus 20 dp above the grid height minus
                        // the header. It scrolls only while the last item is not fully shown; the
                        // header is subtracted only when the parent is scrolled. The fragment can
                        // stop the scroll.
                        if (shelf.dragView != null
                            && shelf.dragView.isShown()
                            && shelf.rawTouchY > shelf.getHeight() - shelf.headerHeight - BookImageView.COVER_HEIGHT / 2
                                + Util.dipToPixel2(shelf.getContext(), 20)
                            && (shelf.getLastVisiblePosition() != shelf.getCount() - 1
                            || shelf.getChildAt(shelf.getLastVisiblePosition() - shelf.getFirstVisiblePosition()).getTop()
                                + BookImageView.MEASURED_BOTTOM > shelf.getHeight()
                                - (shelf.getParent() != null && ((View) shelf.getParent()).getScrollY() == 0
                                ? 0 : shelf.headerHeight))) {

                            // 拖到底部附近，向后滚动
                            if (shelf.shelfFragment != null && !shelf.shelfFragment.canAutoScroll()) {
                                return;
                            }
                            shelf.autoScrolling = true;
                            int offset = AbsViewGridBookShelf.SCROLL_STEP;
                            shelf.smoothScrollBy(offset, 10);
                            shelf.postDelayed(autoScrollTask, 10);
                            shelf.enlargeDragView();
                            shelf.clearHighlight();
                        } else if (shelf.dragView != null && shelf.dragView.isShown()
                                && shelf.rawTouchY < shelf.topScrollEdge
                                && (shelf.getFirstVisiblePosition() != 0
                                || shelf.getChildAt(0).getTop() < shelf.getPaddingTop() + AbsViewGridBookShelf.SCROLL_STEP)) {

                            // 拖到顶部附近，向前滚动
                            shelf.autoScrolling = true;
                            int offset = -AbsViewGridBookShelf.SCROLL_STEP;
                            // Near the top, the last step scrolls exactly the remaining distance
                            // and does not post again. With a padding of 10, a step of 30 and a
                            // top of -15, the offset is -25 and scrolling stops.
                            if (shelf.getFirstVisiblePosition() == 0 && shelf.getChildAt(0).getTop() < 0
                                    && shelf.getChildAt(0).getTop() - shelf.getPaddingTop() > offset) {
                                // 已接近顶部，一次滚动到位
                                offset = shelf.getChildAt(0).getTop() - shelf.getPaddingTop();
                                isAvailable = false;
                            }
                            shelf.smoothScrollBy(offset, 10);
                            if (isAvailable) {
                                shelf.postDelayed(autoScrollTask, 10);
                            }
                            shelf.enlargeDragView();
                            shelf.clearHighlight();
                        } else {
                            shelf.autoScrolling = false;
                        }
                    }
                };
            }
            return autoScrollTask;
        }
    }
}
