package com.torbedor.iReader.ui.view.newuserundertake;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.newuser.ui.NewUserPreferenceBaseView;
import app.newuser.ui.NewUserPreferencePresenter;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import model.Category;

/** The new user's preference pages in a fragment; the presenter loads them and closes it on failure. */
public class NewUserPreferenceFragment extends BaseFragment<NewUserPreferencePresenter> {
    private NewUserPreferenceBaseView mView;

    public NewUserPreferenceFragment() {
        setPresenter(new NewUserPreferencePresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = new NewUserPreferenceBaseView(getActivity(), this);
        mPresenter.loadData();
        return mView;
    }

    public void showPreferenceData(Category info) {
        mView.onDataLoaded(info);
    }
}
