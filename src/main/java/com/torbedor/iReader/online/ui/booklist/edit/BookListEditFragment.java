package com.torbedor.iReader.online.ui.booklist.edit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.online.ui.booklist.BookListPageFragment;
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
public class BookListEditFragment extends BookListPageFragment<BookListEditPresenter> {
    /** The editor of the open recommendation dialog. */
    public ZyEditorView mEditorView;
    public LinearLayoutManager layoutManager;

    public BookListEditFragment() {
        setPresenter(new BookListEditPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        buildBar(R.string.book_list_publish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.publish();
            }
        });
        layoutManager = new LinearLayoutManager(getActivity());
        return addList(layoutManager, new BookListAdapter(mPresenter), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.reload();
            }
        }, new Runnable() {
            @Override
            public void run() {
                mPresenter.loadMoreBooks();
            }
        });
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
        mAction.setEnabled(mPresenter.canPublish());
    }

    public void showTitle(String title) {
        mLabel.setText(title);
    }

    @Override
    public void setItems(List<Object> items) {
        super.setItems(items);
        onTitleChanged();
    }

    public void updateItem(int position) {
        notifyItemChanged(position);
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

    public void onLoadMoreComplete() {
        setNoMore(false);
    }

    public void onLoadMoreEnd() {
        setNoMore(true);
    }

    public void onLoadMoreFailed() {
        showLoadMoreError();
    }
}
