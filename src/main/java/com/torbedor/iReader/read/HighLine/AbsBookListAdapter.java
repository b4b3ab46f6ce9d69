/*
 * Common base for the chapter, bookmark and note list adapters, holding the context, the inflater
 * and which LIST_ constant the adapter shows (-1 until a subclass sets it).
 */
package com.torbedor.iReader.read.HighLine;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

public abstract class AbsBookListAdapter extends BaseAdapter
{
	
	protected Context            mContext;
	protected LayoutInflater     mInflater;

	public static final byte LIST_CHAP=1;
	public static final byte LIST_MARK=2;
	public static final byte LIST_NOTE=3;
	
	protected byte  mCurrListType = -1;
	
	public abstract void remove( Object object );
	public abstract void removeAll();
	
	public long getItemId(int position) {
		// Item ids are positions, so they shift when items are removed.
		return position;
	}

	public void changerAdapter( byte type)
	{
		mCurrListType = type;
	}

	public byte getListType()
	{
		return mCurrListType;
	}
}
