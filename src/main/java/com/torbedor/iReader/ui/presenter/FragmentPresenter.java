package com.torbedor.iReader.ui.presenter;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The logic half of a fragment screen. The fragment forwards its life cycle here; the presenter
 * reaches its screen through getView() and must check isViewAttached() after any delay.
 */
public class FragmentPresenter<V extends BaseFragment> {

    protected V mView;
    private boolean mViewAttached;
    private boolean mResumed;
    private boolean mDestroyed;

    public FragmentPresenter(V view) {
        mView = view;
    }

    public V getView() {
        return mView;
    }

    /**
     * True from the view's creation until its destruction, while the fragment is still added to
     * its activity (also for a presenter whose onViewCreated does not call this one's).
     */
    public boolean isViewAttached() {
        return mView != null && (mViewAttached || mView.getView() != null && !mDestroyed) && mView.getActivity() != null;
    }

    /**
     * Returns true when the message was handled here; the base presenter handles none.
     */
    public boolean handleMessage(Message msg) {
        return false;
    }

    public void onCreate(Bundle savedInstanceState) {
        mViewAttached = false;
        mDestroyed = false;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        mViewAttached = true;
    }

    /** The page's state is being saved; a presenter puts what it needs back into outState. */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onResume() {
        mResumed = true;
    }

    public void onPause() {
        mResumed = false;
    }

    /** The page was paused, after onPause. */
    public void onPauseView() {
    }

    public void onStop() {
        mResumed = false;
    }

    /**
     * True between onResume and onPause, while the screen is in front.
     */
    public boolean isResumed() {
        return mResumed && isViewAttached();
    }

    public void onDestroy() {
        mViewAttached = false;
        mDestroyed = true;
    }
}
