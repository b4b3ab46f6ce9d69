package com.torbedor.iReader.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import app.core.EnvConfig;

/** Environment settings: picks the server environment (EnvConfig.EnvType) the next start uses. */
public class DgConfigFragment extends BaseFragment {
    private static final String[] NAMES = {"gray", "configure", "online", "sandbox"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        final int stored = APP.getAppContext().getSharedPreferences(EnvConfig.PREF_NAME, APP.getPreferenceMode())
                .getInt(EnvConfig.KEY_URL_TYPE, EnvConfig.urlType);
        for (int i = 0; i < NAMES.length; i++) {
            final int type = i + EnvConfig.EnvType.GRAY;
            TextView item = new TextView(getActivity());
            item.setText(NAMES[i]);
            item.setPadding(32, 32, 32, 32);
            item.setBackgroundColor(type == stored ? Color.LTGRAY : Color.TRANSPARENT);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    APP.getAppContext().getSharedPreferences(EnvConfig.PREF_NAME, APP.getPreferenceMode()).edit()
                            .putInt(EnvConfig.KEY_URL_TYPE, type).apply();
                    for (int j = 0; j < list.getChildCount(); j++) {
                        View child = list.getChildAt(j);
                        child.setBackgroundColor(child == v ? Color.LTGRAY : Color.TRANSPARENT);
                    }
                }
            });
            list.addView(item);
        }
        return list;
    }
}
