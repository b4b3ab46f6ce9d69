package com.torbedor.ReadComponent.ReadModule.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * 阅读器页面（文本类书籍）。打开参数见 KEY_*，由 reader.BookOpener 放入 Intent。
 */
public class Activity_BookBrowser_TXT extends ActivityBase {
    /** 书籍文件路径、书籍id、章节id */
    public static final String KEY_FILE_PATH = "FilePath";
    public static final String KEY_BOOK_ID = "BookId";
    public static final String KEY_CHAP_ID = "ChapID";
    public static final String KEY_ONLINE_READ = "OnlineRead";
    public static final String KEY_FROM_WEB = "FromWeb";
    public static final String KEY_START_SHELF = "startShelef";
    /** 打开后是否提示加入书架 */
    public static final String KEY_ADD_FAVORITE = "addFavoriteMessage";
    public static final String KEY_EXTRA_FIRST = "extraFirst";
    public static final String KEY_EXTRA_SECOND = "extraSecond";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_BOOK_STORE_ID = "bookStoreId";
    public static final String KEY_TF_BOOK_ID = "tfBookId";
    /** 打开位置 */
    public static final String KEY_POSITION = "position";
    /** 按给定光标位置打开 */
    public static final String KEY_FORCE_CURSOR = "forceCursor";
    public static final String KEY_CURSOR_POSITION = "cursorPosition";
    public static final String KEY_CURSOR_OFFSET = "cursorOffset";
    public static final String KEY_CURSOR_CONDITION = "cursorCondition";
    public static final String KEY_READ_TYPE = "readType";
    public static final String KEY_LINK = "link";
    /** Open without moving to the saved or given position */
    public static final String KEY_SKIP_POSITION = "skipPosition";
    public static final String KEY_HIDE_FROM_SHELF = "hideFromShelf";
    public static final String KEY_BOOK_OPEN = "bookOpen";
    public static final String KEY_OPEN_FLAGS = "openFlags";
    public static final String KEY_BOOK_ARGUMENT = "bookArgument";
    public static final String KEY_BOOK_KEY = "bookKey";

    /** 正在打开阅读器（从发起打开到阅读页显示之间） */
    public static boolean isOpening;
    /** 本次打开来自登录前保存的待打开书籍 */
    public static boolean openFromPending;
    /** 本次打开带有要跳到的章节（KEY_CHAP_ID），阅读页用过后清除 */
    public static boolean sApplyChapterIndex;

    /** The reading page shows the book: the opening is over. */
    public void onBookLoaded() {
        isOpening = false;
    }

    /** The reading page's parts; null until a book is open. */
    protected reader.ReaderController mReaderController;

    public reader.ReaderController getReaderController() {
        return mReaderController;
    }

    /** The reading page shown by this activity; replaced when another book is opened in it. */
    protected BookBrowserFragment mBookBrowserFragment;
    private FrameLayout mContainer;

    public static BookBrowserFragment getBookBrowserFragment(Activity_BookBrowser_TXT activity) {
        return activity.mBookBrowserFragment;
    }

    public static void setBookBrowserFragment(Activity_BookBrowser_TXT activity, BookBrowserFragment fragment) {
        activity.mBookBrowserFragment = fragment;
    }

    public static void openBook(Activity_BookBrowser_TXT activity, String filePath) {
        activity.openBook(filePath);
    }

    /** The shown reading page's presenter; null before a book is shown. */
    public BookBrowserPresenter getReadPresenter() {
        return mBookBrowserFragment == null ? null : mBookBrowserFragment.getBookPresenter();
    }

    public BookBrowserFragment getReadFragment() {
        return mBookBrowserFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContainer = new FrameLayout(this);
        setContentView(mContainer);
        mBookBrowserFragment = new BookBrowserFragment();
        openBook(getIntent().getStringExtra(KEY_FILE_PATH));
    }

    /** Shows the current reading page for the book file at filePath, with this activity's open extras. */
    private void openBook(String filePath) {
        Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        args.putString(KEY_FILE_PATH, filePath);
        mBookBrowserFragment.setArguments(args);
        getCoverFragmentManager().startFragment(mBookBrowserFragment, mContainer, true);
        mBookBrowserFragment.openBook();
    }

    /** The shown page is laid out and drawn again (the reader's text changed under it). */
    public void refreshText() {
        if (mBookBrowserFragment != null) {
            mBookBrowserFragment.reloadBook(null);
        }
    }

    /** Opens the book again in a new reading page (it replaces the one shown). */
    public void reopenBook(int bookId, String filePath) {
        getIntent().putExtra(KEY_BOOK_ID, String.valueOf(bookId));
        mBookBrowserFragment = new BookBrowserFragment();
        openBook(filePath);
    }

    /** The reading core sends to the current screen's handler (CurrentHandler): the reading page takes its messages first. */
    @Override
    public boolean handleMessage(Message msg) {
        return (mBookBrowserFragment != null && mBookBrowserFragment.handleMessage(msg)) || super.handleMessage(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return (mBookBrowserFragment != null && mBookBrowserFragment.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return (mBookBrowserFragment != null && mBookBrowserFragment.dispatchKeyEvent(event)) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return (mBookBrowserFragment != null && mBookBrowserFragment.dispatchTouchEvent(event)) || super.dispatchTouchEvent(event);
    }
}
