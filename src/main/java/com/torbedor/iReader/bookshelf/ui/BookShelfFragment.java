package com.torbedor.iReader.bookshelf.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.bookshelf.item.RetainInfo;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import app.bookshelf.sync.BookshelfSyncManager;

/**
 * 书架页
 */
public class BookShelfFragment extends BaseFragment {

    /** 书架的显示模式：普通、编辑、编辑中拖动 */
    public enum ShelfMode {
        Normal, Edit_Normal, Eidt_Drag
    }

    /** 退出时的挽留信息，由书架数据带下来，没有时为 null */
    public RetainInfo retainInfo;

    /** The shelf page's root; the shelf grid is laid into it. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(getActivity());
    }

    public RetainInfo getRetainInfo() {
        return retainInfo;
    }

    /**
     * 书架数据变化后重新加载
     */
    public void refreshShelf() {
        BookshelfSyncManager.getInstance().markNeedReload();
        BookshelfSyncManager.getInstance().reloadIfNeeded();
    }
}
