package com.torbedor.iReader.ui.fragment.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.torbedor.iReader.app.HandlerMessageHelper;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.view.FloatViewGroup;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.ArrayList;

/**
 * A screen page. Pages are not added through a FragmentManager: a CoverFragmentManager (or a
 * parent page such as the main tab) runs their life cycle by hand and stacks them over one
 * another. The page forwards its life cycle to its presenter.
 */
public class BaseFragment<P extends FragmentPresenter> extends Fragment {
    private int mRequestCode = -1;

    protected P mPresenter;
    private CoverFragmentManager mCoverFragmentManager;
    private BaseFragment mParentCallback;
    private Handler mHandler;
    private boolean mShowing;
    private final ArrayList<View> mThemeViews = new ArrayList<>();

    public void setPresenter(P presenter) {
        mPresenter = presenter;
    }

    public void setCoverFragmentManager(CoverFragmentManager manager) {
        mCoverFragmentManager = manager;
    }

    public CoverFragmentManager getCoverFragmentManager() {
        return mCoverFragmentManager;
    }

    /**
     * The page that holds this one as a child; replaceFragment calls go to it.
     */
    public void setParentCallbak(BaseFragment parent) {
        mParentCallback = parent;
    }

    /**
     * Puts newFragment in the place of oldFragment: a parent page swaps its child, the manager
     * swaps a page of its stack.
     */
    public void replaceFragment(BaseFragment oldFragment, BaseFragment newFragment) {
        if (mParentCallback != null) {
            mParentCallback.replaceFragment(oldFragment, newFragment);
        } else if (mCoverFragmentManager != null) {
            mCoverFragmentManager.replaceFragment(oldFragment, newFragment);
        }
    }

    /**
     * A handler on the main thread whose messages reach handleMessage of this page.
     */
    public Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (getActivity() == null) {
                        return BaseFragment.this.handleMessage(msg);
                    }
                    if (mHandlerHelper == null || mHandlerHelper.getActivity() != getActivity()) {
                        mHandlerHelper = new HandlerMessageHelper<>(getActivity(), mSelfCallback, BaseFragment.this);
                    }
                    // A screen whose handler is this page's (ActivityBookShelf) gets what the page leaves.
                    return mHandlerHelper.handleMessage(msg) || getActivity() instanceof ActivityBase
                            && ((ActivityBase) getActivity()).getHandler() == mHandler && ((ActivityBase) getActivity()).handleMessage(msg);
                }
            });
        }
        return mHandler;
    }

    /** Messages the page leaves (the notification tip, the floating view...) go on to it. */
    private HandlerMessageHelper<BaseFragment> mHandlerHelper;
    private final Handler.Callback mSelfCallback = this::handleMessage;
    /** The page's floating view, when it has one. */
    public FloatViewGroup mFloatView;

    /** Tells this page apart from other pages of its class. */
    public String getFragmentKey() {
        return getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this));
    }

    /** The address the page was opened with, or its class name. */
    public String getKeyName() {
        String url = getArguments() == null ? null : getArguments().getString("url");
        return url != null ? url : getClass().getSimpleName();
    }

    /**
     * Returns true when the message was handled here; the base page handles none.
     */
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Returns true when the page consumed the Back key. A base page does not; its manager then
     * closes it when another page lies below.
     */
    public boolean onBackPress() {
        return false;
    }

    public boolean onMenuOpened() {
        return false;
    }

    /**
     * Key and touch events the host activity passes to its page first; true when the page
     * consumed them. A base page consumes none.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * The result of a page started for a result; the manager calls it on the page below.
     */
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The day/night mode or the skin changed; the page redraws its themed views.
     */
    public void onThemeChanged(boolean isNight) {
        View view = getView();
        if (view != null) {
            view.invalidate();
        }
        for (View themeView : mThemeViews) {
            themeView.invalidate();
        }
        for (com.torbedor.iReader.theme.listener.OnThemeChangedListener listener : mThemeListeners) {
            listener.onThemeChanged(isNight);
        }
    }

    private final ArrayList<com.torbedor.iReader.theme.listener.OnThemeChangedListener> mThemeListeners = new ArrayList<>();

    /** Registers a view that redraws itself when the theme changes. */
    public void addThemeView(com.torbedor.iReader.theme.listener.OnThemeChangedListener listener) {
        if (listener != null && !mThemeListeners.contains(listener)) {
            mThemeListeners.add(listener);
        }
    }

    /** The toolbar's navigation button was tapped; the base page closes. */
    public void onNavigationClick(View v) {
        finish();
    }

    /**
     * Registers a view drawn with theme colours, redrawn when the theme changes.
     */
    public void addThemeView(View view) {
        if (view != null && !mThemeViews.contains(view)) {
            mThemeViews.add(view);
        }
    }

    /**
     * True when the page is going away: it has no activity, or its activity is finishing.
     */
    public boolean isFinishing() {
        return getActivity() == null || getActivity().isFinishing() || isRemoving();
    }

    /**
     * True while the page is started and on top of its manager's stack.
     */
    public boolean isShowing() {
        return mShowing;
    }

    public boolean isTopFragment() {
        return mCoverFragmentManager != null && mCoverFragmentManager.getTopFragment() == this;
    }

    /**
     * Whether a swipe from the left edge may close this page.
     */
    public boolean enableGesture() {
        return mCoverFragmentManager != null && mCoverFragmentManager.getTopFragment() == this
                && mCoverFragmentManager.getFragmentCount() > 1;
    }

    /**
     * Whether the page may be dropped and rebuilt later to save memory.
     */
    public boolean canRecyle() {
        return true;
    }

    public boolean isUseToolbar() {
        return true;
    }

    public boolean hasWebView() {
        return false;
    }

    /**
     * Whether the page is drawn under a see-through status bar, so positions taken in it already
     * count the status bar height.
     */
    public boolean getIsImmersive() {
        return getActivity() instanceof ActivityBase && ((ActivityBase) getActivity()).isTransparentStatusBarAble();
    }

    /** The page is drawn under a see-through status bar (its title bar pads itself). */
    public boolean isTranslucentStatus() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mPresenter != null) {
            mPresenter.onActivityCreated(savedInstanceState);
        }
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public void setRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }

    /** As finish(): pages change without a transition. */
    public void finishWithoutAnimation() {
        finish();
    }

    /** Closes the page; a screen left without pages (also when its page closes while it opens) closes too. */
    public void finish() {
        if (mCoverFragmentManager != null) {
            mCoverFragmentManager.finishFragment(this);
            if (mCoverFragmentManager.getTopFragment() == null && getActivity() != null) {
                getActivity().finish();
            }
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPresenter != null) {
            mPresenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPresenter != null) {
            mPresenter.onCreate(savedInstanceState);
        }
    }

    /** The page's list dialog, while one is shown. */
    protected com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper mListDialogHelper;

    /** The page's toolbar, when its layout has one. */
    protected android.support.v7.widget.Toolbar mToolbar;

    /** A page fills its toolbar (title, menu) here; the base page keeps it as laid out. */
    public void assembleToolbar() {
    }

    /** Returns true when the toolbar's menu item was handled here; the base page handles none. */
    public boolean onToolMenuItemClick(android.view.MenuItem item) {
        return false;
    }

    private static android.support.v7.widget.Toolbar findToolbar(View view) {
        if (view instanceof android.support.v7.widget.Toolbar) {
            return (android.support.v7.widget.Toolbar) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.support.v7.widget.Toolbar found = findToolbar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mToolbar = findToolbar(view);
        if (mPresenter != null) {
            mPresenter.onViewCreated(view, savedInstanceState);
        }
        if (mToolbar != null) {
            mToolbar.setOnMenuItemClickListener(new android.support.v7.widget.Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(android.view.MenuItem item) {
                    return onToolMenuItemClick(item);
                }
            });
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNavigationClick(v);
                }
            });
            assembleToolbar();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mShowing = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mShowing = true;
        if (mPresenter != null) {
            mPresenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPresenter != null) {
            mPresenter.onPause();
            mPresenter.onPauseView();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mShowing = false;
        if (mPresenter != null) {
            mPresenter.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mShowing = false;
        mThemeViews.clear();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }
}
