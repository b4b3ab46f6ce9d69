package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import app.login.ui.DiscoverPresenter;
import discover.DiscoverData;
import discover.DiscoverItem;

/** The discover list: one row per item, a dot after the name while its red point shows. */
public class DiscoverFragment extends BaseFragment<DiscoverPresenter> {
    private ListView mList;
    private ArrayAdapter<DiscoverItem> mAdapter;

    public DiscoverFragment() {
        setPresenter(new DiscoverPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new ListView(getActivity());
        mAdapter = new ArrayAdapter<DiscoverItem>(getActivity(), android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                DiscoverItem item = getItem(position);
                boolean dot = mPresenter.shouldShowRedPoint(mPresenter.getRedPointKey(item), item.redPoint);
                row.setText(dot ? item.name + " \u25CF" : item.name);
                return row;
            }
        };
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPresenter.handleItemClick(mAdapter.getItem(position));
                mAdapter.notifyDataSetChanged();
            }
        });
        return mList;
    }

    public void bindData(DiscoverData data) {
        mAdapter.clear();
        mAdapter.addAll(data.items);
    }

    public void scrollToTop() {
        mList.setSelection(0);
    }
}
