package com.torbedor.iReader.online.ui.booklist.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.List;

import app.booklist.BookListAddPresenter;
import booklist2.BookListAdapter;
import router.PluginRouter;

/**
 * Picks books for a book list: the shelf's books (shelf mode, headed by a search row) or the
 * results of a search (edit mode). 完成 returns the picked books as JSON ("editBookList").
 */
public class BookListAddFragment extends BaseFragment<BookListAddPresenter> {
    private BookListAdapter mAdapter;
    private RecyclerView mList;
    private TextView mStatus;
    private TextView mCount;
    private boolean mLoadingMore;
    private boolean mNoMore;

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
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(getActivity());
        mCount = new TextView(getActivity());
        bar.addView(mCount, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView done = new TextView(getActivity());
        done.setText(R.string.book_list_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.finishWithResult(true);
            }
        });
        bar.addView(done);
        root.addView(bar);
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
            root.addView(search);
        }
        mStatus = new TextView(getActivity());
        mStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.refresh();
            }
        });
        root.addView(mStatus);
        mList = new RecyclerView(getActivity());
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new BookListAdapter(mPresenter);
        mList.setAdapter(mAdapter);
        mList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (!mLoadingMore && !mNoMore && dy > 0 && !view.canScrollVertically(1)) {
                    mPresenter.loadNextPage();
                }
            }
        });
        root.addView(mList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        updateSelectedCount();
        showContent();
        return root;
    }

    public void setItems(List<Object> items) {
        mNoMore = false;
        mAdapter.setItems(items);
        mAdapter.notifyDataSetChanged();
    }

    private void showStatus(int text) {
        mStatus.setText(text);
        mStatus.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        mStatus.setVisibility(View.GONE);
    }

    public void showLoading() {
        showStatus(R.string.book_list_loading);
    }

    public void showLoadError() {
        showStatus(R.string.book_list_load_error);
    }

    public void showEmpty() {
        showStatus(R.string.book_list_empty);
    }

    public void showMessage(String message) {
        PluginRely.showToast(message);
    }

    public void setLoadingMore(boolean loading) {
        mLoadingMore = loading;
    }

    public void showNoMore() {
        mNoMore = true;
    }

    public void showLoadMoreDone() {
        mNoMore = false;
    }

    public void showLoadMoreError() {
        showMessage(getString(R.string.book_list_load_error));
    }

    public void notifyItemChanged(int position) {
        if (position >= 0) {
            mAdapter.notifyItemChanged(position);
        }
    }

    public void updateSelectedCount() {
        mCount.setText(getString(R.string.book_list_selected, mPresenter.getSelectedCount()));
    }

    public void setResult(int resultCode, Intent data) {
        getActivity().setResult(resultCode, data);
    }
}
