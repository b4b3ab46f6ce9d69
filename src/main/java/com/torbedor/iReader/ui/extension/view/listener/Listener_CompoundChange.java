package com.torbedor.iReader.ui.extension.view.listener;

import android.view.View;

/**
 * A choice in a button group was pressed: the view, its label, its index and its value.
 */
public interface Listener_CompoundChange {
	public void onCompoundChangeListener(View view, CharSequence text, int index, Object currObject);
}
