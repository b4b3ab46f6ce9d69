/*
 * Shows the current ChmBookData book's chapter list or its bookmark list, chosen in onStart by the
 * static isChapter flag. Tapping either kind of row sends its row id to the same
 * ChapterClickListener and closes the dialog. advance() extends bookInfo's path with chmBook's
 * name, moves to the next chapter index and asks bookData to open it, passing handler. Any message
 * on that handler closes the progress dialog and rebuilds the chapter list from bookData. The left
 * button only shows a tip toast, and the right one clears the highlight without changing any data.
 */
package com.vellelor.iReader.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellelor.iReader.R;
import com.vellelor.iReader.data.UserData;
import com.vellelor.iReader.data.Bookmark;
import com.vellelor.iReader.book.ChmBookData;
import com.vellelor.iReader.listener.ChapterClickListener;
import com.vellelor.iReader.ui.adapter.BookmarkAdapter;
import com.vellelor.iReader.ui.adapter.ChmChapterAdapter;
import com.vellelor.iReader.ui.activity.BookBrowserA1;
import vellelor.book.chm.ChmBook;

import java.util.ArrayList;

public class ChmChapterD extends Dialog {

    public static boolean isChapter = true;
    UserData userData;

    /**
     * view must be a WebView because it is cast here. chapterIndex and pageIndex stay -1 until
     * loadChapters reads them from bookInfo.
     */
    public ChmChapterD(BookBrowserA1 browser, View view, int theme) {
        super(browser, theme);
        this.browser = browser;
        // Handles every message the same way, whatever its what value: it closes progressDialog if
        // one is shown and reloads the chapter list. The handler is bound to the looper of the
        // thread that builds the dialog.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                refreshList();
            }
        };
        chapterIndex = -1;
        pageIndex = -1;
        webView = (WebView) view;
    }

    final void loadChapters() {

        mBookmarkList.setVisibility(ListView.GONE);
        container.setBackgroundResource(R.drawable.border_blue);

        // Stores the book's current chapter and page, so advance() counts on from these values.
        chapterIndex = bookData.bookInfo.getChapterIndex();
        pageIndex = bookData.bookInfo.getPageIndex();
        // size() is called directly, so getChapters must return a list. An empty list shows the
        // no-chapter text instead of the list.
        ArrayList list = bookData.getChapters();
        if (list.size() > 0) {
            ChmChapterAdapter adapter = new ChmChapterAdapter(browser, list);
            chapterList.setAdapter(adapter);
            // Highlights and scrolls to the chapter at the WebView's current reading spot.
            int position = bookData.getChapterPosition(webView);
            adapter.setSelectedItem(position);
            chapterList.setSelection(position);

            chapterList.setVisibility(ListView.VISIBLE);
            emptyText.setVisibility(TextView.GONE);
        } else {
            chapterList.setVisibility(ListView.INVISIBLE);
            emptyText.setVisibility(TextView.VISIBLE);
            emptyText.setText(R.string.no_chapter);
        }
    }

    protected final void advance() {
        // Steps to the next chapter index, takes the page index from chmBook and sets the position
        // to -1 before opening. openChapter receives handler, so its message closes the progress
        // dialog and refreshes the list.
        ++chapterIndex;

        // Each call appends a slash and chmBook.getName() to the path, so repeated calls nest
        // deeper. onCreate turns a null path into an empty string so the first call does not start
        // with the text null.
        bookData.bookInfo.path += '/' + chmBook.getName();
        bookData.bookInfo.currentPath = bookData.bookInfo.path;
        pageIndex = chmBook.getPageIndex();
        bookData.bookInfo.setPosition(-1);

        bookData.openChapter(chapterIndex, pageIndex, handler);
    }

    protected final void showProgress(int resId) {
        String msg = browser.getResources().getString(resId);
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(browser, null, msg, false,
                    true);
        } else {
            progressDialog.setMessage(msg);
        }
    }

    protected final void showOptionMenu() {
        // Without a chmBook, the menu is not shown, because its only action, advance(), reads
        // chmBook.
        if (chmBook != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(browser);

            ArrayAdapter<CharSequence> adapter = ArrayAdapter
                    .createFromResource(browser, R.array.chm_chapter_option,
                            R.layout.menu_list_item);
            builder.setAdapter(adapter, optionDialogListener);

            builder.show();
        }
    }

    public void bookmarkClick() {
        chapterList.setVisibility(ListView.GONE);
        container.setBackgroundResource(R.drawable.border_tan);

        // Reads bookmarks through userData.currentBook, the same object onCreate cast to bookData.
        // A new adapter is built on each call.
        ArrayList<Bookmark> array = userData.currentBook.getBookmarks();
        if (array != null && array.size() > 0) {
            adapter = new BookmarkAdapter(browser, array);
            mBookmarkList.setAdapter(adapter);
            mBookmarkList.setVisibility(ListView.VISIBLE);
            emptyText.setVisibility(TextView.GONE);
        } else {
            mBookmarkList.setVisibility(ListView.INVISIBLE);
            emptyText.setVisibility(TextView.VISIBLE);
            emptyText.setText(R.string.no_bookmark);
        }
    }

    /**
     * Swaps bookData's chapters into the attached adapter, or builds and attaches an adapter when
     * the list has none yet.
     */
    protected final void refreshList() {
        ChmChapterAdapter adapter = (ChmChapterAdapter) chapterList
                .getAdapter();
        if (adapter == null) {
            adapter = new ChmChapterAdapter(browser, bookData.getChapters());
            chapterList.setAdapter(adapter);
        } else {
            adapter.setItems(bookData.getChapters());
            adapter.notifyDataSetChanged();
        }
    }

    protected final void showError() {
        Toast.makeText(browser, browser.getString(R.string.autoChapterTip4),
                Toast.LENGTH_SHORT).show();
    }

    protected final void showInfo() {
        Toast.makeText(browser, browser.getString(R.string.autoChapterTip5),
                Toast.LENGTH_SHORT).show();
    }

    protected final void showWarning() {
        Toast.makeText(browser, browser.getString(R.string.autoChapterTip6),
                Toast.LENGTH_SHORT).show();
    }

    
    /**
     * Clears the highlighted item when an adapter is attached.
     */
    protected final void clearSelection() {
        ChmChapterAdapter adapter = (ChmChapterAdapter) chapterList
                .getAdapter();
        if (adapter != null) {
            adapter.setSelectedItem(-1);
        }
        chapterList.setSelection(-1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bookmark_list);

        userData = UserData.getInstance();

        // Precondition: the current book must be a ChmBookData, or this cast throws
        // ClassCastException.
        bookData = (ChmBookData) userData.currentBook;

        container = (LinearLayout) findViewById(R.id.dialog_container);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        browser.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a 720 px wide screen gives a 648 px window and two 324 px buttons (9/20
        // each) that fill one row.
        params.height = dm.heightPixels * 3 / 4;
        params.width = dm.widthPixels * 9 / 10;
        container.setLayoutParams(params);

        leftButton = (Button) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(addClickListener);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                dm.widthPixels * 9 / 20, 40);
        leftButton.setLayoutParams(params1);

        rightButton = (Button) findViewById(R.id.rightButton);
        rightButton.setOnClickListener(deleteClickListener);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                dm.widthPixels * 9 / 20, 40);
        rightButton.setLayoutParams(params2);

        emptyText = (TextView) findViewById(R.id.emptyText);

        chapterList = (ListView) findViewById(R.id.chapterList);
        // Chapter rows take no long-press here; only bookmark rows do.
        chapterList.setLongClickable(false);
        chapterList.setSmoothScrollbarEnabled(true);
        chapterList.setDividerHeight(1);
        chapterList.setCacheColorHint(0);
        chapterList.setVerticalFadingEdgeEnabled(false);
        chapterList.setOnItemClickListener(chapterItemClickListener);

        mBookmarkList = (ListView) findViewById(R.id.bookmarkList);
        mBookmarkList.setLongClickable(true);
        mBookmarkList.setSmoothScrollbarEnabled(true);
        mBookmarkList.setCacheColorHint(0);
        mBookmarkList.setOnItemClickListener(bookmarkItemClickListener);
        mBookmarkList.setOnItemLongClickListener(bookmarkItemLongClickListener);
        mBookmarkList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // regist context menu
        browser.registerForContextMenu(mBookmarkList);
        // Makes sure the path is non-null before advance() appends to it.
        if (bookData.bookInfo.path == null) {
            bookData.bookInfo.path = "";
        }

        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onStart() {

        // isChapter is public and static, and this class never changes it, so the value set
        // elsewhere picks the list.
        if (isChapter == true) {
            loadChapters();
        } else {
            bookmarkClick();
        }
    }

    @Override
    protected void onStop() {

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Unregisters handler from bookData when the dialog stops.
        bookData.removeHandler(handler);
    }

    public final void setItemClickListener(
            ChapterClickListener itemClickListener) {
        chapterClickListener = itemClickListener;
    }

    /**
     * The next loadChapters uses this view to find the chapter to highlight, and the view must be
     * a WebView because it is cast.
     */
    public final void setView(View view) {
        webView = (WebView) view;
    }

    ChapterClickListener chapterClickListener;

    
    AdapterView.OnItemClickListener chapterItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            if (chapterClickListener != null) {
                chapterClickListener.ChapterClicked(id);
            }
            dismiss();
        }
    };

    AdapterView.OnItemClickListener bookmarkItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            // Bookmark rows are also reported through chapterClickListener, which receives the
            // bookmark's row id.
            if (chapterClickListener != null) {
                chapterClickListener.ChapterClicked(id);
            }
            dismiss();
        }
    };

    private AdapterView.OnItemLongClickListener bookmarkItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            if (view != null) {
                if (adapter != null) {
                    // Records the position only after bookmarkClick has created adapter. Returning
                    // false leaves the long-press unconsumed, so the context menu registered in
                    // onCreate can open.
                    mBookmarkItemSelected = position;
                }
            }

            return false;
        }
    };

    private DialogInterface.OnClickListener optionDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, final int which) {
            // Row 0 of R.array.chm_chapter_option moves to the next chapter; every other row does
            // nothing.
            switch (which) {
                case 0:
                    advance();
                    break;

                default:
                    break;
            }
        }
    };

    View.OnClickListener addClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            showInfo();
        }
    };

    View.OnClickListener deleteClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Clears only the check and the highlight; no chapter data changes.
            chapterList.clearChoices();
            clearSelection();
        }
    };

    BookBrowserA1 browser;

    TextView emptyText;

    ListView chapterList;

    Button leftButton;
    Button rightButton;

    LinearLayout container;
    public BookmarkAdapter adapter;

    public ListView mBookmarkList;

    WebView webView;

    ProgressDialog progressDialog;

    Handler handler;

    public int mBookmarkItemSelected = 0;

    /**
     * Index of the chapter last loaded or opened; -1 before loadChapters runs.
     */
    int chapterIndex;

    int pageIndex;

    ChmBook chmBook;

    ChmBookData bookData;

    Bookmark currentBookmark;

}
