package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torbedor.iReader.message.adapter.BaseMessageAdapter;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.MessagePresenter;

/**
 * A tab of the message centre: the list of one type of message (getTabType), which
 * MessagePresenter loads.
 */
public abstract class MessageBaseFragment extends BaseFragment<MessagePresenter> {

    protected View mContentView;

    public MessageBaseFragment() {
        setPresenter(new MessagePresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        list.setAdapter(getAdapter());
        mContentView = list;
        return list;
    }

    public abstract BaseMessageAdapter getAdapter();

    public abstract String getTabName();

    public abstract String getTitle();

    public abstract int getTabType();
}
