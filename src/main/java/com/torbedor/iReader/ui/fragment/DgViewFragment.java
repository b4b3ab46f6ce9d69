package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.Map;

import pluginmodel.PluginInfo;

/** Plugin information: each plugin loaded in this process with its version. */
public class DgViewFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, PluginInfo> e : PluginManager.getLoadedDiffPlugin().entrySet()) {
            text.append(e.getKey()).append(' ').append(e.getValue().getVersion()).append('\n');
        }
        TextView view = new TextView(getActivity());
        view.setText(text);
        return view;
    }
}
