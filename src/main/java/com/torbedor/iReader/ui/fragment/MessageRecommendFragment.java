/*
 * Supplies the recommend tab of the message screen by filling in the hooks of MessageBaseFragment:
 * an adapter, a tab name, a title and a tab type. The adapter is built once and reads the
 * presenter's shared message list with the list_item_activity row layout. The only change to the
 * view is giving the base content view a transparent background.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.internal.util.Predicate;
import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.message.adapter.BaseMessageAdapter;
import com.torbedor.iReader.message.adapter.RecommendMessageAdapter;
import com.torbedor.iReader.ui.presenter.MessagePresenter;

public class MessageRecommendFragment extends MessageBaseFragment
{

    public MessageRecommendFragment()
    {
        // Never runs; only keeps a reference to Predicate.
        if (Boolean.FALSE)
        {
            System.out.println(Predicate.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // This has to come after the super call, because the base class builds the view that
        // mContentView refers to.
        mContentView.setBackgroundResource(R.color.transparent);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    private BaseMessageAdapter adapter;

    @Override
    public BaseMessageAdapter getAdapter()
    {
        // The adapter is built on the first call and the same instance is returned after that.
        // mPresenter must already be set by then, since its messageList is passed in directly
        // rather than copied here.
        if (adapter == null)
        {
            adapter = new RecommendMessageAdapter(getActivity(), mPresenter.messageList, R.layout.list_item_activity);
        }
        return adapter;
    }

    @Override
    public String getTabName()
    {
        // This key identifies the tab; the shown title comes from getTitle.
        return "recommend";
    }

    @Override
    public String getTitle()
    {
        return APP.getString(R.string.tab_recommend);
    }

    // Message list type of this tab.
    @Override
    public int getTabType()
    {
        return 3;
    }
}
