package com.torbedor.iReader.online.ui.booklist.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import app.http.HttpEvent;
import app.http.HttpListener;
import booklist.BookListApi;
import booklistmodel.BookListDetail;

/** A book list's title, description and books, loaded from the server. */
public class BookListDetailFragment extends BaseFragment {
    private static final String KEY_ID = "bookListId";
    private BookListDetail mDetail;
    private TextView mTitle;
    private TextView mDesc;
    private ArrayAdapter<String> mBooks;

    public static BookListDetailFragment newInstance(String bookListId) {
        BookListDetailFragment fragment = new BookListDetailFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ID, bookListId);
        fragment.setArguments(args);
        return fragment;
    }

    public BookListDetail getBookListDetail() {
        return mDetail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        mTitle = new TextView(getActivity());
        mDesc = new TextView(getActivity());
        ListView list = new ListView(getActivity());
        mBooks = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(mBooks);
        root.addView(mTitle);
        root.addView(mDesc);
        root.addView(list);
        new BookListApi().getBookListDetailFirst(getArguments().getString(KEY_ID), null, new HttpListener() {
            @Override
            public void onHttpEvent(int what, Object msg) {
                if (what != HttpEvent.EVENT_STRING || !(msg instanceof String)) {
                    return;
                }
                JSONObject json = JSON.parseObject((String) msg);
                if (json.getIntValue("code") != 0 || json.getJSONObject("body") == null) {
                    return;
                }
                final BookListDetail detail = json.getObject("body", BookListDetail.class);
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show(detail);
                    }
                });
            }
        });
        return root;
    }

    private void show(BookListDetail detail) {
        mDetail = detail;
        if (detail.header != null) {
            mTitle.setText(detail.header.title);
            mDesc.setText(detail.header.description);
        }
        mBooks.clear();
        if (detail.entries != null) {
            for (BookListDetail.BookEntry entry : detail.entries) {
                mBooks.add(entry.name + " - " + entry.author);
            }
        }
    }
}
