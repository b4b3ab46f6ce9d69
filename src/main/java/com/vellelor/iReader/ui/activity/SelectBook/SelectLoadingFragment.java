package com.vellelor.iReader.ui.activity.SelectBook;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/** Shown while the books of the chosen categories load; the activity stops it before committing. */
public class SelectLoadingFragment extends BaseFragment {
    private ProgressBar mProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        mProgress = new ProgressBar(inflater.getContext());
        root.addView(mProgress, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        return root;
    }

    public void stopLoading() {
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
    }
}
