package com.torbedor.iReader.ui.extension.view.listener;

import android.view.View;

/**
 * An item of a menu grid was pressed; id is the item's view id (its MenuID).
 */
public interface Listener_GroupItemClick {
	public void onGroupItemClick(View view, int id);
}
