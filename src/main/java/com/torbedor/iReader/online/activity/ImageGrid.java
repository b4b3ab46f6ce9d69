/*
 * A grid of ImageViews shown through a ListAdapter over imgItems. Each addItem call appends the
 * view together with its two drawable resource ids, stored as decimal strings in enpressId and
 * pressId at the same index. removeItem drops all three entries together to keep the indexes
 * aligned, and the setState methods look up an id by position and swap the view's image.
 */
package com.torbedor.iReader.online.activity;

import android.content.Context;
import android.widget.GridView;
import android.widget.ImageView;

import com.torbedor.iReader.online.ctrllor.ListAdapter;

import java.util.ArrayList;
import java.util.Vector;

public class ImageGrid extends GridView {

	public Vector pressId = new Vector();
	public Vector enpressId = new Vector();
	private ArrayList imgItems = new ArrayList();
	private ListAdapter adapter = new ListAdapter(imgItems);

	public ImageGrid(Context context) {
		super(context);
		setAdapter(adapter);
	}

	public ImageView addItem(int enpress, int press) {
		enpressId.addElement("" + enpress);
		pressId.addElement("" + press);
		ImageView v = new ImageView(getContext());
		imgItems.add(v);
		adapter.notifyDataSetInvalidated();
		return v;
	}

	/**
	 * The view is removed together with its entries in both id vectors.
	 */
	public void removeItem(ImageView iv) {
		int idx = imgItems.indexOf(iv);
		if (idx >= 0) {
			imgItems.remove(idx);
			enpressId.removeElementAt(idx);
			pressId.removeElementAt(idx);
		}
		adapter.notifyDataSetInvalidated();
	}

	/**
	 * pos must be a valid index into enpressId; the stored string is parsed back to a resource id,
	 * and the view is made focusable.
	 */
	public void setEnPressState(ImageView iv, int pos) {
		iv.setImageResource(Integer.parseInt((String) enpressId.elementAt(pos)));
		iv.setFocusable(true);
	}

	/**
	 * Shows the press image from pressId at pos and turns focusability off.
	 */
	public void setPressState(ImageView iv, int pos) {
		iv.setImageResource(Integer.parseInt((String) pressId.elementAt(pos)));
		iv.setFocusable(false);
	}
}
