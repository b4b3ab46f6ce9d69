/*
 * Shows a reading popup that lists a book's chapters, bookmarks or highlight notes, built on
 * PopWindowChapList. tryLoadList (or tryReLoadChap) fills it with chapters, selects the chapter
 * holding the front page's read position, shows it and installs the listeners. The listeners swap
 * adapters by list type (1 chapters, 2 bookmarks, 3 highlights) and jump the book on a click. A
 * long click records the adapter and item and calls OpenContextMenuLisener, and the host then
 * calls openContextMenu, whose actions change or delete that item through DBAdapter. Menu actions
 * therefore depend on a long click having set the shared item and adapter fields first.
 */
package com.torbedor.iReader.read.HighLine;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.PopupWindow;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Book.BookHighLight;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark;
import com.torbedor.iReader.read.Core.Class.AbsChapter;
import com.torbedor.iReader.read.Core.Class.Positon;
import com.torbedor.iReader.ui.extension.view.dialog.DialogContextMenu;
import com.torbedor.iReader.ui.extension.view.dialog.DialogNote;
import com.torbedor.iReader.ui.extension.view.dialog.PopWindowBase;
import com.torbedor.iReader.ui.extension.view.dialog.PopWindowChapList;
import com.torbedor.iReader.ui.extension.view.dialog.item.MenuID;
import com.torbedor.iReader.ui.extension.view.listener.Listener_CompoundChange;

import java.util.ArrayList;

public final class BookChap_Mark_Hight_Manager
{
    private AbsBook mAbsBook;
    private Handler mHandler;
    private PopWindowChapList mPopWindowChapList;
    private ArrayList<AbsChapter> mChapters;

    /**
     * Set from the book item's mType each load; passed unchanged to every changerAdapter and
     * notifyDataSetInvalidated call.
     */
    private boolean mIsEBK_O;
    /**
     * The item picked by the last long click; a plain click resets it to null.
     */
    private Object mCurrListItemObject;
    private OpenContextMenuLisener mOpenContextMenuLisener;
    /**
     * Adapter that held mCurrListItemObject; delete and note actions update it after changing the
     * database.
     */
    private AbsBookListAdapter mCurrAbsBookListAdapter;

    /**
     * The handler runs the delayed jump after an item click and receives message 350 after
     * highlight deletions.
     */
    public BookChap_Mark_Hight_Manager(Handler handler)
    {
        mHandler = handler;
    }

    /**
     * Reloads only when there is no window, it is hidden, or its current adapter type is 1, so an
     * open bookmark or note list is not replaced by chapters.
     */
    public void tryReLoadChap(View parent, AbsBook absBook, ArrayList<AbsChapter> chapters, int pageHeight)
    {
        if (mPopWindowChapList == null || (!mPopWindowChapList.isShowing())
                || mPopWindowChapList.getCurrAdapterType() == 1)
        {
            tryLoadList(parent, absBook, chapters, pageHeight);
        }
    }

    /**
     * Needs a non-null absBook; the book, chapter list and flag are refreshed on every call, while
     * the window itself is reused.
     */
    public void tryLoadList(View parent, AbsBook absBook, ArrayList<AbsChapter> chapters, int pageHeight)
    {
        mAbsBook = absBook;
        mChapters = chapters;
        mIsEBK_O = mAbsBook.getBookItem().mType == 10;
        // May be null if no chapter matches; getCurrPostion then falls back to row 0.
        AbsChapter chap = mAbsBook.mCoreContext.mParser.getChapterByPosition(mAbsBook.mCoreContext
                .getFrontPage().mReadPosition.getPosition(true));
        AdapterBookListChap adapter = new AdapterBookListChap(APP.getAppContext(), mChapters, chap);
        // Created only on the first load; later loads just swap in the new adapter.
        if (mPopWindowChapList == null)
        {
            mPopWindowChapList = new PopWindowChapList(PopWindowBase.getLayout(APP.getAppContext(),
                    6), adapter);
        }
        mPopWindowChapList.changerAdapter(adapter, mIsEBK_O);
        mPopWindowChapList.setSelection(getCurrPostion(chap, mChapters), pageHeight);
        // Skipping showWindow when already visible lets a reload refresh contents in place.
        if (!mPopWindowChapList.isShowing())
            mPopWindowChapList.showWindow(parent);

        // Listeners are reinstalled each load so they capture the latest pageHeight.
        setListener(pageHeight);
    }

    private void setListener(final int height)
    {
        mPopWindowChapList.setChangerAdapterListener(new PopWindowChapList.ChangerAdapterListener()
        {
            @Override
            public void onChangerAdapter(byte listType)
            {
                switch (listType)
                {
                    // The current chapter is recomputed on every switch, so returning to the
                    // chapter tab highlights wherever reading has moved since the window opened.
                    case 1:
                    {
                        AbsChapter chap = mAbsBook.mCoreContext.mParser
                                .getChapterByPosition(mAbsBook.mCoreContext.getFrontPage().mReadPosition
                                        .getPosition(true));
                        AdapterBookListChap adapter = new AdapterBookListChap(APP.getAppContext(), mChapters, chap);
                        mPopWindowChapList.changerAdapter(adapter, mIsEBK_O);
                        mPopWindowChapList.setSelection(getCurrPostion(chap, mChapters), height);
                    }
                        break;
                    // Bookmark and note lists always open scrolled to the first row.
                    case 2:
                    {
                        ArrayList<BookMark> marks = mAbsBook.getBookMarkList();
                        AdapterBookListMark adapter = new AdapterBookListMark(APP.getAppContext(), marks);
                        mPopWindowChapList.changerAdapter(adapter, mIsEBK_O);
                        mPopWindowChapList.setSelection(0, height);
                    }
                        break;
                    case 3:
                    {
                        ArrayList<BookHighLight> highs = mAbsBook.getBookHighLight();
                        AdapterBookListNote adapter = new AdapterBookListNote(APP.getAppContext(), highs);
                        mPopWindowChapList.changerAdapter(adapter, mIsEBK_O);
                        mPopWindowChapList.setSelection(0, height);
                    }
                        break;
                }
            }
        });

        mPopWindowChapList.setOnItemListener(new PopWindowChapList.OnItemListener()
        {
            @Override
            public void onItemLongClickListener(final AbsBookListAdapter adapter, byte listType, final int position)
            {
                // The listener gets the adapter's own list type, which openContextMenu later uses
                // to pick the menu.
                mCurrAbsBookListAdapter = adapter;
                mCurrListItemObject = adapter.getItem(position);
                if (mOpenContextMenuLisener != null)
                    mOpenContextMenuLisener.onOpenContextMenuLisener(adapter.getListType());
            }

            @Override
            public void onItemClickListener(final AbsBookListAdapter adapter, byte listType, final int position)
            {
                // Clearing here stops a later menu action from acting on an item chosen before
                // this click.
                mCurrListItemObject = null;
                mCurrAbsBookListAdapter = null;
                // Jump after the popup has been dismissed
                mHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Each type resolves a position differently: a chapter's mPositon is used
                        // as is, a bookmark's is converted by getPosition, and a highlight's is
                        // parsed from its positionS string.
                        switch (adapter.getListType())
                        {
                            case 1:
                            {
                                AbsChapter chap = (AbsChapter) adapter.getItem(position);
                                mAbsBook.onGoto(chap.mPositon);
                            }
                            break;
                            case 2:
                            {
                                BookMark bookMark = (BookMark) adapter.getItem(position);
                                mAbsBook.onGoto(mAbsBook.getPosition(bookMark.mPositon));
                            }
                            break;
                            case 3:
                            {
                                BookHighLight bookHighLight = (BookHighLight) adapter.getItem(position);
                                mAbsBook.onGoto(Positon.createFromString(bookHighLight.positionS));
                            }
                        }
                    }
                }, 300);
                mPopWindowChapList.dismiss();
            }
        });
    }

    /**
     * Only types 2 and 3 have menus; any other value, including the chapter list, does nothing.
     */
    public void openContextMenu(Activity activity, byte listType)
    {
        if (listType == 2)
        {
            openListMarkContextMenu(activity);
        } else if (listType == 3)
        {
            openListNoteContextMenu(activity);
        }
    }

    public void dismissDialog()
    {
        if(mPopWindowChapList!=null&&mPopWindowChapList.isShowing())
        {
            mPopWindowChapList.dismiss();
        }
    }

    /**
     * Does nothing before the first tryLoadList has created the window, so it must be called
     * afterwards.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener l)
    {
        if (mPopWindowChapList != null)
            mPopWindowChapList.setOnDismissListener(l);
    }

    public void setOpenContextMenuLisener(OpenContextMenuLisener openContextMenuLisener)
    {
        this.mOpenContextMenuLisener = openContextMenuLisener;
    }

    public boolean isShowing()
    {
        return mPopWindowChapList != null && mPopWindowChapList.isShowing();
    }

    /**
     * Menu id 1 deletes the long-clicked bookmark, and id 2 deletes all bookmarks.
     */
    private void openListMarkContextMenu(Activity activity)
    {
        final DialogContextMenu dialogContextMenu = new DialogContextMenu(activity);
        dialogContextMenu.show(R.array.read_mark_item, MenuID.MENU_CONTENT_READ_MARK);
        dialogContextMenu.setListener_CompoundChange(new Listener_CompoundChange()
        {
            @Override
            public void onCompoundChangeListener(View v, CharSequence text, int position, Object currObject)
            {
                // The menu closes before the action runs, so a follow-up dialog is not stacked on
                // it.
                if (dialogContextMenu != null && dialogContextMenu.isShowing())
                {
                    dialogContextMenu.dismiss();
                }
                // The listener's currObject carries the chosen menu id as an Integer.
                int menuId = (Integer) currObject;
                switch (menuId)
                {
                    case 1:
                        doDelete();
                        break;

                    case 2:
                        doDeleteAll(APP.getString((R.string.tanks_tip_all_delete_mark)));
                        break;
                }
            }
        });
    }

    /**
     * Same as the bookmark menu, plus id 3 to edit the highlight's remark.
     */
    private void openListNoteContextMenu(final Activity activity)
    {
        final DialogContextMenu dialogContextMenu = new DialogContextMenu(activity);
        dialogContextMenu.show(R.array.read_note_item, MenuID.MENU_CONTENT_READ_NOTE);
        dialogContextMenu.setListener_CompoundChange(new Listener_CompoundChange()
        {
            @Override
            public void onCompoundChangeListener(View v, CharSequence text, int position, Object currObject)
            {
                if (dialogContextMenu != null && dialogContextMenu.isShowing())
                {
                    dialogContextMenu.dismiss();
                }

                int menuId = (Integer) currObject;
                switch (menuId)
                {
                    case 1:
                        doDelete();
                        break;

                    case 2:
                        doDeleteAll( APP.getString((R.string.tanks_tip_all_delete_mark)));
                        break;

                    case 3:
                        updateNote(activity);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Assumes the long-clicked item is a BookHighLight. The dialog starts with its current remark,
     * and the confirm click writes the new text back, saves it and redraws the list.
     */
    private void updateNote(Activity activity)
    {
        final BookHighLight bookHighLight = (BookHighLight) mCurrListItemObject;
        final DialogNote dn = new DialogNote(activity, R.style.read_note_dialog, bookHighLight.remark);
        dn.show();
        dn.setOnclickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The keyboard is hidden before dismissing so it does not stay on screen over the
                // reader.
                dn.hideSoftInputFromWindow();
                dn.dismiss();
                bookHighLight.remark = dn.getInputNoteStr();
                DBAdapter.getInstance().updateHighLight(bookHighLight);
                if (mCurrAbsBookListAdapter != null)
                {
                    mCurrAbsBookListAdapter.notifyDataSetInvalidated();
                }
            }
        });
    }

    /**
     * Deletes the row by id, then removes the same object from the adapter and refreshes the
     * window. Needs a long click first, because mCurrAbsBookListAdapter is used without a null
     * check.
     */
    private void doDelete()
    {
        if (mCurrListItemObject instanceof BookMark)
        {
            final BookMark bookMark = (BookMark) mCurrListItemObject;
            DBAdapter.getInstance().deleteBookMark(bookMark.mID);
        } else if (mCurrListItemObject instanceof BookHighLight)
        {
            final BookHighLight bookHighLight = (BookHighLight) mCurrListItemObject;
            DBAdapter.getInstance().deleteHighLight(bookHighLight.id);
            // Only highlight deletions notify the handler, presumably so highlights drawn on the
            // page can be refreshed.
            mHandler.sendEmptyMessage(350);
        }
        mCurrAbsBookListAdapter.remove(mCurrListItemObject);
        mPopWindowChapList.notifyDataSetInvalidated(mIsEBK_O);
    }

    /**
     * The class of the remembered item decides which table is cleared. A bookmark clears all
     * bookmarks and a highlight clears all highlights, and then the adapter is emptied.
     */
    private void doDeleteAll(String title)
    {
        if (mCurrListItemObject instanceof BookMark)
        {
            DBAdapter.getInstance().deleteBookMarkAll();
        } else if (mCurrListItemObject instanceof BookHighLight)
        {
            DBAdapter.getInstance().deleteHighLightAll();
            mHandler.sendEmptyMessage(350);
        }
        mCurrAbsBookListAdapter.removeAll();
        mPopWindowChapList.notifyDataSetInvalidated(mIsEBK_O);

    }

    /**
     * Linear scan matching on mChapIndex. With chapter indexes 0, 1, 2, 5 and the current
     * chapter's index 5, it returns row 3. A null argument or no match returns 0.
     */
    private int getCurrPostion(AbsChapter currChap, ArrayList<AbsChapter> chapters)
    {
        if (currChap != null && chapters != null)
        {
            int count = chapters.size();
            for (int i = 0; i < count; i++)
            {
                AbsChapter chap = chapters.get(i);
                if (chap.mPositon.mChapIndex == currChap.mPositon.mChapIndex)
                    return i;
            }
        }
        return 0;
    }

    /**
     * Receives the long-clicked adapter's list type, which the host passes back to
     * openContextMenu.
     */
    public static interface OpenContextMenuLisener
    {
        public void onOpenContextMenuLisener(byte lisType);
    }
}
