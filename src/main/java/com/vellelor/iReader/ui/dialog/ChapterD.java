/*
 * Shows the current book's chapter list or its bookmark list in one window; the static isChapter
 * flag decides which one opens in onStart. A tapped row's id goes to a ChapterClickListener or a
 * BookmarkClickListener, and the dialog closes. A long-pressed chapter opens a rename/delete menu,
 * while a long-pressed bookmark only records its position and lets the context menu registered on
 * that list open. The left button hides this dialog while an ExtractChapterD runs and shows it
 * again afterwards, and the right button clears the chapters. run() saves chapters, rebuilds the
 * chapter adapter and signals uiHandler so that an open progress dialog closes.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellelor.iReader.R;
import com.vellelor.iReader.data.AppState;
import com.vellelor.iReader.data.UserData;
import com.vellelor.iReader.data.Bookmark;
import com.vellelor.iReader.book.BookInfo;
import com.vellelor.iReader.listener.BookmarkClickListener;
import com.vellelor.iReader.listener.ChapterClickListener;
import com.vellelor.iReader.ui.adapter.BookmarkAdapter;
import com.vellelor.iReader.ui.adapter.ChapterAdapter;
import com.vellelor.iReader.ui.activity.BookBrowserA1;
import com.vellelor.iReader.ui.extension.view.BookView;
import vellelor.book.chapter.ChapterItem;
import vellelor.book.chapter.EditableChapterItem;

import java.util.ArrayList;

public class ChapterD extends Dialog implements
        OptionMenuD.OnOptionMenuListener, Runnable {
    /**
     * new Handler() binds to the looper of the thread that builds the dialog, and handleMessage
     * then runs on that thread when it closes progressDialog.
     */
    public ChapterD(BookBrowserA1 browser, BookView webView, int theme) {
        super(browser, theme);
        this.browser = browser;
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 202: extraction finished
                if (msg.what == 202 && progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        };
        // -1 means no row has been tapped yet; each item click stores the tapped position here.
        lastPosition = -1;
        this.bookView = webView;

        userData = UserData.getInstance();
    }

    protected static void reset() {
    }

    private void editChapterName() {
        if (chapterItem != null) {
            // Precondition: the long-pressed item must be an EditableChapterItem, or this cast
            // throws ClassCastException.
            final EditableChapterItem item = (EditableChapterItem) chapterItem;
            View view = LayoutInflater.from(browser).inflate(R.layout.bookmark_add, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(browser);
            builder.setView(view);
            final EditText nameEdit = (EditText) view.findViewById(R.id.edit_bookmark_name);
            nameEdit.setText(item.getName(), TextView.BufferType.EDITABLE);
            builder.setTitle(R.string.edit_chapter_name);
            // Which slot gets each label follows AppState.isButtonOrderSwapped(). In both branches
            // the name-saving listener is on the button labelled OK.
            if (AppState.isButtonOrderSwapped()) {
                builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Renames the chapter in memory and redraws the list; nothing is written
                        // to bookDatabase here.
                        item.setName(nameEdit.getText().toString());
                        refreshChapterList();
                    }
                });
            } else {
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        item.setName(nameEdit.getText().toString());
                        refreshChapterList();
                    }
                });
            }
            builder.show();
        }
    }

    private void deleteChapter() {
        if (chapterItem != null) {
            userData.bookDatabase.open();
            boolean ret = userData.bookDatabase.deleteChapter(chapterItem.getId());
            if (!ret) {
                Toast.makeText(browser, browser.getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
            } else {
                // Only after a successful database delete is the item dropped from the adapter.
                // The highlight is then recomputed from bookView's reading spot, because removing
                // a row can shift the positions below it.
                ChapterAdapter adapter = (ChapterAdapter) chapterList.getAdapter();
                adapter.removeItem(chapterItem);
                int position = userData.currentBook.getChapterPosition(bookView);
                adapter.setSelectedItem(position);
                chapterList.setSelection(position);
                adapter.notifyDataSetChanged();
            }
            // This is cleared whether or not the delete worked, so a later menu action needs a new
            // long-press first.
            chapterItem = null;
        }
    }

    private void refreshChapterList() {
        ((ChapterAdapter) chapterList.getAdapter()).notifyDataSetChanged();
    }

    protected final void showProgress(int resId) {
        String msg = browser.getResources().getString(resId);
        // Reuses an open progress dialog and only changes its message, so repeated calls show one
        // dialog. A newly created one can be cancelled by the user.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(browser, null, msg, false, true);
        } else {
            progressDialog.setMessage(msg);
        }
    }

    protected final void showOptionMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(browser);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter
                .createFromResource(browser, R.array.option_dialog, R.layout.menu_list_item);
        // optionDialogListener acts on chapterItem, which the long-press that opened this menu has
        // set.
        builder.setAdapter(adapter, optionDialogListener);

        builder.show();
    }

    /**
     * Sets the shared isChapter flag to false, so the next onStart of any ChapterD opens on
     * bookmarks. A non-empty list gets a new adapter on each call, and an empty one hides the list
     * and shows the no-bookmark text.
     */
    public void bookmarkClick() {
        isChapter = false;
        bottomButton.setVisibility(View.GONE);
        chapterList.setVisibility(View.GONE);
        container.setBackgroundResource(R.drawable.border_tan);
        ArrayList<Bookmark> array = userData.currentBook.getBookmarks();
        if (array != null && array.size() > 0) {
            adapter = new BookmarkAdapter(browser, array);
            mBookmarkList.setAdapter(adapter);
            mBookmarkList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        } else {
            mBookmarkList.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.no_bookmark);
        }
    }

    /**
     * Sets isChapter to true. A non-empty list gets a fresh ChapterAdapter, with the chapter at
     * bookView's reading spot highlighted and scrolled into view. An empty list shows the
     * no-chapter text together with bottomButton, which switches to the bookmark view.
     */
    public void chapterClick() {
        isChapter = true;
        mBookmarkList.setVisibility(View.GONE);
        container.setBackgroundResource(R.drawable.border_blue);
        ArrayList<ChapterItem> array = userData.currentBook.getChapters();
        if (array != null && array.size() > 0) {
            ChapterAdapter adapter = new ChapterAdapter(browser, array);

            int position = userData.currentBook.getChapterPosition(bookView);
            adapter.setSelectedItem(position);
            chapterList.setAdapter(adapter);
            chapterList.setSelection(position);

            chapterList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            bottomButton.setVisibility(View.GONE);

        } else {
            chapterList.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            bottomButton.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.no_chapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bookmark_list);

        container = (LinearLayout) findViewById(R.id.dialog_container);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        browser.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Sizes the window from the screen. For example, 1280 x 720 px gives a window 960 px high
        // and 648 px wide.
        params.height = dm.heightPixels * 3 / 4;
        params.width = dm.widthPixels * 9 / 10;
        container.setLayoutParams(params);

        leftButton = (Button) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(addClickListener);
        // Each button is 9/20 of the screen width, half of the container's 9/10, so the two fill
        // one row: 324 px each on a 720 px wide screen. The height of 40 is in pixels.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(dm.widthPixels * 9 / 20, 40);
        leftButton.setLayoutParams(params1);

        rightButton = (Button) findViewById(R.id.rightButton);
        rightButton.setOnClickListener(deleteClickListener);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(dm.widthPixels * 9 / 20, 40);
        rightButton.setLayoutParams(params2);

        emptyText = (TextView) findViewById(R.id.emptyText);

        bottomButton = (Button) findViewById(R.id.bottomButton);
        bottomButton.setOnClickListener(bookmarkClickListener2);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Side margins are 3/20 of the screen width, e.g. 108 px on a 720 px wide screen, with a
        // 40 px top margin.
        params3.setMargins(dm.widthPixels * 3 / 20, 40, dm.widthPixels * 3 / 20, 0);

        bottomButton.setLayoutParams(params3);

        chapterList = (ListView) findViewById(R.id.chapterList);
        chapterList.setLongClickable(true);
        chapterList.setSmoothScrollbarEnabled(true);
        chapterList.setCacheColorHint(0);
        chapterList.setOnItemClickListener(chapterItemClickListener);
        chapterList.setOnItemLongClickListener(chapterItemLongClickListener);
        chapterList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        chapterList.setVerticalFadingEdgeEnabled(false);

        mBookmarkList = (ListView) findViewById(R.id.bookmarkList);
        mBookmarkList.setLongClickable(true);
        mBookmarkList.setSmoothScrollbarEnabled(true);
        mBookmarkList.setCacheColorHint(0);
        mBookmarkList.setOnItemClickListener(bookmarkItemClickListener);
        mBookmarkList.setOnItemLongClickListener(bookmarkItemLongClickListener);
        mBookmarkList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mBookmarkList.setVerticalFadingEdgeEnabled(false);
        // Registers a handler with the current book; onStop passes this same handler to
        // removeHandler.
        bookmarkHandler = userData.currentBook.addHandler();

        // regist context menu
        browser.registerForContextMenu(mBookmarkList);
    }

    @Override
    public boolean onOptionMenuSelected(int itemId) {
        boolean rtrue = false;
        switch (itemId) {
            // Item 76 only closes optionMenu when one is set.
            case 76:
                if (optionMenu != null) {
                    optionMenu.dismiss();
                }
                rtrue = true;
                break;

            case 75:

                BookInfo book = userData.currentBook.bookInfo;
                ArrayList<ChapterItem> array = userData.currentBook.getChapters();
                // chapterItem is dropped first, so a rename or delete chosen later finds nothing
                // to act on. Stored chapters are deleted from bookDatabase only for bookType 2 or
                // 4; for other types only the in-memory list is emptied. A null or empty list
                // leaves everything unchanged, but the method still returns true.
                chapterItem = null;
                if (array != null && array.size() > 0) {
                    userData.bookDatabase.open();
                    if (2 == book.bookType
                            || 4 == book.bookType) {
                        userData.bookDatabase.deleteChapters(book.bookId);
                    }
                    array.clear();
                    ChapterAdapter adapter = (ChapterAdapter) chapterList.getAdapter();
                    if (adapter != null) {
                        // -1 removes the highlighted row in the adapter.
                        adapter.setSelectedItem(-1);
                        adapter.notifyDataSetChanged();
                    }
                    chapterList.setSelection(-1);
                }
                rtrue = true;
                break;

            case 74:
                // Hides instead of dismissing, so this dialog keeps its views and state. When the
                // extraction dialog closes, the chapter list is redrawn and this dialog is shown
                // again.
                hide();
                ExtractChapterD dlgExtractChapter = new ExtractChapterD(browser);
                dlgExtractChapter.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        refreshChapterList();
                        ChapterD.super.show();
                    }
                });
                dlgExtractChapter.show();
                rtrue = true;
                break;
            default:
                break;
        }

        // true means the id was handled; any unknown id returns false.
        return rtrue;
    }

    @Override
    protected void onStart() {
        // isChapter is static, so whichever view was last chosen in any ChapterD decides which
        // list opens here.
        if (isChapter == true) {
            chapterClick();
        } else {
            bookmarkClick();
        }
    }

    @Override
    protected void onStop() {
        // Closes a progress dialog that is still open so that it does not stay on screen after
        // this window.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        userData.currentBook.removeHandler(bookmarkHandler);
    }

    /**
     * Saves chapters to bookDatabase only for bookType 2, then attaches a fresh ChapterAdapter
     * that highlights bookView's reading position. It sends 201 first and 202 last, and uiHandler
     * acts only on 202, which closes progressDialog.
     */
    public void run() {
        uiHandler.sendEmptyMessage(201);

        userData.bookDatabase.open();
        ArrayList<ChapterItem> array = userData.currentBook.getChapters();
        BookInfo book = userData.currentBook.bookInfo;
        if (2 == book.bookType) {
            userData.bookDatabase.saveChapters(array, book.bookId);
        }

        ChapterAdapter adapter = new ChapterAdapter(browser, array);
        int position = userData.currentBook.getChapterPosition(bookView);
        adapter.setSelectedItem(position);
        chapterList.setAdapter(adapter);
        chapterList.setSelection(position);

        // The empty text appears only while the chapter view is active, so an empty result does
        // not cover the bookmark view.
        if (adapter.getCount() <= 0 && isChapter) {
            chapterList.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.no_chapter);
        }

        uiHandler.sendEmptyMessage(202);
    }

    /**
     * This is an overload chosen by listener type, so a bare null argument matches both versions
     * and does not compile without a cast.
     */
    public final void setItemClickListener(BookmarkClickListener itemClickListener) {
        bookmarkClickListener = itemClickListener;
    }

    public final void setItemClickListener(ChapterClickListener itemClickListener) {
        chapterClickListener = itemClickListener;
    }

    BookmarkClickListener bookmarkClickListener;

    ChapterClickListener chapterClickListener;

    AdapterView.OnItemClickListener chapterItemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position,
                    long id) {
                if (chapterClickListener != null) {
                    chapterClickListener.ChapterClicked(id);
                }
                // The listener gets the row id, while the row's position is kept here.
                lastPosition = position;

                dismiss();
            }
        };

    private AdapterView.OnItemLongClickListener chapterItemLongClickListener = new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (view != null) {
                    ChapterAdapter adapter = (ChapterAdapter) parent.getAdapter();
                    if (adapter != null) {
                        // Remembers the long-pressed chapter for the rename and delete actions.
                        // Setting isChapter makes the dialog reopen on chapters.
                        chapterItem = (ChapterItem) adapter.getItem(position);
                    }
                }

                isChapter = true;
                showOptionMenu();

                return true;
            }
        };

    AdapterView.OnItemClickListener bookmarkItemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position,
                    long id) {
                if (bookmarkClickListener != null) {
                    bookmarkClickListener.BookmarkClicked(id);
                }
                lastPosition = position;

                dismiss();
            }
        };

    private AdapterView.OnItemLongClickListener bookmarkItemLongClickListener = new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (view != null) {
                    if (adapter != null) {
                        // Records the position only once bookmarkClick has built adapter.
                        // Returning false leaves the long-press unconsumed, so the context menu
                        // registered on mBookmarkList in onCreate can open.
                        mBookmarkItemSelected = position;
                    }
                }
                return false;
            }
        };

    private DialogInterface.OnClickListener optionDialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                switch (which) {
                    case 0: // rename
                        editChapterName();
                        break;

                    case 1: // delete
                        deleteChapter();
                        break;

                    default:
                        break;
                }
            }
        };

    View.OnClickListener addClickListener = 
        new View.OnClickListener() {
                public void onClick(View v) {
                	hide();
                	ExtractChapterD dlgExtractChapter = new ExtractChapterD(browser);
                    dlgExtractChapter.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            // Setting the same adapter again makes the list rebuild its rows from
                            // the chapters the extraction produced. The list is then shown, and
                            // the empty text and bottomButton are hidden.
                            chapterList.setAdapter(chapterList.getAdapter());
                            rightButton.setClickable(true);
                            bottomButton.setVisibility(View.GONE);
                            chapterList.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.GONE);

                            ChapterD.super.show();
                        }
                    });
                    dlgExtractChapter.show();
                }
            };

    View.OnClickListener deleteClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Clears the ListView's checked choice before onOptionMenuSelected empties the
                // chapter list.
                chapterList.clearChoices();
                // 75: clear the chapter list
                onOptionMenuSelected(75);
            }
        };

    View.OnClickListener bookmarkClickListener2 = 
        new View.OnClickListener() {
                public void onClick(View v) {
                    bookmarkClick();
                }
            };

    private DialogInterface.OnClickListener viewSwitchListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Row 0 switches to chapters and row 1 to bookmarks; any other row does nothing.
                switch (which) {
                    case 0:
                        chapterClick();
                        break;

                    case 1:
                        bookmarkClick();
                        break;

                    default:
                        break;
                }
            }
        };

    BookBrowserA1 browser;
    
    TextView emptyText;
    
    ListView chapterList;
    
    Button leftButton;
    
    Button rightButton;
    
    Button bottomButton;
    
    LinearLayout container;
    
    /**
     * Set by bookmarkClick; the bookmark long-press records a position only after this exists.
     */
    public BookmarkAdapter adapter;
    
    public ListView mBookmarkList;
    
    /**
     * Position of the last long-pressed bookmark; it stays 0 until a bookmark is pressed.
     */
    public int mBookmarkItemSelected = 0;

    BookView bookView;

    int lastPosition;

    ProgressDialog progressDialog;

    Handler uiHandler;

    /**
     * Public and static, so every ChapterD shares it: true opens on chapters, false on bookmarks.
     */
    public static boolean isChapter = true;

    OptionMenuD optionMenu;

    public static ExtractChapterD dlg;

    UserData userData;

    /**
     * Target of the rename and delete menu. A chapter long-press sets it, and it is cleared after
     * a delete or a clear-all.
     */
    ChapterItem chapterItem;

    Bookmark bookmark;

    Handler bookmarkHandler;

}
