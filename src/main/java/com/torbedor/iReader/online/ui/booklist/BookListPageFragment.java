package com.torbedor.iReader.online.ui.booklist;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.List;

import booklist2.BookListAdapter;

/**
 * A book-list screen: a bar (a label and an action), the screen's own rows, a status line that
 * reloads when tapped and the presenter's items in a list that asks for more at its end.
 */
public abstract class BookListPageFragment<P extends FragmentPresenter> extends BaseFragment<P> {
    protected LinearLayout mRoot;
    protected TextView mLabel;
    protected TextView mAction;
    protected BookListAdapter mAdapter;
    private TextView mStatus;
    private boolean mLoadingMore;
    private boolean mNoMore;

    protected void buildBar(int actionText, View.OnClickListener action) {
        mRoot = new LinearLayout(getActivity());
        mRoot.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(getActivity());
        mLabel = new TextView(getActivity());
        bar.addView(mLabel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mAction = new TextView(getActivity());
        mAction.setText(actionText);
        mAction.setOnClickListener(action);
        bar.addView(mAction);
        mRoot.addView(bar);
    }

    protected View addList(LinearLayoutManager layout, BookListAdapter adapter, View.OnClickListener reload, final Runnable loadMore) {
        mStatus = new TextView(getActivity());
        mStatus.setOnClickListener(reload);
        mRoot.addView(mStatus);
        RecyclerView list = new RecyclerView(getActivity());
        list.setLayoutManager(layout);
        mAdapter = adapter;
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (!mLoadingMore && !mNoMore && dy > 0 && !view.canScrollVertically(1)) {
                    loadMore.run();
                }
            }
        });
        mRoot.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        showContent();
        return mRoot;
    }

    public void setItems(List<Object> items) {
        mNoMore = false;
        mAdapter.setItems(items);
        mAdapter.notifyDataSetChanged();
    }

    public void notifyItemChanged(int position) {
        if (position >= 0) {
            mAdapter.notifyItemChanged(position);
        }
    }

    protected void showStatus(int text) {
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

    /** Whether the list has no more pages to ask for. */
    protected void setNoMore(boolean noMore) {
        mNoMore = noMore;
    }

    public void showLoadMoreError() {
        PluginRely.showToast(getString(R.string.book_list_load_error));
    }
}
