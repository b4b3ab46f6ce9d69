/*
 * Runs the home bookshelf screen, which lists books from the book database and offers opening,
 * deleting, detail, cover and update actions on them. The screen has two layouts, a shelf grid and
 * a full-screen gallery; isGalleryMode chooses between them, and showShelf or showGallery rebuilds
 * the views and adapter on create, resume and each configuration change. queryBooks owns the
 * single shared cursor and closes the old one before each new query, so callers hand its result
 * straight to an adapter through changeCursor. Context and options menu handlers work on
 * selectedBookId, and onActivityResult plays the closing cover animation when a book reader
 * returns. The download and shelf-update receivers are registered in onResume and unregistered in
 * onPause; the network and theme receivers are registered in onCreate and unregistered in
 * onDestroy.
 */
package com.vellelor.iReader.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbedor.iReader.bookshelf.parser.BookCoverDrawable;
import vellelor.ui.skin.ShelfBackgroundLoader;

import com.vellelor.iReader.Service.CheckOnlineUpdateService;
import com.vellelor.iReader.book.BookInfo;
import com.vellelor.iReader.data.AppContext;
import com.vellelor.iReader.data.AppState;
import com.vellelor.iReader.data.BookFileInfo;
import com.vellelor.iReader.data.Constants;
import com.vellelor.iReader.data.ShelfItemHolder;
import com.vellelor.iReader.data.ShelfMenuItems;
import com.vellelor.iReader.data.UserData;
import com.vellelor.iReader.db.BookDatabase;
import com.vellelor.iReader.util.ShelfImageLoader;
import com.vellelor.iReader.ui.adapter.GalleryAdapter;
import com.vellelor.iReader.ui.adapter.ShelfAdapter;
import com.vellelor.iReader.ui.anim.cover.BaseAnimation;
import com.vellelor.iReader.ui.anim.cover.ShelfAnimation;
import com.vellelor.iReader.ui.anim.cover.ShelfScaleAnimation;
import com.vellelor.iReader.ui.dialog.BookDetailD;
import com.vellelor.iReader.ui.dialog.SystemConfirmD;
import com.vellelor.iReader.ui.extension.activity.AbsActivity;
import com.vellelor.iReader.ui.extension.adapter.ChoiceAdapterFactory;
import com.vellelor.iReader.ui.extension.view.BookShelfHeader;
import com.vellelor.iReader.ui.extension.view.BookShelfView;
import com.vellelor.iReader.ui.extension.view.GalleryView;
import com.vellelor.iReader.ui.menu.FileBrowserCallback;
import com.vellelor.iReader.ui.menu.OptionsMenuDialog;
import com.vellelor.iReader.ui.preference.GeneralPreferenceA;
import com.torbedor.iReader.JNI.NativeInit;
import com.torbedor.iReader.online.activity.OnlineAcivity;
import com.torbedor.iReader.online.book.core.OnlineBookItem;
import com.torbedor.iReader.online.download.manager.OnlineBookManager;
import com.torbedor.iReader.online.loader.BookListLoader;
import com.torbedor.iReader.online.loader.UserLogUploader;
import com.torbedor.iReader.online.util.BookFileCleaner;
import com.torbedor.iReader.online.config.NetworkConfig;
import com.torbedor.iReader.online.util.PrefsStore;
import com.torbedor.iReader.online.util.UpdateChecker;
import com.vellelor.iReaderFree.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class RecentBookListA extends AbsActivity implements FileBrowserCallback {
    /**
     * Static, so it keeps its value across activity instances in the same process. onCreate runs
     * the update check and the page-cache cleanup only while this is true, then sets it to false,
     * so a recreated activity skips both.
     */
    public static boolean firstLaunch = true;
    BookDetailD detailDialog;
    /**
     * Online book items from the download manager, reloaded on every showShelf or showGallery
     * call. onCreateContextMenu compares each item's hash with the selected book's path hashCode
     * to decide whether the book is online.
     */
    ArrayList bookList;
    /**
     * Set by scheduleCoverRefresh and cleared at the start of refreshCovers. While it is set,
     * isIdle reports false.
     */
    boolean refreshing;
    BookShelfHeader bookshelfH;
    int itemIndex;
    /**
     * Result string read by showUpdateResult: null gives an "unknown" toast, "OK" gives the
     * success dialog, and any other value gives the failure dialog.
     */
    String resultCode;
    OptionsMenuDialog optionsMenu;
    BitmapDrawable coverDrawable;
    RecentBookListA self;
    OnlineBookManager obk;
    // 15728641 while the shelf layout is shown, 15728642 while the gallery layout is shown
    int layoutMode;
    private LinearLayout dialogView;
    EditText edName;
    EditText edPath;
    EditText edSizeLimit;
    TextView tvSceneLabelEdit;
    String defaultName;
    String defaultPath;
    /**
     * isIdle treats the value 2 as busy. No other value is checked in this class.
     */
    int viewState;
    /**
     * The only cursor this activity keeps. queryBooks closes it before each new query and onStop
     * closes it, so an adapter must always be given the latest one through changeCursor.
     */
    Cursor cursor;
    boolean useAnim;
    Drawable defaultCover;
    BookShelfView sgv;
    public GalleryView mgv;
    TextView emptyText;
    GalleryAdapter ggdp;
    ShelfAdapter sadp;
    ImageView leftCover;
    ImageView rightCover;
    ImageView mGalleryButton;
    AbsoluteLayout animLayer;
    /**
     * posX/posY and altPosX/altPosY are the cover positions that onActivityResult restores before
     * the closing animation. It uses the first pair when scrollDirection is 1 and the second pair
     * when it is 0.
     */
    int posX;
    int posY;
    int altPosX;
    int altPosY;
    public long lastTime;
    /**
     * Grid position that showShelf restores. It is forced to 0 when scrollDirection is 1 and the
     * flag icon is shown.
     */
    int selection;
    BookInfo currentBook;
    ProgressDialog progressDialog;
    ProgressDialog downloadDialog;
    ImageView backButton;
    private Boolean autoRefresh = true;
    long lastBookId = -1L;
    boolean visible = true;
    /**
     * Set to 11 or 0 by onActivityResult. When it is 11, the covers keep their current layout
     * position instead of being moved back to the saved shelf position.
     */
    int state = 0;
    boolean keepOpen = false;
    boolean skipUpdateButton = true;
    /**
     * Set in onCreate when the launch intent opens a book file directly. While it is true, the
     * initial BookListLoader is skipped and onResume skips the authentication check.
     */
    boolean openingBook = false;
    /**
     * When false, the back key returns false instead of showing the quit dialog. onActivityResult
     * turns it back on.
     */
    boolean backEnabled = true;
    AlertDialog disclaimerDialog = null;
    boolean initialized = false;
    private boolean dirty = false;
    /**
     * downloadReceiver and shelfUpdateReceiver are registered in onResume and unregistered in
     * onPause. networkReceiver and updateThemeReceiver live from onCreate to onDestroy.
     */
    private BroadcastReceiver downloadReceiver = new DownloadReceiver(this);
    public BroadcastReceiver networkReceiver = new NetworkReceiver(this);
    public BroadcastReceiver updateThemeReceiver = new ThemeUpdateReceiver(this);
    public BroadcastReceiver shelfUpdateReceiver = new ShelfUpdateReceiver(this);
    /**
     * Character counter for the count dialog. It starts at 200 and is reset to 200 each time the
     * dialog opens.
     */
    int remaining = 200;
    private DialogInterface.OnCancelListener detailCancelListener = new DetailCancelListener(this);
    private DialogInterface.OnClickListener pickListener = new ScrollDirectionClickListener(this);
    private DialogInterface.OnClickListener dialogListener = new DialogClickListener(this);
    private View.OnClickListener backClickListener = new BackClickListener(this);
    Handler uiHandler = new ShelfHandler(this);
    /**
     * Id of the book the context menu acts on; -1 means none. deleteItem and selectCover check for
     * a non-negative id, while toggleBookFlag and the context menu load it directly.
     */
    long selectedBookId = -1L;

    /**
     * Converts a shelf item's cover into the grid's parent coordinates by adding the grid left,
     * the item left inside the grid and the cover left inside the item. For example, a grid at 0,
     * an item at 120 and a cover at 8 give 128.
     */
    static int getCoverLeft(RecentBookListA activity, View view) {
        int left = activity.sgv.getLeft();
        int itemLeft = view.getLeft();
        return ((ImageView) view.findViewById(R.id.old_shelf_item_cover)).getLeft() + (left + itemLeft);
    }

    /**
     * The book id is boxed into a message with what 83. With animations disabled the message is
     * sent at once; otherwise the opening animation starts first and the message follows 800 ms
     * later, so the animation can play before the message is handled.
     */
    static void openBookWithAnimation(RecentBookListA activity, long bookId) {
        Message message = new Message();
        message.what = 83;
        message.obj = new Long(bookId);
        if (activity.userData.systemSettings.disableAnimation) {
            activity.uiHandler.sendMessage(message);
        } else {
            BaseAnimation anim;
            // A layer wider than it is tall uses ShelfAnimation, which also receives the activity.
            // Any other shape, including square, uses the scaling animation.
            if (activity.animLayer.getWidth() > activity.animLayer.getHeight()) {
                anim = new ShelfAnimation(activity.animLayer.getWidth(), activity.animLayer.getHeight(),
                        activity.leftCover, activity.rightCover, true, activity, null);
            } else {
                anim = new ShelfScaleAnimation(activity.animLayer.getWidth(), activity.animLayer.getHeight(),
                        activity.leftCover, activity.rightCover, true);
            }
            anim.start();
            anim.setListener(new OpenAnimationListener(activity));
            activity.uiHandler.sendMessageDelayed(message, 800L);
        }
    }

    /**
     * Starts a new thread on every call; no thread is reused or joined.
     */
    static void runInBackground(RecentBookListA activity, String text) {
        new Thread(new BackgroundTask(activity, text)).start();
    }

    /**
     * Same sum as getCoverLeft on the vertical axis: grid top plus item top plus the cover's top
     * inside the item.
     */
    static int getCoverTop(RecentBookListA activity, View view) {
        int top = activity.sgv.getTop();
        int itemTop = view.getTop();
        return ((ImageView) view.findViewById(R.id.old_shelf_item_cover)).getTop() + (top + itemTop);
    }

    /**
     * String.valueOf turns a null argument into "null", and appending "" changes nothing, so the
     * result is the text itself or "null".
     */
    static String toText(String text) {
        return new StringBuilder(String.valueOf(text)).append("").toString();
    }

    /**
     * Passes force=true so that the default theme's built-in skins are also applied again, not
     * only the custom themes.
     */
    static void reloadShelfTheme(RecentBookListA activity) {
        activity.applyShelfTheme(true);
    }

    /**
     * Creates one cancelable progress dialog on the first call. Later calls reuse it, replacing
     * its message and showing it again.
     */
    static void showProgress(RecentBookListA activity, int messageId) {
        String message = activity.getResources().getString(messageId);
        if (activity.progressDialog == null) {
            activity.progressDialog = ProgressDialog.show(activity, null, message);
            activity.progressDialog.setCancelable(true);
        } else {
            activity.progressDialog.setMessage(message);
            activity.progressDialog.show();
        }
    }

    /**
     * Only an id above -1 opens anything, but the path and type are taken from
     * activity.currentBook, not looked up by id, so currentBook must already be set. The global
     * userData.currentBook is cleared before the reader starts.
     */
    static void openBook(RecentBookListA activity, long bookId) {
        int openAs = 3;
        if (bookId > -1L) {
            if (activity.userData.currentBook != null) {
                activity.userData.currentBook = null;
            }
            Intent intent = new Intent(activity, BookBrowserA1.class);
            intent.putExtra("BookName", activity.currentBook.path);
            BookInfo book = activity.currentBook;
            // Fallback OpenAs value from flag slot 7, used only when fileType matches none of the
            // cases. The chain tests type 1 (gives 3), then 2→1 and 4→4, then packed→5, then 3→2,
            // 11→6, 10→7, 13→9, 12→8, and 14 and 15 map to themselves. A packed type-1 book
            // therefore still gets 3, while a packed type-3 book gets 5.
            int defaultMode = book.flags.getValue(7);
            // maps the book type to the browser's open mode
            intent.putExtra("OpenAs",
                    1 != book.fileType
                    ? 2 == book.fileType ? 1
                    : 4 == book.fileType ? 4
                    : book.isPacked() ? 5
                    : 3 == book.fileType ? 2
                    : 11 == book.fileType ? 6
                    : 10 == book.fileType ? 7
                    : 13 == book.fileType ? 9
                    : 12 == book.fileType ? 8
                    : 14 == book.fileType ? 14
                    : 15 == book.fileType ? 15 : defaultMode : openAs);
            intent.putExtra("Type", activity.currentBook.fileType);
            // Request code 0. When the reader returns, onActivityResult plays the closing
            // animation.
            activity.startActivityForResult(intent, 0);
        }
    }

    /**
     * Unlike getCoverTop, this leaves out the item's own top, so it returns the same value for
     * every row. For example, a grid top of 50 and a cover top of 6 give 56.
     */
    static int getCoverOffsetTop(RecentBookListA activity, View view) {
        int top = activity.sgv.getTop();
        return ((ImageView) view.findViewById(R.id.old_shelf_item_cover)).getTop() + (top + 0);
    }

    /**
     * showShelf sets ggdp to null and showGallery sets sadp to null, so normally only one of these
     * branches runs and receives the fresh cursor.
     */
    static void refreshCursors(RecentBookListA activity) {
        if (activity.ggdp != null) {
            activity.ggdp.changeCursor(activity.queryBooks());
        }
        if (activity.sadp != null) {
            activity.sadp.changeCursor(activity.queryBooks());
        }
    }

    /**
     * The first call builds the dialog at progress 0 and ignores the argument. Later calls only
     * set progress, on a 0–100 scale. The dialog cannot be cancelled, so keys reach
     * DownloadKeyListener instead.
     */
    static void showDownloadProgress(RecentBookListA activity, int progress) {
        if (activity.downloadDialog == null) {
            activity.downloadDialog = new ProgressDialog(activity);
            activity.downloadDialog.setTitle("DownLoading...");
            activity.downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            activity.downloadDialog.setMax(100);
            activity.downloadDialog.setProgress(0);
            activity.downloadDialog.setCancelable(false);
            activity.downloadDialog.setOnKeyListener(new DownloadKeyListener(activity));
            activity.downloadDialog.show();
        } else {
            activity.downloadDialog.setProgress(progress);
        }
    }

    /**
     * Builds a state-list drawable for the themed back button from the header-button XML. Nothing
     * changes if the loader returns null or the back button is not yet bound.
     */
    private void applyButtonTheme(String themeName) {
        StateListDrawable sdrawable = new ShelfBackgroundLoader(this, themeName).createDrawable(getResources().getXml(R.xml.shelf_header_left_button));
        if (sdrawable != null && this.backButton != null) {
            this.backButton.setBackgroundDrawable(sdrawable);
        }
    }

    /**
     * Does nothing in gallery mode or before the grid exists. The default theme is drawn from
     * built-in resources, and only when force is true. Any other theme name is always loaded
     * through ShelfImageLoader, which is also given the matching built-in resource id.
     */
    private void applyShelfTheme(boolean force) {
        if (!isGalleryMode() && this.sgv != null) {
            String shelfType = this.userData.systemSettings.bookShelfTheme;
            if (shelfType.equals(getResources().getString(R.string.default_theme))) {
                if (force) {
                    this.bookshelfH.setBackgroundResource(R.drawable.old_shelf_header_bg);
                    this.sgv.setBookShelfLayer(BitmapFactory.decodeResource(getResources(), R.drawable.old_shelf_layer_top),
                            BitmapFactory.decodeResource(getResources(), R.drawable.old_shelf_layer_middle),
                            BitmapFactory.decodeResource(getResources(), R.drawable.old_shelf_layer_bottom));
                    applyButtonTheme(shelfType);
                }
            } else {
                this.bookshelfH.setBackgroundDrawable(new BitmapDrawable(ShelfImageLoader.loadBitmap(this, shelfType, R.drawable.old_shelf_header_bg)));
                this.sgv.setBookShelfLayer(ShelfImageLoader.loadBitmap(this, shelfType, R.drawable.old_shelf_layer_top),
                        ShelfImageLoader.loadBitmap(this, shelfType, R.drawable.old_shelf_layer_middle),
                        ShelfImageLoader.loadBitmap(this, shelfType, R.drawable.old_shelf_layer_bottom));
                applyButtonTheme(shelfType);
            }
        }
    }

    /**
     * The message is obtained before removeMessages runs, so it is not queued yet and survives the
     * removal. Any earlier pending 208 message is dropped, so repeated calls collapse into one
     * queued refresh. refreshing stays true until refreshCovers runs.
     */
    static void scheduleCoverRefresh(RecentBookListA activity) {
        Message message = activity.uiHandler.obtainMessage(208, activity);
        activity.uiHandler.removeMessages(208);
        activity.refreshing = true;
        activity.uiHandler.sendMessage(message);
    }

    /**
     * Only landscape with the gallery enabled counts as gallery mode. Portrait and every other
     * orientation value use the shelf.
     */
    final boolean isGalleryMode() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !this.userData.systemSettings.disableGallery;
    }

    /**
     * Views are inflated and wired only when switching from another layout mode. The adapter and
     * book list below are rebuilt on every call, so a resume refreshes the data without recreating
     * the views.
     */
    private void showShelf() {
        if (this.layoutMode != 15728641) {
            // Cleared because showGallery sets the full-screen flag.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.old_shelf);
            this.mgv = null;
            this.emptyText = null;
            this.ggdp = null;
            this.sgv = (BookShelfView) findViewById(R.id.old_shelf_grid);
            this.sgv.setTextFilterEnabled(true);
            this.sgv.setOnScrollListener(new ShelfScrollListener(this));
            this.sgv.setOnTouchListener(new ShelfTouchListener(this));
            this.sgv.setOnItemSelectedListener(new ShelfItemSelectedListener(this));
            this.sgv.setOnItemClickListener(new BookItemClickListener(this));
            this.sgv.setOnItemLongClickListener(new BookItemLongClickListener(this));
            this.bookshelfH = (BookShelfHeader) findViewById(R.id.old_shelf_header);
            this.animLayer = (AbsoluteLayout) findViewById(R.id.old_shelf_anim_layer);
            this.leftCover = (ImageView) findViewById(R.id.old_shelf_left_cover);
            this.rightCover = (ImageView) findViewById(R.id.old_shelf_right_cover);
            this.backButton = (ImageView) findViewById(R.id.old_shelf_back);
            this.backButton.setOnClickListener(this.backClickListener);
            applyShelfTheme(false);
            this.mGalleryButton = (ImageView) findViewById(R.id.old_shelf_gallery_button);
            this.mGalleryButton.setOnClickListener(new GalleryButtonClickListener(this));
            registerForContextMenu(this.sgv);
            Drawable td = getResources().getDrawable(R.drawable.old_shelf_window_bg);
            getWindow().setBackgroundDrawable(td);
        }
        // The adapter is recreated on every call with the current online list and a freshly opened
        // database, so downloads added since the last call appear.
        this.bookList = this.obk.getBooks();
        this.userData.bookDatabase.open();
        this.sadp = new ShelfAdapter(this, this.userData, this.bookList);
        this.sgv.setAdapter(this.sadp);
        // With scrollDirection 1 and the flag icon shown, the grid always opens at the first item.
        if (this.userData.systemSettings.scrollDirection == 1 && this.userData.flagIconShown) {
            this.selection = 0;
        }
        this.sgv.setSelection(this.selection);
        this.layoutMode = 15728641;
    }

    /**
     * Unlike showShelf, this always rebuilds the whole layout, even when the gallery is already
     * shown. Shelf memory is released first because the shelf views are discarded here.
     */
    private void showGallery() {
        releaseMemory();
        setContentView(R.layout.old_shelf_gallery);
        this.sadp = null;
        this.sgv = null;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        RelativeLayout rlv = (RelativeLayout) findViewById(R.id.old_shelf_gallery_root);
        this.mgv = new GalleryView(getApplicationContext());
        // The gallery is created in code, so it gets a random id to serve as the anchor of the
        // BELOW rule for the empty-text view.
        this.mgv.setId((int) (Math.random() * 10000.0d));
        RelativeLayout.LayoutParams configLp = new RelativeLayout.LayoutParams(GalleryView.getGalleryWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
        configLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlv.addView(this.mgv, configLp);
        this.emptyText = new TextView(getApplicationContext());
        this.emptyText.setGravity(Gravity.CENTER);
        this.emptyText.setTextColor(-13158601);
        int textSize;
        // Text size is based on the shorter screen side divided by 30, with a minimum of 10. For
        // example, 480 gives 16, and 240 gives 8, which is raised to 10.
        if (this.userData.screenWidth > this.userData.screenHeight) {
            textSize = this.userData.screenHeight;
        } else {
            textSize = this.userData.screenWidth;
        }
        this.emptyText.setTextSize(textSize / 30 > 10 ? textSize / 30 : 10);
        this.emptyText.setSingleLine(true);
        this.emptyText.setIncludeFontPadding(false);
        this.emptyText.setText(R.string.old_shelf_empty);
        RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textLp.addRule(RelativeLayout.BELOW, this.mgv.getId());
        // Centres the empty text vertically within half of the gallery's top margin: half the
        // margin minus half the text height.
        textLp.topMargin = (int) (GalleryView.getMarginTop() / 2 - this.emptyText.getTextSize() / 2.0f);
        rlv.addView(this.emptyText, textLp);
        this.mgv.setTextView(this.emptyText);
        this.mgv.setOnItemClickListener(new BookItemClickListener(this));
        this.mgv.setOnItemLongClickListener(new BookItemLongClickListener(this));
        registerForContextMenu(this.mgv);
        this.backButton = (ImageView) findViewById(R.id.old_shelf_back);
        this.backButton.setOnClickListener(this.backClickListener);
        this.bookList = this.obk.getBooks();
        this.userData.bookDatabase.open();
        this.ggdp = new GalleryAdapter(getApplicationContext(), queryBooks(), this.userData, this.bookList);
        this.mgv.setAdapter(this.ggdp);
        this.layoutMode = 15728642;
    }

    /**
     * Does anything only in shelf layout. It walks only the grid's current child views, so
     * off-screen items are redrawn when they are bound again. Each holder marked needsRefresh gets
     * a new cover and then has its mark cleared.
     */
    static void refreshCovers(RecentBookListA activity) {
        activity.refreshing = false;
        if (activity.layoutMode != 15728642) {
            int childCount = activity.sgv.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ShelfItemHolder holder = (ShelfItemHolder) activity.sgv.getChildAt(i).getTag();
                if (holder.needsRefresh) {
                    Drawable cover = activity.defaultCover;
                    boolean online = holder.type == 15;
                    Bitmap bitmap = null;
                    // Copies the download progress so the drawn cover matches the current download
                    // state.
                    holder.progress = holder.downloadInfo.progress;
                    if (cover instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable) cover).getBitmap();
                    }
                    boolean hasUpdate;
                    // Only items of type 15 can show the update badge, and only when the service
                    // reports an update or the book counts as new.
                    if (online && (CheckOnlineUpdateService.hasUpdate(holder.fileName) || UserData.isNewBook(holder.fileName))) {
                        hasUpdate = true;
                    } else {
                        hasUpdate = false;
                    }
                    BookCoverDrawable bookCover;
                    // The order of preference is the book's own cover file (when present and not
                    // marked broken), then a cover drawn from the title over the default bitmap,
                    // then the default drawable unchanged if it is not a bitmap.
                    if (holder.coverPath != null && !holder.coverBroken) {
                        bookCover = new BookCoverDrawable(activity, bitmap, holder.coverPath, holder.downloadInfo, false, hasUpdate);
                    } else {
                        bookCover = null;
                    }
                    if (bookCover == null) {
                        if (bitmap != null) {
                            cover = new BookCoverDrawable(activity, holder.title, bitmap, holder.downloadInfo, false, hasUpdate);
                        }
                    } else {
                        cover = bookCover;
                    }
                    holder.coverView.setImageDrawable(cover);
                    holder.needsRefresh = false;
                }
            }
            // Invalidates once after the loop instead of once per item.
            activity.sgv.invalidate();
            return;
        }
    }

    /**
     * Only the shelf view has memory to clear; in gallery mode this just requests a garbage
     * collection.
     */
    private void releaseMemory() {
        if (this.sgv != null) {
            this.sgv.clearMemory();
        }
        System.gc();
    }

    /**
     * Asks the system to view a fixed APK file at the root of external storage with the
     * package-archive MIME type, then finishes this activity.
     */
    static void installUpdate(RecentBookListA activity) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "iReader.apk")),
                "application/vnd.android.package-archive");
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Shown when NetworkConfig.isAvailable() is false, both in onCreate and before opening the
     * file browser.
     */
    private void showStorageAlert() {
        new AlertDialog.Builder(this).setTitle(R.string.dialog_title_tip).setMessage(R.string.online_network_unavailable)
                .setPositiveButton(R.string.dialog_ok, new StorageAlertClickListener(this)).show();
    }

    /**
     * The name and contact fields are prefilled from defaultName and defaultPath when they are
     * set. CountTextWatcher keeps the counter label in step with the text. When AppState reverses
     * button order, the OK and Cancel labels swap sides and use separate listener classes.
     */
    final void showCountDialog() {
        this.remaining = 200;
        this.dialogView = (LinearLayout) getLayoutInflater().inflate(R.layout.old_shelf_feedback, null);
        this.edName = (EditText) this.dialogView.findViewById(R.id.old_shelf_feedback_name);
        this.edPath = (EditText) this.dialogView.findViewById(R.id.old_shelf_feedback_contact);
        this.edSizeLimit = (EditText) this.dialogView.findViewById(R.id.old_shelf_feedback_text);
        this.tvSceneLabelEdit = (TextView) this.dialogView.findViewById(R.id.old_shelf_feedback_count);
        this.tvSceneLabelEdit.setText(new StringBuilder(String.valueOf(getString(R.string.old_shelf_chars_left))).append(this.remaining).toString());
        if (this.defaultName != null) {
            this.edName.setText(this.defaultName);
        }
        if (this.defaultPath != null) {
            this.edPath.setText(this.defaultPath);
        }
        this.edSizeLimit.addTextChangedListener(new CountTextWatcher(this));
        if (!AppState.isReverseButtonOrder()) {
            new AlertDialog.Builder(this).setTitle(R.string.old_shelf_feedback_title).setView(this.dialogView)
                    .setPositiveButton(R.string.dialog_ok, new CountConfirmListener(this))
                    .setNegativeButton(R.string.dialog_cancel, new CountCancelListener(this)).show().setCanceledOnTouchOutside(true);
        } else {
            new AlertDialog.Builder(this).setTitle(R.string.old_shelf_feedback_title).setView(this.dialogView)
                    .setNegativeButton(R.string.dialog_ok, new ReversedCountConfirmListener(this))
                    .setPositiveButton(R.string.dialog_cancel, new ReversedCountCancelListener(this)).show().setCanceledOnTouchOutside(true);
        }
    }

    /**
     * True while the stored "Userlog_update" value is empty or missing. onCreate writes "over"
     * after starting an upload, so later launches return false.
     */
    private boolean isUserLogPending() {
        return new PrefsStore(this, "LOCAL_SHAREPREFERENCE").getString("Userlog_update", "").equals("");
    }

    /**
     * When the disclaimer preference is set, the online library starts only through the accept
     * listener, which receives the preference store and the prepared intent. Otherwise the library
     * starts at once.
     */
    final void openOnlineLibrary() {
        Intent data = new Intent(this, OnlineAcivity.class);
        PrefsStore pfs = new PrefsStore(this, "LOCAL_SHAREPREFERENCE");
        if (pfs.getBoolean("enable_disclaimer_show")) {
            View view = LayoutInflater.from(this).inflate(R.layout.old_shelf_disclaimer, null);
            ((TextView) view.findViewById(R.id.old_shelf_dialog_text)).setText(getString(R.string.old_shelf_disclaimer_text));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.old_shelf_disclaimer_title);
            builder.setView(view);
            builder.setPositiveButton(R.string.old_shelf_agree, new DisclaimerAcceptListener(this, pfs, data));
            builder.setNegativeButton(R.string.old_shelf_disagree, new DisclaimerDeclineListener(this));
            builder.setOnCancelListener(new DisclaimerCancelListener(this));
            builder.setOnKeyListener(new DisclaimerKeyListener(this));
            this.disclaimerDialog = builder.show();
        } else {
            startActivityForResult(data, 0);
        }
    }

    /**
     * For an unverified user, a size below 1 shows an alert that exits after the click; otherwise
     * an authentication thread starts. For a verified user, a size below 10 shows a non-exiting
     * alert.
     */
    protected final void checkOnlineAuthentication() {
        if (!this.userData.isVerified()) {
            if (NetworkConfig.getAvailableSize() < 1L) {
                showAlert(2131296359, true);
            } else {
                new AuthenticationThread(this).start();
            }
        } else if (NetworkConfig.getAvailableSize() < 10L) {
            showAlert(2131296363, false);
        }
    }

    /**
     * exitAfterClick is passed to the click listener, which decides what happens after the OK
     * button.
     */
    protected final void showAlert(int id, boolean exitAfterClick) {
        new AlertDialog.Builder(this).setTitle(R.string.dialog_title_tip).setMessage(id)
                .setPositiveButton(R.string.dialog_ok, new AlertClickListener(this, exitAfterClick)).show();
    }

    protected final void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The message is the URL and the book name on two lines. isEmptyCheckNeeded selects "skip" or
     * "later" for the negative label and is passed to all four listeners.
     */
    protected final void showDownloadConfirm(String bookurl, String bookname, String reserve, boolean isEmptyCheckNeeded) {
        String message = bookurl + "\n" + bookname;
        new AlertDialog.Builder(this).setTitle(R.string.dialog_title_tip).setMessage(message)
                .setPositiveButton(R.string.old_shelf_download, new ConfirmPositiveListener(this, isEmptyCheckNeeded, reserve))
                .setNegativeButton(isEmptyCheckNeeded ? R.string.old_shelf_skip : R.string.old_shelf_later, new ConfirmNegativeListener(this, isEmptyCheckNeeded))
                .setOnCancelListener(new ConfirmCancelListener(this, isEmptyCheckNeeded))
                .setOnKeyListener(new ConfirmKeyListener(this, isEmptyCheckNeeded)).show();
    }

    /**
     * Each book's download task is found by its path hashCode and cancelled first. Files are
     * deleted only when removeFiles is true. For types 10, 14 and 15, the .cache and .txt side
     * files are removed. The manager, the chapter directory and the database are then cleared.
     */
    protected final void deleteAllBooks(boolean removeFiles) {
        ArrayList books = this.userData.bookDatabase.listBooks(null, null);
        int bookCount = books.size();
        for (int i = 0; i < bookCount; i++) {
            BookInfo bi = (BookInfo) books.get(i);
            // findTask returning a value above 0 is treated as "a task exists".
            if (this.obk.findTask(bi.path.hashCode()) > 0) {
                this.obk.removeTask(bi.path.hashCode(), false);
            }
            if (removeFiles) {
                String bookPath = bi.path;
                String coverPath = bi.coverPath;
                // With removeFiles true, a null or empty path skips the rest of this iteration,
                // including the cache cleanup for that book.
                if (bookPath == null || "".equals(bookPath)) {
                    continue;
                }
                File fdtxt = new File(bookPath);
                if (fdtxt.exists()) {
                    fdtxt.delete();
                }
                if (coverPath != null && !"".equals(coverPath)) {
                    File coverFile = new File(coverPath);
                    if (coverFile.exists()) {
                        coverFile.delete();
                    }
                }
            }
            if (bi.fileType == 14 || bi.fileType == 15 || bi.fileType == 10) {
                File fdcc = new File(UserData.getCachePath(bi.path, ".cache"));
                if (fdcc.exists()) {
                    fdcc.delete();
                }
                File fdtxt = new File(UserData.getCachePath(bi.path, ".txt"));
                if (fdtxt.exists()) {
                    fdtxt.delete();
                }
            }
        }
        this.obk.clearAll();
        // Deletes the chapter directory and creates it again empty.
        BookFileCleaner cleaner = new BookFileCleaner(UserData.chapDir);
        cleaner.delete();
        cleaner.create();
        this.userData.bookDatabase.clear();
        // In gallery mode the empty-state update is posted to the text view's queue rather than
        // run directly.
        if (isGalleryMode()) {
            this.emptyText.post(new ClearedShelfRunnable(this));
        }
    }

    /**
     * In reverse button order, OK sits on the negative button and Cancel on the positive, each
     * with its own listener class.
     */
    protected final void buildLoadBooksConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_tip);
        if (!AppState.isReverseButtonOrder()) {
            builder.setPositiveButton(R.string.dialog_ok, new LoadConfirmListener(this));
            builder.setMessage(R.string.old_shelf_load_books);
            builder.setNegativeButton(R.string.dialog_cancel, new LoadCancelListener(this));
        } else {
            builder.setNegativeButton(R.string.dialog_ok, new ReversedLoadConfirmListener(this));
            builder.setMessage(R.string.old_shelf_load_books);
            builder.setPositiveButton(R.string.dialog_cancel, new ReversedLoadCancelListener(this));
        }
        builder.show().setCancelable(true);
    }

    /**
     * Does nothing without a selected book. The cursor is closed before the row changes because
     * the adapter gets a new one from queryBooks afterwards. The download, file and cache cleanup
     * matches one pass of deleteAllBooks, except that there is no empty-path check.
     */
    public final void deleteItem(boolean deleteFile) {
        if (this.selectedBookId >= 0) {
            if (this.cursor != null) {
                this.cursor.close();
            }
            this.userData.bookDatabase.open();
            BookInfo bi = new BookInfo();
            this.userData.bookDatabase.load(this.selectedBookId, bi);
            if (this.obk.findTask(bi.path.hashCode()) > 0) {
                this.obk.removeTask(bi.path.hashCode(), false);
            }
            if (deleteFile) {
                File file = new File(bi.path);
                if (file.exists()) {
                    file.delete();
                }
                if (bi.coverPath != null && !"".equals(bi.coverPath)) {
                    File coverFile = new File(bi.coverPath);
                    if (coverFile.exists()) {
                        coverFile.delete();
                    }
                }
            }
            if (bi.fileType == 14 || bi.fileType == 15 || bi.fileType == 10) {
                File fd2 = new File(UserData.getCachePath(bi.path, ".cache"));
                if (fd2.exists()) {
                    fd2.delete();
                }
                File fd3 = new File(UserData.getCachePath(bi.path, ".txt"));
                if (fd3.exists()) {
                    fd3.delete();
                }
            }
            this.userData.bookDatabase.removeBook(this.selectedBookId);
            BookDatabase database = this.userData.bookDatabase;
            CursorAdapter adapter;
            // The adapter is taken from whichever view the current mode shows.
            if (isGalleryMode()) {
                adapter = (CursorAdapter) this.mgv.getAdapter();
            } else {
                adapter = (CursorAdapter) this.sgv.getAdapter();
            }
            adapter.changeCursor(queryBooks());
            adapter.notifyDataSetChanged();
            // Only the gallery shows the empty text; the shelf has no such step here.
            if (adapter.isEmpty() && isGalleryMode()) {
                this.emptyText.post(new DeletedBookRunnable(this));
            }
        }
    }

    /**
     * The null case only shows a toast and leaves the progress dialog alone. The other cases
     * dismiss progressDialog, so showProgress must have created it before.
     */
    protected final void showUpdateResult() {
        if (this.resultCode == null) {
            Toast.makeText(this, R.string.old_shelf_update_unknown, Toast.LENGTH_SHORT).show();
        } else {
            this.progressDialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_title_tip);
            if (this.resultCode.equals("OK")) {
                builder.setMessage(R.string.old_shelf_update_ok);
                builder.setPositiveButton(R.string.dialog_ok, new UpdateSuccessListener(this));
            } else {
                builder.setMessage(R.string.old_shelf_update_failed);
                if (!AppState.isReverseButtonOrder()) {
                    builder.setPositiveButton(R.string.dialog_ok, new UpdateRetryListener(this));
                    builder.setNegativeButton(R.string.dialog_cancel, new UpdateCancelListener(this));
                } else {
                    builder.setNegativeButton(R.string.dialog_ok, new ReversedUpdateRetryListener(this));
                    builder.setPositiveButton(R.string.dialog_cancel, new ReversedUpdateCancelListener(this));
                }
            }
            builder.show();
        }
    }

    /**
     * Gallery mode always filters on "long_data3 IS NULL". The shelf uses the selection from the
     * user settings. Both use the same sort order.
     */
    public final Cursor queryBooks() {
        if (this.cursor != null && !this.cursor.isClosed()) {
            this.cursor.close();
        }
        if (isGalleryMode()) {
            this.cursor = this.userData.bookDatabase.query("long_data3 IS NULL", this.userData.systemSettings.getSortOrder());
        } else {
            this.cursor = this.userData.bookDatabase.query(this.userData.systemSettings.getSelection(), this.userData.systemSettings.getSortOrder());
        }
        return this.cursor;
    }

    /**
     * Idle means viewState is not 2 and no cover refresh is pending.
     */
    public final boolean isIdle() {
        return this.viewState != 2 && !this.refreshing;
    }

    @Override
    public final boolean isBusy() {
        return false;
    }

    /**
     * Passes the selected id to the cover picker. The result comes back through onActivityResult
     * with request code 0.
     */
    public final void selectCover() {
        if (this.selectedBookId >= 0) {
            Intent it = new Intent(this, BookCoverSelectorA.class);
            it.putExtra("BookID", this.selectedBookId);
            startActivityForResult(it, 0);
        }
    }

    /**
     * Loads the selected book, inverts its marked flag and writes it back. The gallery re-runs its
     * existing cursor, while the shelf gets a new cursor and an explicit redraw.
     */
    public final void toggleBookFlag() {
        BookInfo bi = new BookInfo();
        this.userData.bookDatabase.open();
        this.userData.bookDatabase.load(this.selectedBookId, bi);
        if (bi.flags.isMarked()) {
            bi.setMarked(false);
        } else {
            bi.setMarked(true);
        }
        this.userData.bookDatabase.update(bi);
        BookDatabase database = this.userData.bookDatabase;
        if (isGalleryMode()) {
            this.cursor.requery();
        } else {
            this.sadp.changeCursor(queryBooks());
            this.sadp.notifyDataSetChanged();
            this.sgv.invalidate();
        }
    }

    protected final void showInfoToast() {
        Toast.makeText(this, R.string.old_shelf_feedback_sent, Toast.LENGTH_LONG).show();
    }

    /**
     * Result 2 passes the same code to this activity's caller and finishes. Result 8 only defers
     * to super. Results 11 and others play the closing animation only in shelf mode with the
     * animation layer visible (visibility 0). Otherwise they defer straight to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.gc();
        if (!this.backEnabled) {
            this.backEnabled = true;
        }
        switch (resultCode) {
            case 2:
                setResult(2);
                finish();
                super.onActivityResult(requestCode, resultCode, data);
                return;
            case 8:
                super.onActivityResult(requestCode, resultCode, data);
                return;
            case 11:
                this.state = 11;
                if (!isGalleryMode() && this.animLayer != null && this.animLayer.getVisibility() == 0) {
                    break;
                }
                super.onActivityResult(requestCode, resultCode, data);
                return;
            default:
                if (!isGalleryMode() && this.animLayer != null && this.animLayer.getVisibility() == 0) {
                    // In the default case, state becomes 11 when the flag icon is hidden, which
                    // keeps the covers where they are, and 0 when it is shown, which moves them
                    // back to the saved position.
                    if (!this.userData.flagIconShown) {
                        this.state = 11;
                        break;
                    }
                    this.state = 0;
                    break;
                }
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
        this.leftCover.clearAnimation();
        this.rightCover.clearAnimation();
        // With animations disabled, the layer is simply hidden and no cover is moved.
        if (this.userData.systemSettings.disableAnimation) {
            this.animLayer.setVisibility(View.INVISIBLE);
        } else {
            BaseAnimation anim;
            AbsoluteLayout.LayoutParams llp = (AbsoluteLayout.LayoutParams) this.leftCover.getLayoutParams();
            AbsoluteLayout.LayoutParams rlp = (AbsoluteLayout.LayoutParams) this.rightCover.getLayoutParams();
            // Moves both cover halves back to the position saved for the current scroll direction.
            // State 11 or any other direction keeps the current layout.
            if (this.userData.systemSettings.scrollDirection == 1 && this.state != 11) {
                llp.x = this.posX;
                llp.y = this.posY;
                rlp.x = this.posX;
                rlp.y = this.posY;
                this.leftCover.setLayoutParams(llp);
                this.rightCover.setLayoutParams(rlp);
            } else if (this.userData.systemSettings.scrollDirection == 0 && this.state != 11) {
                llp.x = this.altPosX;
                llp.y = this.altPosY;
                rlp.x = this.altPosX;
                rlp.y = this.altPosY;
                this.leftCover.setLayoutParams(llp);
                this.rightCover.setLayoutParams(rlp);
            }
            // The closing animation uses the same shape rule as opening, and ShelfAnimation also
            // gets coverDrawable.
            if (this.animLayer.getWidth() > this.animLayer.getHeight()) {
                anim = new ShelfAnimation(this.animLayer.getWidth(), this.animLayer.getHeight(), this.leftCover, this.rightCover, false, this, this.coverDrawable);
            } else {
                anim = new ShelfScaleAnimation(this.animLayer.getWidth(), this.animLayer.getHeight(), this.leftCover, this.rightCover, false);
            }
            anim.setListener(new CloseAnimationListener(this));
            anim.start();
            // Removes the layer's click handler once the closing animation has started.
            this.animLayer.setOnClickListener(null);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebuilds the layout for the new orientation. Gallery mode always reinflates, while the shelf
     * reinflates only when it was not already shown.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isGalleryMode()) {
            showGallery();
        } else {
            showShelf();
        }
        System.gc();
    }

    /**
     * 53 confirms deleting one book, 54 all books, 55 opens details, 56 is consumed with no
     * action, 71 picks a cover, 85 toggles the mark, and 95 asks the update service to check the
     * selected book. Unknown ids return false.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean retval = false;
        switch (item.getItemId()) {
            case 53: {
                View cView = getLayoutInflater().inflate(R.layout.old_shelf_delete, null);
                CheckBox cb = (CheckBox) cView.findViewById(R.id.old_shelf_delete_file);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this).setView(cView);
                alertBuilder.setTitle(R.string.dialog_title_tip);
                alertBuilder.setMessage(R.string.old_shelf_delete_book_confirm);
                if (!AppState.isReverseButtonOrder()) {
                    alertBuilder.setPositiveButton(R.string.dialog_ok, new DeleteBookListener(this, cb));
                    alertBuilder.setNegativeButton(R.string.dialog_cancel, new DeleteBookCancelListener(this));
                } else {
                    alertBuilder.setNegativeButton(R.string.dialog_ok, new ReversedDeleteBookListener(this, cb));
                    alertBuilder.setPositiveButton(R.string.dialog_cancel, new ReversedDeleteBookCancelListener(this));
                }
                this.userData.bookDatabase.open();
                BookInfo bookInfo = new BookInfo();
                this.userData.bookDatabase.load(this.selectedBookId, bookInfo);
                // When the book has a download task, the "delete file" checkbox is hidden.
                if (this.obk.findTask(bookInfo.path.hashCode()) > 0) {
                    cb.setVisibility(View.GONE);
                }
                alertBuilder.show().setCanceledOnTouchOutside(true);
                retval = true;
                break;
            }
            case 54: {
                View delFileView = getLayoutInflater().inflate(R.layout.old_shelf_delete, null);
                CheckBox cbDelFile = (CheckBox) delFileView.findViewById(R.id.old_shelf_delete_file);
                AlertDialog.Builder delFileAlertBuilder = new AlertDialog.Builder(this).setView(delFileView);
                delFileAlertBuilder.setTitle(R.string.dialog_title_tip);
                delFileAlertBuilder.setMessage(R.string.old_shelf_delete_all_confirm);
                if (!AppState.isReverseButtonOrder()) {
                    delFileAlertBuilder.setPositiveButton(R.string.dialog_ok, new DeleteAllListener(this, cbDelFile));
                    delFileAlertBuilder.setNegativeButton(R.string.dialog_cancel, new DeleteAllCancelListener(this));
                } else {
                    delFileAlertBuilder.setNegativeButton(R.string.dialog_ok, new ReversedDeleteAllListener(this, cbDelFile));
                    delFileAlertBuilder.setPositiveButton(R.string.dialog_cancel, new ReversedDeleteAllCancelListener(this));
                }
                delFileAlertBuilder.show().setCanceledOnTouchOutside(true);
                retval = true;
                break;
            }
            case 55:
                // Any open detail dialog is dismissed first, so at most one is held at a time.
                if (this.detailDialog != null) {
                    this.detailDialog.dismiss();
                    this.detailDialog = null;
                }
                if (this.selectedBookId >= 0) {
                    BookInfo bookInfo2 = new BookInfo();
                    this.userData.bookDatabase.open();
                    this.userData.bookDatabase.load(this.selectedBookId, bookInfo2);
                    BookDatabase database = this.userData.bookDatabase;
                    this.detailDialog = new BookDetailD(this, bookInfo2);
                    this.detailDialog.setOnCancelListener(this.detailCancelListener);
                    this.detailDialog.show();
                }
                retval = true;
                break;
            case 56:
                retval = true;
                break;
            case 71:
                selectCover();
                retval = true;
                break;
            case 85:
                toggleBookFlag();
                retval = true;
                break;
            case 95: {
                BookInfo bi = new BookInfo();
                this.userData.bookDatabase.open();
                this.userData.bookDatabase.load(this.selectedBookId, bi);
                // Update service type 0 checks one book, identified by its title and path. The
                // options menu uses type 1 without a book.
                Intent intent = new Intent(this, CheckOnlineUpdateService.class);
                intent.putExtra("type", 0);
                intent.putExtra("bookname", bi.title);
                intent.putExtra("file", bi.path);
                startService(intent);
                retval = true;
                break;
            }
            default:
                break;
        }
        return retval;
    }

    /**
     * The steps run in order: settings and AppState load, the download tasks are restored, and the
     * app signature is cached. On first launch the update checker starts. A file passed in the
     * launch intent may open directly, then the layout is built, receivers are registered, and a
     * pending user log may be uploaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserData.pendingCount = 0;
        this.self = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!NetworkConfig.isAvailable()) {
            showStorageAlert();
        }
        this.userData.initSettings(getApplicationContext(), false);
        String cversion = new PrefsStore(getApplicationContext(), "LOCAL_SHAREPREFERENCE").getString("Current_version", "");
        PrefsStore up = new PrefsStore(getApplicationContext(), "IREADER_USER_REQ_INFOR");
        UserData.lastBookPath = up.getString("USER_NAME", "");
        UserData.lastFontPath = up.getString("USER_TYPE", "");
        AppState.init(this);
        AppState.load();
        this.obk = OnlineBookManager.getInstance(getApplicationContext());
        // With no stored version value, all download tasks are cleared before loadTasks runs.
        if (cversion == null || cversion.equals("")) {
            this.obk.clearAll();
        }
        this.obk.loadTasks();
        PackageManager packageManager = AppContext.context.getPackageManager();
        try {
            // 64 is PackageManager.GET_SIGNATURES. The first signature is kept in Constants.
            Constants.appSignature = packageManager.getPackageInfo(AppContext.context.getApplicationInfo().packageName,
                    64).signatures[0];
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (firstLaunch) {
            UpdateChecker checkUpdate = new UpdateChecker();
            UpdateChecker.reset();
            // Task 101 is queued only while the user log is pending; task 1 is always queued.
            if (isUserLogPending()) {
                checkUpdate.addTask(101);
            }
            checkUpdate.addTask(1);
            checkUpdate.start();
            firstLaunch = false;
            try {
                BookFileCleaner cleaner = new BookFileCleaner(UserData.pageCacheDir);
                if (cleaner.exists()) {
                    cleaner.delete();
                }
            } catch (Exception e2) {
            }
        }
        // An intent with a data URI opens that file straight in the reader, marking openingBook so
        // the shelf loader and the authentication check are skipped. A missing file, or open mode
        // 6, shows an alert instead.
        Uri rawuri = getIntent().getData();
        if (rawuri != null) {
            String bpath = rawuri.getPath();
            if (new File(bpath).exists()) {
                BookFileInfo bookFile = new BookFileInfo(new File(bpath), (byte) 0);
                Intent bookbrowser = new Intent(this, BookBrowserA1.class);
                bookbrowser.putExtra("Type", bookFile.type);
                bookbrowser.putExtra("BookName", bookFile.getBookName());
                bookbrowser.putExtra("OpenAs", bookFile.getOpenMode());
                if (bookFile.getOpenMode() == 6) {
                    new AlertDialog.Builder(this).setMessage(R.string.old_shelf_cannot_open).setPositiveButton(R.string.dialog_ok, new OpenFileAlertListener(this)).show();
                } else {
                    bookbrowser.putExtra("OpenFlag", 1);
                    this.userData.currentBook = null;
                    this.openingBook = true;
                    startActivityForResult(bookbrowser, 0);
                }
            } else {
                new AlertDialog.Builder(this).setMessage(R.string.old_shelf_file_missing).setPositiveButton(R.string.dialog_ok, new MissingFileAlertListener(this)).show();
            }
        }
        if (isGalleryMode()) {
            showGallery();
        } else {
            showShelf();
        }
        if (!this.openingBook) {
            // Started only when no book is being opened from the intent. It reports back through
            // uiHandler.
            new BookListLoader(getApplicationContext(), this.uiHandler, "", true, this.userData);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(this.networkReceiver, filter);
        IntentFilter uptheme = new IntentFilter();
        uptheme.addAction("com.vellelor.iReader.updatetheme");
        registerReceiver(this.updateThemeReceiver, uptheme);
        PrefsStore logsp = new PrefsStore(this, "LOCAL_SHAREPREFERENCE");
        // The log is uploaded only when it is pending, the network is connected and the checker
        // instance exists with a non-empty URL. The preference is marked "over" right after the
        // upload starts.
        if (isUserLogPending() && NetworkConfig.isConnected(this) && UpdateChecker.instance != null) {
            String str1 = UpdateChecker.instance.getUploadUrl();
            if (str1.length() > 0) {
                new UserLogUploader(getApplicationContext(), str1);
                logsp.putString("Userlog_update", "over");
            }
        }
        new NativeInit();
    }

    /**
     * The selected book counts as online when any item in bookList has a hash equal to its path
     * hashCode. Online books get only "delete"; local books also get "detail" and "delete all".
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        boolean isOnLine = false;
        BookInfo bookInfo = new BookInfo();
        this.userData.bookDatabase.open();
        this.userData.bookDatabase.load(this.selectedBookId, bookInfo);
        BookDatabase database = this.userData.bookDatabase;
        int booktype = bookInfo.fileType;
        Iterator it = this.bookList.iterator();
        while (it.hasNext()) {
            if (((OnlineBookItem) it.next()).hash == bookInfo.path.hashCode()) {
                isOnLine = true;
            }
        }
        if (!isOnLine) {
            menu.add(0, 55, 0, R.string.old_shelf_menu_detail);
            menu.add(0, 53, 0, R.string.old_shelf_menu_delete);
            menu.add(0, 54, 0, R.string.old_shelf_menu_delete_all);
        } else {
            menu.add(0, 53, 0, R.string.old_shelf_menu_delete);
        }
    }

    /**
     * Returning true lets the menu key reach onPrepareOptionsMenu, which shows a custom dialog.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Closes the database and unregisters the two receivers registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        if (this.userData != null && this.userData.bookDatabase != null) {
            this.userData.bookDatabase.close();
        }
        unregisterReceiver(this.networkReceiver);
        unregisterReceiver(this.updateThemeReceiver);
        super.onDestroy();
    }

    /**
     * Key code 4 is KEYCODE_BACK, read from the event. It shows the quit dialog when back is
     * enabled and is left unhandled otherwise. Other keys go to super with the event's code.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int keyaction = event.getKeyCode();
        if (keyaction == 4) {
            if (this.backEnabled) {
                SystemConfirmD.buildQuitSystemDialog(this).show();
                return true;
            }
            return false;
        }
        return super.onKeyDown(keyaction, event);
    }

    /**
     * Menu ids: 9 opens preferences with cache clearing, 28 picks the scroll direction, 35 opens
     * the file browser, 50 quits, 51 shows About, 63 opens the library browser, 82 runs a full
     * update check, 84 opens the count dialog, 94 shares, and 99 opens the online library. Ids 2,
     * 29 and 52 are consumed with no action.
     */
    @Override
    public boolean onOptionMenuSelected(int menuId) {
        switch (menuId) {
            case 2:
                return true;
            case 9: {
                Intent intent = new Intent(this, GeneralPreferenceA.class);
                intent.putExtra("CanClearCache", true);
                startActivityForResult(intent, 0);
                return true;
            }
            case 28: {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                // The picker marks the current scrollDirection as checked. The choice is handled
                // by pickListener.
                alertBuilder.setAdapter(ChoiceAdapterFactory.create(this, R.array.old_shelf_directions, R.layout.old_shelf_choice_item, this.userData.systemSettings.scrollDirection), this.pickListener);
                alertBuilder.show();
                return true;
            }
            case 29:
                return true;
            case 35:
                if (NetworkConfig.isAvailable()) {
                    startActivityForResult(new Intent(this, FileBrowserA.class), 0);
                } else {
                    showStorageAlert();
                }
                return true;
            case 50:
                SystemConfirmD.buildQuitSystemDialog(this).show();
                return true;
            case 51: {
                View aboutLayout = LayoutInflater.from(this).inflate(R.layout.old_shelf_about, null);
                TextView textView1 = (TextView) aboutLayout.findViewById(R.id.old_shelf_dialog_text);
                textView1.setText(Html.fromHtml("<b><u><big>" + getString(R.string.old_shelf_app_name) + "</big></u></b><br><br>"));
                textView1.append("Build : " + String.valueOf(AppState.buildNumber));
                String firstLine = getString(R.string.old_shelf_about_line1);
                textView1.append("\n");
                textView1.append(firstLine);
                String secondLine = getResources().getString(R.string.old_shelf_about_line2);
                textView1.append("\n");
                textView1.append(secondLine);
                AlertDialog.Builder tvBuilder = new AlertDialog.Builder(this);
                tvBuilder.setTitle(R.string.old_shelf_about_title);
                tvBuilder.setView(aboutLayout);
                tvBuilder.setPositiveButton(R.string.old_shelf_about_ok, new AboutPositiveListener(this));
                tvBuilder.setNegativeButton(R.string.old_shelf_about_close, new AboutNegativeListener(this));
                tvBuilder.show();
                return true;
            }
            case 52:
                return true;
            case 63: {
                // Creates the book directory first so that the library-mode browser has a folder
                // to open.
                File file = new File(this.userData.systemSettings.bookDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                Intent intent = new Intent(this.self, FileBrowserA.class);
                intent.putExtra("LibraryMode", true);
                startActivityForResult(intent, 0);
                return true;
            }
            case 82: {
                Intent i = new Intent(this, CheckOnlineUpdateService.class);
                i.putExtra("type", 1);
                startService(i);
                return true;
            }
            case 84:
                // Clears the prefill values so the dialog opens empty.
                this.remaining = 200;
                this.defaultName = null;
                this.defaultPath = null;
                showCountDialog();
                return false;
            case 94: {
                Intent it = new Intent();
                it.setAction("android.intent.action.SEND");
                it.setType("text/plain");
                it.putExtra("android.intent.extra.SUBJECT", getString(R.string.old_shelf_share_subject));
                it.putExtra("android.intent.extra.TEXT", getString(R.string.old_shelf_share_text));
                startActivity(Intent.createChooser(it, getString(R.string.old_shelf_share_chooser)));
                return false;
            }
            case 99:
                openOnlineLibrary();
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return onOptionMenuSelected(item.getItemId());
    }

    @Override
    protected void onPause() {
        unregisterReceiver(this.downloadReceiver);
        unregisterReceiver(this.shelfUpdateReceiver);
        super.onPause();
    }

    /**
     * Builds a fresh dialog from the item arrays each time, pairing names, icons and tags by
     * index, so the three arrays must have equal lengths. Returning false stops the system menu
     * from showing.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        this.optionsMenu = null;
        ShelfMenuItems bottomMenu = new ShelfMenuItems(this.userData);
        int[] names = bottomMenu.getNames();
        int[] icons = bottomMenu.getIcons();
        int[] tags = bottomMenu.getTags();
        this.optionsMenu = new OptionsMenuDialog(this, 4, this);
        for (int i = 0; i < tags.length; i++) {
            this.optionsMenu.addItem(tags[i], icons[i], names[i]);
        }
        this.optionsMenu.show();
        return false;
    }

    /**
     * Rebuilds the current layout on every resume. Because showShelf skips theming when the shelf
     * is already shown, a non-default theme is loaded again here each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isGalleryMode()) {
            showGallery();
        } else if (!isGalleryMode()) {
            showShelf();
            String shelfType = this.userData.systemSettings.bookShelfTheme;
            if (!shelfType.equals(getResources().getString(R.string.default_theme))) {
                this.bookshelfH.setBackgroundDrawable(new BitmapDrawable(ShelfImageLoader.loadBitmap(this, shelfType, R.drawable.old_shelf_header_bg)));
                this.sgv.setBookShelfLayer(ShelfImageLoader.loadBitmap(this, shelfType, R.drawable.old_shelf_layer_top),
                        ShelfImageLoader.loadBitmap(this, shelfType, R.drawable.old_shelf_layer_middle),
                        ShelfImageLoader.loadBitmap(this, shelfType, R.drawable.old_shelf_layer_bottom));
                applyButtonTheme(shelfType);
            }
        }
        // The authentication check is skipped while a book from the launch intent is being opened.
        if (NetworkConfig.isAvailable() && !this.openingBook) {
            checkOnlineAuthentication();
        }
        // Download and cover broadcasts are received only between onResume and onPause.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vellelor.iReader.onerror");
        filter.addAction("com.vellelor.iReader.downloadchange");
        filter.addAction("com.vellelor.iReader.downloadcomplete");
        filter.addAction("com.vellelor.iReader.downloadstart");
        filter.addAction("com.vellelor.iReader.downloadadd");
        filter.addAction("com.vellelor.iReader.downloadpause");
        filter.addAction("com.vellelor.iReader.downloaddelete");
        filter.addAction("com.vellelor.iReader.downloadwait");
        filter.addAction("com.vellelor.iReader.coverdowncomplete");
        registerReceiver(this.downloadReceiver, filter);
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("com.vellelor.iReader.updateshelf");
        filter2.addAction("com.vellelor.iReader.online.check.book.update.change");
        registerReceiver(this.shelfUpdateReceiver, filter2);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Drops the gallery button, clears shelf memory and closes the cursor. The next onResume
     * rebuilds the adapters with a new cursor.
     */
    @Override
    protected void onStop() {
        super.onStop();
        this.mGalleryButton = null;
        releaseMemory();
        if (this.cursor != null) {
            this.cursor.close();
        }
        UserData.debugPrint("BookShelf:OnStop()");
        System.gc();
    }
}
