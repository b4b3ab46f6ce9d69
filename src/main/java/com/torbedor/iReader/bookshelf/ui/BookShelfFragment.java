package com.torbedor.iReader.bookshelf.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.torbedor.iReader.bookshelf.item.RetainInfo;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import app.bookshelf.BookShelfManager;
import app.bookshelf.BookshelfAdapter;
import app.bookshelf.sync.BookshelfSyncManager;
import shelfui.ChangeListener;
import shelfui.DropListener;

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
    public ViewGridBookShelf shelfView;
    /** 拖动结束后补发被压下的松手 */
    public DropListener dragDropListener;
    /** 盖在书架上的层（引导等）显示着时，书架不接受触摸 */
    public View shelfCover;

    /** The shelf page's root: the shelf grid, filled from the shelf data. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        shelfView = new ViewGridBookShelf(getActivity());
        shelfView.setNumColumns(3);
        shelfView.shelfFragment = this;
        shelfView.setAdapter(new BookshelfAdapter(getActivity()));
        shelfView.setChangeListener(new ChangeListener() {
            @Override
            public void onChanged() {
                refreshShelf();
            }
        });
        root.addView(shelfView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshShelf();
        return root;
    }

    /** 书架的条目重新取数据 */
    public void notifyShelfChanged() {
        if (shelfView != null && shelfView.getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) shelfView.getAdapter()).notifyDataSetChanged();
        }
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
        notifyShelfChanged();
    }

    /** 切换显示模式；view 是引起切换的条目（可为 null），它重新显示出来 */
    public void changeMode(ShelfMode mode, BookImageView view, Runnable done) {
        BookShelfManager.getInstance().setDisplayMode(mode);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        notifyShelfChanged();
        if (done != null) {
            done.run();
        }
    }

    public void setDragDropListener(DropListener listener) {
        dragDropListener = listener;
    }

    public boolean isShelfCoverShown() {
        return shelfCover != null && shelfCover.isShown();
    }

    /** 拖到底部时能否自动向下滚：书架还能往下滚才行 */
    public boolean canAutoScroll() {
        return shelfView != null && shelfView.canScrollVertically(1);
    }
}
