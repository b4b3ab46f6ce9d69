/*
 * Builds and shows the reader's "more" popup menu, and sends each tapped item to a ListenerMenuBar
 * as an action code, logging analytics for some items. showMoreMenu stores the activity and
 * listener in fields and turns off every optional entry when ConfigCenter reports restricted mode.
 * It then fills a WindowReadMoreMenu from the given Book or the stored BookItem and shows it as
 * the second window. The BookItem comes from one of three constructors: from a Book, from a book
 * id looked up in DBAdapter, or passed in directly. Sharing reads the activity field, which only
 * showMoreMenu sets, so a share needs an earlier showMoreMenu call.
 */
package app.reader.menu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v4.util.ArrayMap;

import analytics.EventLogger;

import app.beldavik.Contents;
import app.beldavik.ReadingTracker;
import comic.ComicNavigator;
import config.ConfigCenter;
import book.Book;
import app.reader.chapend.BookReadLogger;
import app.util.BitmapUtil;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareUtil;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.IWindowControl;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.ListenerSite;
import com.torbedor.iReader.ui.window.WindowReadMoreMenu;
import com.torbedor.iReader.ui.window.WindowUtil;

import java.util.ArrayList;

public class ReadMoreMenuController {
    /**
     * activity and menuBar are set by showMoreMenu, and bitmap by showMoreMenuWithBitmap. All
     * start as null until those calls run.
     */
    public Activity activity;
    public Bitmap bitmap;
    public BookItem bookItem;
    /**
     * Set only by the Book constructor.
     */
    public Book host;
    public ListenerMenuBar menuBar;

    /**
     * A null book leaves both host and bookItem null. showMoreMenu then uses book id 0, which
     * hides favourites, import and speech size and sets the circle count to -1.
     */
    public ReadMoreMenuController(Book book) {
        this.host = book;
        if (book != null) {
            this.bookItem = book.getBookItem();
        }
    }

    /**
     * These static accessors let the anonymous ListenerSite below reach the private share method
     * and the controller's fields.
     */
    public static void shareWithImage(ReadMoreMenuController readMoreMenuController) {
        readMoreMenuController.shareBookWithImage();
    }

    public static BookItem getBookItem(ReadMoreMenuController readMoreMenuController) {
        return readMoreMenuController.bookItem;
    }

    public static ListenerMenuBar getMenuBar(ReadMoreMenuController readMoreMenuController) {
        return readMoreMenuController.menuBar;
    }

    /**
     * Returns -1 for id 0 so "no book" is told apart from a stored count. Any other id reads a
     * per-book key, e.g. id 123 reads "circle_recent_count123" and gets 0 when the key is unset.
     */
    public static int getRecentCircleCount(int bookId) {
        if (bookId == 0) {
            return -1;
        }
        return SPHelper.getInstance().getInt("circle_recent_count" + bookId, 0);
    }

    /**
     * Writes a copy of the page bitmap with a mark on it to the share image path, then starts the
     * share for the current book. The share runs whether or not an image was written.
     */
    private void shareBookWithImage() {
        // A recycled bitmap skips the whole image step, but the share call at the end still runs.
        if (!BitmapUtil.isRecycled(this.bitmap)) {
            String fileJPG = ComicNavigator.getShareImagePath(this.bookItem.mReadPosition);
            // The old file is deleted first, so the file saved below replaces any image from an
            // earlier share.
            FILE.delete(fileJPG);
            int width = this.bitmap.getWidth();
            int height = this.bitmap.getHeight();
            // RGB_565 has no alpha channel and uses two bytes per pixel. The copy has the same
            // size as the source.
            Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(newBitmap);
            Bitmap bitmapMark = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.share_mark_w);
            canvas.drawBitmap(this.bitmap, 0.0f, 0.0f, null);
            // The mark is drawn at the left edge with its bottom on the bottom edge. E.g. a
            // 1920-pixel-high page and a 120-pixel mark put the mark's top at y=1800.
            canvas.drawBitmap(bitmapMark, 0.0f, height - bitmapMark.getHeight(), null);
            // Saves at quality 50, then recycles the composite, which is not used again. The
            // source bitmap is left as it is.
            BitmapUtil.saveBitmap(newBitmap, fileJPG, 50);
            newBitmap.recycle();
        }
        // Uses the book id, turned into a string, and the book name, so bookItem must be non-null
        // here.
        Share.getInstance().shareBook(this.activity, String.valueOf(this.bookItem.mBookID), this.bookItem.mName, ShareUtil.getPosReadingMenu(), null);
    }

    /**
     * Shows the menu first and stores the bitmap after. The share handler runs only on a later
     * tap, so by then it reads the bitmap just passed.
     */
    public void showMoreMenuWithBitmap(Activity activity, IWindowControl manager, ListenerMenuBar listener, boolean showShare, boolean showBrightness, boolean playSound, boolean showFav, int menuWidth, int itemHeight, Bitmap bitmap, boolean showDownLoad, boolean isTTS, boolean bookName) {
        showMoreMenuDefault(activity, manager, listener, showShare, showBrightness, playSound, showFav, menuWidth, itemHeight, showDownLoad, isTTS, bookName);
        this.bitmap = bitmap;
    }

    /**
     * bookItem is whatever queryBookID returns for this id; host stays null.
     */
    public ReadMoreMenuController(int bookId) {
        this.bookItem = DBAdapter.getInstance().queryBookID(bookId);
    }

    public ReadMoreMenuController(BookItem bookItem) {
        this.bookItem = bookItem;
    }

    /**
     * Delegates with listen=false, book=null and showAddBook=false, so the window is always filled
     * from the stored bookItem.
     */
    public void showMoreMenuDefault(Activity activity, IWindowControl manager, ListenerMenuBar listener, boolean showShare, boolean showBrightness, boolean playSound, boolean showFav, int menuWidth, int itemHeight, boolean showDownLoad, boolean isTTS, boolean bookName) {
        showMoreMenu(activity, manager, listener, showShare, showBrightness, playSound, showFav, menuWidth, itemHeight, showDownLoad, false, isTTS, bookName, null, false);
    }

    public void showMoreMenu(Activity activity, final IWindowControl manager, final ListenerMenuBar listener, boolean showShare, boolean showBrightness, boolean playSound, boolean showFav, int menuWidth, int itemHeight, boolean showDownLoad, boolean listen, boolean isTTS, boolean bookName, Book book, boolean showAddBook) {
        this.menuBar = listener;
        this.activity = activity;
        SystemBarUtil.closeNavigationBar(this.activity);
        final WindowReadMoreMenu moreMenu = new WindowReadMoreMenu(APP.getAppContext(), showAddBook);
        // In restricted mode every gated flag below becomes false and the circle count -1.
        // menuEnabled itself is also passed to the window.
        boolean menuEnabled = !ConfigCenter.getInstance().isRestrictedMode();
        boolean showShare2 = showShare && menuEnabled;
        boolean showBrightness2 = menuEnabled && showBrightness;
        boolean playSound2 = menuEnabled && playSound;
        // Entries tied to a real book also need a positive id. E.g. a null bookItem gives id 0, so
        // favourites, import and speech size stay hidden even outside restricted mode.
        int bookId = this.bookItem != null ? this.bookItem.mBookID : 0;
        boolean showFav2 = menuEnabled && bookId > 0 && showFav;
        boolean showImport = menuEnabled && bookId > 0;
        boolean speechSize = menuEnabled && bookId > 0;
        boolean showDownLoad2 = menuEnabled && showDownLoad;
        int circleCount = menuEnabled ? getRecentCircleCount(bookId) : -1;
        boolean isTTS2 = menuEnabled && isTTS;
        // bookName is passed through without the restricted-mode gate. The last argument tells the
        // window whether a real book is present.
        moreMenu.resetMenuStatus(menuEnabled, showShare2, showBrightness2, playSound2, showFav2, showImport, speechSize, showDownLoad2, circleCount, isTTS2, bookName, bookId > 0);
        // A supplied Book takes priority; otherwise the window gets the stored BookItem, which may
        // be null.
        if (book != null) {
            moreMenu.setBookInfo(book);
        } else {
            moreMenu.setBookItem(this.bookItem);
        }
        moreMenu.setListenerSite(new ListenerSite() {
            @Override
            public void onSite(MenuItem item) {
                // Both window slots are dismissed and the popup is closed without animation before
                // the item is handled, so every tap closes the menu, including taps on ids that
                // trigger nothing.
                manager.dissmiss(WindowUtil.ID_WINDOW_SECOND);
                manager.dissmiss(WindowUtil.ID_WINDOW_MENU);
                moreMenu.closeWithoutAnimation();
                int itemId = item.mId;
                // Each item id maps to an action code, passed as the second argument of onMenuBar.
                // E.g. item 16 sends 43, 33 sends 42, 39 sends 38, and 32 sends 8 after logging.
                if (itemId == 16) {
                    ReadMoreMenuController.getMenuBar(ReadMoreMenuController.this).onMenuBar(0, 43, 0, 0);
                } else if (itemId == 19) {
                    // Share item: sends the image share, then logs it to EventLogger,
                    // BookReadLogger and ReadingTracker, then tells the listener with code 11.
                    ReadMoreMenuController.shareWithImage(ReadMoreMenuController.this);
                    if (ReadMoreMenuController.getBookItem(ReadMoreMenuController.this) != null) {
                        EventLogger.logEvent("reading", ReadMoreMenuController.getBookItem(ReadMoreMenuController.this).mName, ReadMoreMenuController.getBookItem(ReadMoreMenuController.this).mBookID + "", "share", "分享", "window", "查看更多弹窗", null);
                    }
                    BookReadLogger.logShare(ReadMoreMenuController.getBookItem(ReadMoreMenuController.this).mBookID + "", ReadMoreMenuController.getBookItem(ReadMoreMenuController.this).mName);
                    ReadMoreMenuController.getMenuBar(ReadMoreMenuController.this).onMenuBar(0, 11, 0, 0);
                    ReadingTracker.Companion.reportReadContentClick("右上角更多", ReadMoreMenuController.getBookItem(ReadMoreMenuController.this).mBookID, new ArrayList<Contents>() {
                        {
                            add(new Contents("分享", null, null, "button"));
                        }
                    });
                } else if (itemId != 32) {
                    if (itemId == 33) {
                        ReadMoreMenuController.getMenuBar(ReadMoreMenuController.this).onMenuBar(0, 42, 0, 0);
                    } else if (itemId != 39) {
                        // Every case returns after its action. Ids not listed fall to default and
                        // do nothing beyond the menu closing above.
                        switch (itemId) {
                            case 20:
                                ReadMoreMenuController.getMenuBar(ReadMoreMenuController.this).onMenuBar(0, 2, 0, 0);
                                return;
                            case 21:
                                ReadMoreMenuController.getMenuBar(ReadMoreMenuController.this).onMenuBar(0, 3, 0, 0);
                                return;
                            case 23:
                                // Adding to a book list needs a positive book id; with any other
                                // id the tap only closes the menu.
                                if (ReadMoreMenuController.getBookItem(ReadMoreMenuController.this).mBookID > 0) {
                                    ArrayMap<String, String> map = new ArrayMap<>();
                                    map.put("page", "2");
                                    BEvent.event("bklistPlus_click", map);
                                    APP.showAdd2BookListDialog(new String[]{ReadMoreMenuController.getBookItem(ReadMoreMenuController.this).mBookID + ""}, null);
                                    return;
                                }
                                return;
                            case 24:
                                ReadMoreMenuController.getMenuBar(ReadMoreMenuController.this).onMenuBar(0, 21, 0, 0);
                                return;
                            case 25:
                                ReadMoreMenuController.getMenuBar(ReadMoreMenuController.this).onMenuBar(0, 12, 0, 0);
                                return;
                            case 26:
                                ReadMoreMenuController.getMenuBar(ReadMoreMenuController.this).onMenuBar(0, 14, 0, 0);
                                ReadingTracker.Companion.reportReadContentClick("右上角更多", ReadMoreMenuController.getBookItem(ReadMoreMenuController.this).mBookID, new ArrayList<Contents>() {
                                    {
                                        add(new Contents("想法", null, null, "button"));
                                    }
                                });
                                return;
                            // Items 26 and 27 send different codes (14 and 15) but report the same
                            // tracker label.
                            case 27:
                                ReadMoreMenuController.getMenuBar(ReadMoreMenuController.this).onMenuBar(0, 15, 0, 0);
                                ReadingTracker.Companion.reportReadContentClick("右上角更多", ReadMoreMenuController.getBookItem(ReadMoreMenuController.this).mBookID, new ArrayList<Contents>() {
                                    {
                                        add(new Contents("想法", null, null, "button"));
                                    }
                                });
                                return;
                            case 28:
                                ReadMoreMenuController.getMenuBar(ReadMoreMenuController.this).onMenuBar(0, 16, 0, 0);
                                return;
                            case 29:
                                ReadMoreMenuController.getMenuBar(ReadMoreMenuController.this).onMenuBar(0, 17, 0, 0);
                                return;
                            case 30:
                                ReadMoreMenuController.getMenuBar(ReadMoreMenuController.this).onMenuBar(0, 22, 0, 0);
                                return;
                            case 34:
                                ReadMoreMenuController.getMenuBar(ReadMoreMenuController.this).onMenuBar(0, 44, 0, 0);
                                return;
                            default:
                                return;
                        }
                    } else {
                        ReadMoreMenuController.getMenuBar(ReadMoreMenuController.this).onMenuBar(0, 38, 0, 0);
                    }
                } else {
                    // Item 32 logs the menu click before sending code 8 to the listener.
                    BookReadLogger.logMenuClick(ReadMoreMenuController.getBookItem(ReadMoreMenuController.this).mBookID + "", ReadMoreMenuController.getBookItem(ReadMoreMenuController.this).mName);
                    ReadMoreMenuController.getMenuBar(ReadMoreMenuController.this).onMenuBar(0, 8, 0, 0);
                }
            }
        });
        // Shown in the same second-window slot that the tap handler dismisses by
        // WindowUtil.ID_WINDOW_SECOND.
        manager.show(WindowUtil.ID_WINDOW_SECOND, moreMenu);
    }
}
