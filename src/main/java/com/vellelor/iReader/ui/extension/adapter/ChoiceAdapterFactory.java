package com.vellelor.iReader.ui.extension.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.ListAdapter;

/** 对话框中的单选列表：arrayRes 的各项，一行一个 layoutRes（根为 TextView），第 checked 项勾上 */
public final class ChoiceAdapterFactory {
	public static ListAdapter create(final Context context, final int arrayRes, final int layoutRes, final int checked) {
		return new ArrayAdapter<CharSequence>(context, layoutRes, context.getResources().getTextArray(arrayRes)) {
			@Override
			public View getView(final int position, final View convertView, final ViewGroup parent) {
				final View row = super.getView(position, convertView, parent);
				if (row instanceof Checkable) {
					((Checkable) row).setChecked(position == checked);
				}
				return row;
			}
		};
	}
}
