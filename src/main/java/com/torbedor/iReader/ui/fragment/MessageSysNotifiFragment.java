/*
 * Supplies the system-notification tab of the message screen by filling in the MessageBaseFragment
 * hooks. It builds a lazily created adapter over the presenter's message list, with the
 * list_item_common row layout, and returns the tab name "common", a localized title and tab type
 * 2.
 */
package com.torbedor.iReader.ui.fragment;

import com.android.internal.util.Predicate;
import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.message.adapter.BaseMessageAdapter;
import com.torbedor.iReader.message.adapter.SysNotifiMessageAdapter;
import com.torbedor.iReader.ui.presenter.MessagePresenter;

public class MessageSysNotifiFragment extends MessageBaseFragment
{
    /**
     * Stays null until getAdapter first runs, then keeps that one adapter for the fragment's
     * lifetime.
     */
    private BaseMessageAdapter adapter;

    public MessageSysNotifiFragment()
    {
        // Never runs; only keeps a reference to Predicate.
        if (Boolean.FALSE)
        {
            System.out.println(Predicate.class);
        }
    }

    @Override
    public BaseMessageAdapter getAdapter()
    {
        if (adapter == null)
        {
            // mPresenter must be set before the first call, because its messageList is handed to
            // the adapter as-is.
            adapter = new SysNotifiMessageAdapter(getActivity(), mPresenter.messageList, R.layout.list_item_common);
        }
        return adapter;
    }

    @Override
    public String getTabName()
    {
        return "common";
    }

    @Override
    public String getTitle()
    {
        return APP.getString(R.string.tab_sys_notifi);
    }

    // Message list type of this tab.
    @Override
    public int getTabType()
    {
        return 2;
    }
}
