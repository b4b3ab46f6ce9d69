/*
 * A bottom-anchored "more" menu for the reading screen, shown over a half-transparent backdrop.
 * Callers set the book, the flags from resetMenuStatus and optionally the ListenerSite, then build
 * copies them into a ReadMoreLayout. Flags changed after build do not reach the layout, but
 * setListenerSite also forwards to an already built menu. Taps become MenuItem callbacks on the
 * ListenerSite. The enter and exit animations each start only while animating is false.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.knowledge.widget.ReadMoreLayout;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

import java.util.ArrayList;

import app.beldavik.ReadingTracker;
import app.beldavik.Contents;

import app.util.DeviceUtil;

import book.Book;
import book.TextBook;

public class WindowReadMoreMenu extends WindowBase {
    public ReadMoreLayout readMoreLayout;
    public boolean animating;
    public ListenerSite listenerSite;
    public MenuItem menuItem;
    public boolean showBrightness;
    public boolean showFont;
    public boolean showBookmark;
    public boolean showShare;
    public boolean showSearch;
    public boolean showTts;
    public boolean showNote;
    public boolean showDownload;
    public int fontSize;
    public boolean showAddShelf;
    public boolean showCatalog;
    public boolean isSimple;
    public boolean isBookmarked;
    public BookItem bookItem;
    public Book bookInfo;

    /**
     * Only this constructor sets isSimple; the others leave it false. build passes it to the
     * ReadMoreLayout.
     */
    public WindowReadMoreMenu(Context context, boolean isSimple) {
        super(context);
        this.isSimple = isSimple;
    }

    public WindowReadMoreMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowReadMoreMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * These fields are read only in build, so they take effect only when this is called before
     * build.
     */
    public void resetMenuStatus(boolean showBrightness, boolean showFont, boolean showBookmark, boolean showShare, boolean showSearch, boolean showTts, boolean showNote, boolean showDownload, int fontSize, boolean showAddShelf, boolean showCatalog, boolean isBookmarked) {
        this.showBrightness = showBrightness;
        this.showFont = showFont;
        this.showBookmark = showBookmark;
        this.showShare = showShare;
        this.showSearch = showSearch;
        this.showTts = showTts;
        this.showNote = showNote;
        this.showDownload = showDownload;
        this.fontSize = fontSize;
        this.showAddShelf = showAddShelf;
        this.showCatalog = showCatalog;
        this.isBookmarked = isBookmarked;
    }

    public void setBookItem(BookItem bookItem) {
        this.bookItem = bookItem;
    }

    /**
     * A non-null bookInfo also replaces bookItem with its own item. A null bookInfo leaves any
     * earlier bookItem in place.
     */
    public void setBookInfo(Book bookInfo) {
        this.bookInfo = bookInfo;
        if (bookInfo != null) {
            this.bookItem = bookInfo.getBookItem();
        }
    }

    @Override
    public void build(int popStyle) {
        super.build(popStyle);
        // 半透明遮罩背景
        View bg = new View(getContext());
        bg.setBackgroundColor(0x80000000);
        bg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        addRoot(bg);
        // This is the item sent to the listener when childView is tapped.
        menuItem = new MenuItem("", 0, -1);
        readMoreLayout = new ReadMoreLayout(getContext(), isSimple);
        // The report is posted, so it runs from the view's message queue after build returns, and
        // only when a bookItem is set.
        readMoreLayout.post(new Runnable() {
            @Override
            public void run() {
                if (null != bookItem) {
                    ReadingTracker.Companion.reportReadContent("右上角更多", bookItem.mBookID, new ArrayList<Contents>() {{
                        add(new Contents(null, null, String.valueOf(bookItem.mBookID), "book"));
                    }});
                }
            }
        });
        readMoreLayout.setPadding(DeviceUtil.getLeftPadding(), 0, 0, 0);
        // A listener set before build is forwarded here; one set later is forwarded by
        // setListenerSite.
        if (listenerSite != null) {
            readMoreLayout.readMoreMenu.setListenerSite(listenerSite);
        }
        // isNoBook is true when there is no bookItem, its type is 28, or its book ID is 0.
        boolean isNoBook = bookItem == null || (bookItem.mType == 28 || bookItem.mBookID == 0);
        // bookSummary is true only for a TextBook whose summary exists and reports itself
        // available.
        boolean bookSummary = bookInfo instanceof TextBook && (((TextBook) bookInfo).getSummary() != null)
                && ((TextBook) bookInfo).getSummary().isAvailable();
        readMoreLayout.readMoreMenu.setData(showBrightness, showFont, showBookmark, showShare, showSearch, showTts,
                showNote, showDownload, fontSize, showAddShelf, showCatalog, isBookmarked, isNoBook, bookSummary);
        readMoreLayout.setBookItem(bookItem);
        // This does nothing without a listener, and the click is reported only when a bookItem is
        // set. Unlike the childView tap, it leaves the menu open.
        readMoreLayout.transferView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenerSite != null) {
                    MenuItem item = new MenuItem("", R.drawable.menu_more_detail, 16);
                    listenerSite.onSite(item);
                    if (null != bookItem) {
                        ReadingTracker.Companion.reportReadContentClick("右上角更多", bookItem.mBookID, new ArrayList<Contents>() {{
                            add(new Contents(null, null, String.valueOf(bookItem.mBookID), "book"));
                        }});
                    }
                }
            }
        });
        readMoreLayout.childView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that Util.inQuickClick() flags skips both the callback and close().
                if (Util.inQuickClick()) return;
                if (listenerSite != null && menuItem != null) {
                    listenerSite.onSite(menuItem);
                }
                // The menu closes after the tap whether or not a listener is set.
                close();
            }
        });
        // The layout is full width and wraps its height, pinned to the bottom. It is added after
        // the backdrop, so it is drawn on top of it.
        RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        readMoreLayout.setLayoutParams(LP);
        addRoot(readMoreLayout);
    }

    @Override
    public boolean contains(float x, float y) {
        // 点击菜单空白部分不关闭菜单
        int left = readMoreLayout.getLeft();
        int top = readMoreLayout.getTop();
        int height = readMoreLayout.getHeight();
        // All edges are exclusive, so a point exactly on the boundary counts as outside. The right
        // limit is getWidth(), measured from 0 rather than from left.
        return x > left && x < readMoreLayout.getWidth() && y > top && y < top + height;
    }

    @Override
    public void onCloseAnimation() {
        // The check blocks a second exit animation while any animation is running. animating is
        // set only if the animation resource loads.
        if (animating) {
            return;
        }

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.options_panel_exit);
        if (anim != null) {
            animating = true;
            anim.setDuration(200);
            // The exit animation relies on the inherited mAnimationListener, whereas the enter
            // animation below clears animating itself when it ends.
            anim.setAnimationListener(mAnimationListener);
            readMoreLayout.startAnimation(anim);
        }
    }

    @Override
    public void onEnterAnimation() {
        if (animating) {
            return;
        }

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.options_panel_enter);
        if (anim != null) {
            animating = true;
            anim.setDuration(200);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            readMoreLayout.startAnimation(anim);
        }
    }

    /**
     * This works before and after build, since a built menu is updated straight away.
     */
    public void setListenerSite(ListenerSite listenerSite) {
        this.listenerSite = listenerSite;
        if (null != readMoreLayout && null != readMoreLayout.readMoreMenu) {
            readMoreLayout.readMoreMenu.setListenerSite(listenerSite);
        }
    }
}
