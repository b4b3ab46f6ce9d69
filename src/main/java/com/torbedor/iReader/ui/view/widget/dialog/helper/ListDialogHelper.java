package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A choice of items in a dialog at the bottom: one row per item, in the map's order, reported with
 * the item's key as its id. A disabled row cannot be chosen; the chosen row stays marked.
 */
public class ListDialogHelper {
    private final List<Integer> ids = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private final Set<Integer> disabled = new HashSet<>();
    private ArrayAdapter<String> adapter;
    private ZYDialog dialog;
    private int selected = -1;

    public ListDialogHelper(Context context, Map<Integer, String> items) {
        for (Map.Entry<Integer, String> item : items.entrySet()) {
            ids.add(item.getKey());
            names.add(item.getValue());
        }
    }

    public void setUnEnbalePosition(int position) {
        disabled.add(position);
    }

    /** Marks the row at position as the chosen one. */
    public void updateView(int position) {
        selected = position;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** The dialog; a chosen row is reported to listener, then the dialog closes. */
    public ZYDialog buildDialogSys(Activity activity, final OnZYItemClickListener listener) {
        ListView list = new ListView(activity);
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names) {
            @Override
            public boolean isEnabled(int position) {
                return !disabled.contains(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                row.setAlpha(isEnabled(position) ? 1f : 0.4f);
                row.setSelected(position == selected);
                return row;
            }
        };
        list.setAdapter(adapter);
        dialog = ZYDialog.newDialog(activity).setRootView(list).setGravity(Gravity.BOTTOM)
                .setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT).create();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(dialog, parent, view, position, ids.get(position));
                }
                tryDimissAlertDialog();
            }
        });
        return dialog;
    }

    /** The rows in a system dialog; a chosen row is reported to listener (no ZYDialog: null). */
    public android.support.v7.app.AlertDialog buildDialogSys(Activity activity, final OnZYItemClickListener listener,
                                                             android.content.DialogInterface.OnCancelListener cancelListener) {
        final List<Integer> keys = new ArrayList<>(ids);
        return new android.support.v7.app.AlertDialog.Builder(activity)
                .setItems(names.toArray(new String[0]), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface d, int which) {
                        if (disabled.contains(which)) {
                            return;
                        }
                        listener.onItemClick(null, null, null, which, keys.get(which));
                    }
                }).setOnCancelListener(cancelListener).create();
    }

    public void tryDimissAlertDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
