package com.torbedor.iReader.online.ui.booklist.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.online.ui.booklist.BookListPageFragment;

import app.booklist.BookListAddPresenter;
import booklist2.BookListAdapter;
import router.PluginRouter;

/**
 * Picks books for a book list: the shelf's books (shelf mode, headed by a search row) or the
 * results of a search (edit mode). 完成 returns the picked books as JSON ("editBookList").
 */
public class BookListAddFragment extends BookListPageFragment<BookListAddPresenter> {

    public BookListAddFragment() {
        setPresenter(new BookListAddPresenter(this));
    }

    public static void launch(Activity activity, int mode, String bookListId, String editBookList) {
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putString("bookListId", bookListId);
        args.putString("editBookList", editBookList);
        PluginRouter.openUrl(activity, BookListAddFragment.class.getName(), args, BookListAddPresenter.REQUEST_CODE, true);
    }

    public static void start(Activity activity, int mode, String bookListId, String editBookList) {
        launch(activity, mode, bookListId, editBookList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        buildBar(R.string.book_list_done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.finishWithResult(true);
            }
        });
        if (mPresenter.isEditMode()) {
            final EditText search = new EditText(getActivity());
            search.setHint(R.string.book_list_search_hint);
            search.setSingleLine();
            search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    mPresenter.search(search.getText().toString().trim());
                    return true;
                }
            });
            mRoot.addView(search);
        }
        View root = addList(new LinearLayoutManager(getActivity()), new BookListAdapter(mPresenter), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.refresh();
            }
        }, new Runnable() {
            @Override
            public void run() {
                mPresenter.loadNextPage();
            }
        });
        updateSelectedCount();
        return root;
    }

    public void showEmpty() {
        showStatus(R.string.book_list_empty);
    }

    public void showMessage(String message) {
        PluginRely.showToast(message);
    }

    public void showNoMore() {
        setNoMore(true);
    }

    public void showLoadMoreDone() {
        setNoMore(false);
    }

    public void updateSelectedCount() {
        mLabel.setText(getString(R.string.book_list_selected, mPresenter.getSelectedCount()));
    }

    public void setResult(int resultCode, Intent data) {
        getActivity().setResult(resultCode, data);
    }
}
