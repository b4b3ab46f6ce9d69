/*
 * Click and long-click callbacks that report the BaseAdapter and the position; neither returns a
 * value.
 */
package com.torbedor.iReader.ui.extension.view.listener;

import android.widget.BaseAdapter;

public interface Listener_ListItemClick
{
	public void onItemClick(BaseAdapter adapter,int position);
	public void onItemLongClick(BaseAdapter adapter, int position);
	

}
