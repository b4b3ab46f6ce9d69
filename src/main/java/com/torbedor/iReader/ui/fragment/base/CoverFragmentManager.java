package com.torbedor.iReader.ui.fragment.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentHostCallback;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

import container.RootViewProvider;

/**
 * Stacks the pages of one activity over each other in its root layout. The pages are never added
 * through a FragmentManager: their host and view are set here and their life cycle is run by hand,
 * so only the top page is started and resumed; the activity forwards its own life cycle here.
 */
public class CoverFragmentManager {

    private final Activity mActivity;
    private final ArrayList<BaseFragment> mFragments = new ArrayList<>();
    private final ArrayList<ViewGroup> mContainers = new ArrayList<>();
    private boolean mStarted;
    private boolean mResumed;

    public CoverFragmentManager(Activity activity) {
        mActivity = activity;
    }

    public BaseFragment getTopFragment() {
        return mFragments.isEmpty() ? null : mFragments.get(mFragments.size() - 1);
    }

    /**
     * Dark status-bar icons (light mode) or light ones, while this page is the top page.
     */
    public void setStatusLightMode(BaseFragment fragment, boolean light) {
        if (fragment != getTopFragment() || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return;
        }
        View decor = mActivity.getWindow().getDecorView();
        int vis = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(light ? vis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : vis & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** The page at index from the bottom of the stack, or null. */
    public BaseFragment getFragmentByIndex(int index) {
        return index >= 0 && index < mFragments.size() ? mFragments.get(index) : null;
    }

    public int getFragmentCount() {
        return mFragments.size();
    }

    /**
     * Opens a page over the current top page, in the activity's root layout.
     */
    public void startFragment(BaseFragment fragment) {
        startFragment(fragment, getDefaultContainer(), false);
    }

    /**
     * Opens a page as startFragment(fragment) does, which keeps requestCode as its getRequestCode().
     */
    public void startFragmentForResult(BaseFragment fragment, int requestCode) {
        fragment.setRequestCode(requestCode);
        startFragment(fragment);
    }

    /**
     * Opens the first page of a screen in the screen's own container.
     */
    public void startFragment(BaseFragment fragment, ViewGroup container) {
        startFragment(fragment, container, true);
    }

    /**
     * Opens a page in the given container. A root page (isRoot) becomes the bottom of the stack
     * and may return the container itself as its view; any pages left over are closed.
     */
    public void startFragment(BaseFragment fragment, ViewGroup container, boolean isRoot) {
        if (fragment == null || container == null || mFragments.contains(fragment)) {
            return;
        }
        if (isRoot) {
            while (!mFragments.isEmpty()) {
                removeFragment(0);
            }
        }
        BaseFragment below = getTopFragment();
        if (below != null && mStarted) {
            if (mResumed) {
                below.onPause();
            }
            below.onStop();
        }
        fragment.setCoverFragmentManager(this);
        Util.setField(fragment, "mHost", new FragmentHostCallback(mActivity, new Handler(Looper.getMainLooper()), 0) {
            @Override
            public Object onGetHost() {
                return mActivity;
            }

            @Override
            public void onStartActivityFromFragment(android.support.v4.app.Fragment f, Intent intent, int requestCode, Bundle options) {
                mActivity.startActivityForResult(intent, requestCode, options);
            }
        });
        Bundle args = fragment.getArguments();
        fragment.onAttach(mActivity);
        fragment.onCreate(null);
        View view = fragment.onCreateView(fragment.getLayoutInflater(), container, args);
        if (view != null && view.getParent() == null) {
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            container.addView(view);
        }
        Util.setField(fragment, "mView", view);
        if (view != null) {
            fragment.onViewCreated(view, null);
        }
        fragment.onActivityCreated(null);
        mFragments.add(fragment);
        mContainers.add(container);
        if (mStarted) {
            fragment.onStart();
            if (mResumed) {
                fragment.onResume();
            }
        }
    }

    /**
     * Closes the page as finishFragment(fragment) does; pages change without a transition here,
     * so animate changes nothing.
     */
    public void finishFragment(BaseFragment fragment, boolean animate) {
        finishFragment(fragment);
    }

    /**
     * Closes the page; when it was on top, the page below is shown again.
     */
    public void finishFragmentWithAnimation(BaseFragment fragment) {
        finishFragment(fragment, true);
    }

    public void finishFragment(BaseFragment fragment) {
        int index = mFragments.indexOf(fragment);
        if (index < 0) {
            return;
        }
        boolean wasTop = index == mFragments.size() - 1;
        removeFragment(index);
        BaseFragment top = getTopFragment();
        if (wasTop && top != null) {
            if (top.getView() != null) {
                top.getView().setVisibility(View.VISIBLE);
            }
            if (mStarted) {
                top.onStart();
                if (mResumed) {
                    top.onResume();
                }
            }
        }
    }

    /**
     * Puts newFragment in the stack place of oldFragment, in the same container.
     */
    public void replaceFragment(BaseFragment oldFragment, BaseFragment newFragment) {
        int index = mFragments.indexOf(oldFragment);
        if (index < 0) {
            return;
        }
        ViewGroup container = mContainers.get(index);
        boolean wasTop = index == mFragments.size() - 1;
        removeFragment(index);
        boolean started = mStarted;
        if (!wasTop) {
            mStarted = false;
        }
        startFragment(newFragment, container, false);
        mStarted = started;
        if (!wasTop && mFragments.remove(newFragment)) {
            mContainers.remove(mContainers.size() - 1);
            mFragments.add(index, newFragment);
            mContainers.add(index, container);
            for (int i = index + 1; i < mFragments.size(); i++) {
                View above = mFragments.get(i).getView();
                if (above != null && above != mContainers.get(i) && above.getParent() == container) {
                    above.bringToFront();
                }
            }
        }
    }

    /**
     * Closes every page above the bottom one.
     */
    public void clearTop() {
        while (mFragments.size() > 1) {
            finishFragment(getTopFragment());
        }
    }

    /**
     * Offers Back to the top page; if it does not take it and another page is below, the top page
     * is closed. Returns true when the key was used.
     */
    public boolean onBackPress() {
        BaseFragment top = getTopFragment();
        if (top == null) {
            return false;
        }
        if (top.onBackPress()) {
            return true;
        }
        if (mFragments.size() > 1) {
            finishFragment(top);
            return true;
        }
        return false;
    }

    public void onStart() {
        mStarted = true;
        BaseFragment top = getTopFragment();
        if (top != null) {
            top.onStart();
        }
    }

    public void onResume() {
        mResumed = true;
        BaseFragment top = getTopFragment();
        if (top != null) {
            top.onResume();
        }
    }

    public void onPause() {
        mResumed = false;
        BaseFragment top = getTopFragment();
        if (top != null) {
            top.onPause();
        }
    }

    public void onStop() {
        mStarted = false;
        BaseFragment top = getTopFragment();
        if (top != null) {
            top.onStop();
        }
    }

    public void onDestroy() {
        while (!mFragments.isEmpty()) {
            removeFragment(mFragments.size() - 1);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseFragment top = getTopFragment();
        if (top != null) {
            top.onActivityResult(requestCode, resultCode, data);
        }
    }

    private ViewGroup getDefaultContainer() {
        if (mActivity instanceof RootViewProvider && ((RootViewProvider) mActivity).getRootLayout() != null) {
            return ((RootViewProvider) mActivity).getRootLayout();
        }
        return (ViewGroup) mActivity.findViewById(android.R.id.content);
    }

    private void removeFragment(int index) {
        BaseFragment fragment = mFragments.remove(index);
        ViewGroup container = mContainers.remove(index);
        boolean wasTop = index == mFragments.size();
        if (wasTop && mStarted) {
            if (mResumed) {
                fragment.onPause();
            }
            fragment.onStop();
        }
        fragment.onDestroyView();
        fragment.onDestroy();
        fragment.onDetach();
        View view = fragment.getView();
        if (view != null && view != container && view.getParent() == container) {
            container.removeView(view);
        }
    }
}
