package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import app.login.ui.LoadPluginPresenter;

/** Shown while a plugin loads: its progress, or the failure; a tap on a failure loads again. */
public class LoadPluginFragment extends BaseFragment<LoadPluginPresenter> {
    private TextView mStatus;

    public LoadPluginFragment() {
        setPresenter(new LoadPluginPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mStatus = new TextView(getActivity());
        mStatus.setGravity(Gravity.CENTER);
        mStatus.setText(R.string.loading);
        return mStatus;
    }

    public void showProgress(String progress) {
        mStatus.setText(progress);
        mStatus.setOnClickListener(null);
    }

    public void onLoadFailed(final String action) {
        mStatus.setText(R.string.tip_net_error);
        mStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStatus.setText(R.string.loading);
                mPresenter.requestPluginLoad(action);
            }
        });
    }
}
