package com.torbedor.iReader.online.ui.booklist.edit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;

import java.util.List;

import app.booklist.BookListAddPresenter;
import bean.Book;
import booklist2.BookListAdapter;
import booklist2.BookListEditPresenter;

/**
 * Writes a book list: its title, description and books (new ones picked on the add screen, and
 * those already in the list, with their recommendations). 发布 publishes it.
 */
public class BookListEditFragment extends BaseFragment<BookListEditPresenter> {
    /** The editor of the open recommendation dialog. */
    public ZyEditorView mEditorView;
    public LinearLayoutManager layoutManager;
    private BookListAdapter mAdapter;
    private TextView mTitle;
    private TextView mPublish;
    private TextView mStatus;
    private boolean mLoadingMore;
    private boolean mNoMore;

    public BookListEditFragment() {
        setPresenter(new BookListEditPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(getActivity());
        mTitle = new TextView(getActivity());
        bar.addView(mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mPublish = new TextView(getActivity());
        mPublish.setText(R.string.book_list_publish);
        mPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.publish();
            }
        });
        bar.addView(mPublish);
        root.addView(bar);
        mStatus = new TextView(getActivity());
        mStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.reload();
            }
        });
        root.addView(mStatus);
        RecyclerView list = new RecyclerView(getActivity());
        layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);
        mAdapter = new BookListAdapter(mPresenter);
        list.setAdapter(mAdapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (!mLoadingMore && !mNoMore && dy > 0 && !view.canScrollVertically(1)) {
                    mPresenter.loadMoreBooks();
                }
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        showContent();
        return root;
    }

    /** The add screen hands back the books picked there. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == BookListAddPresenter.REQUEST_CODE && data != null && data.hasExtra("editBookList")) {
            mPresenter.addBooks(JSON.parseArray(data.getStringExtra("editBookList"), Book.class));
        }
    }

    @Override
    public boolean onBackPress() {
        mPresenter.onExit();
        return false;
    }

    public void onTitleChanged() {
        mPublish.setEnabled(mPresenter.canPublish());
    }

    public void showTitle(String title) {
        mTitle.setText(title);
    }

    public void setItems(List<Object> items) {
        mNoMore = false;
        mAdapter.setItems(items);
        mAdapter.notifyDataSetChanged();
        onTitleChanged();
    }

    public void updateItem(int position) {
        if (position >= 0) {
            mAdapter.notifyItemChanged(position);
        }
    }

    public void removeItem(int position) {
        List<Object> items = mAdapter.getItems();
        if (items != null && position >= 0 && position < items.size()) {
            items.remove(position);
            mAdapter.notifyItemRemoved(position);
        }
        onTitleChanged();
    }

    public void setResult(int resultCode) {
        getActivity().setResult(resultCode);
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

    public void setLoadingMore(boolean loading) {
        mLoadingMore = loading;
    }

    public void onLoadMoreComplete() {
        mNoMore = false;
    }

    public void onLoadMoreEnd() {
        mNoMore = true;
    }

    public void onLoadMoreFailed() {
        PluginRely.showToast(getString(R.string.book_list_load_error));
    }
}
