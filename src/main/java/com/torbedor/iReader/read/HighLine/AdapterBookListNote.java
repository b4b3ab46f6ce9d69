/*
 * Adapts a list of highlights for a ListView, showing each highlight's summary and remark under a
 * fixed label. remove and removeAll act on the list reference handed in by the caller.
 */
package com.torbedor.iReader.read.HighLine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.read.Book.BookHighLight;

import java.util.ArrayList;

public class AdapterBookListNote extends AbsBookListAdapter
{
	private ArrayList<BookHighLight> mItems;
	public AdapterBookListNote( Context context, ArrayList<BookHighLight> listHighLight )
	{
		mCurrListType = LIST_NOTE;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mItems = listHighLight;
	}
	
	public int getCount() 
	{
		return mItems == null ? 0 : mItems.size();
	}

	public Object getItem(int position) 
	{
		return (mItems != null && mItems.size() > position) ? mItems.get(position) : null;
	}

    public void remove(Object object)
    {
        mItems.remove(object);    
    }
    
    public void removeAll()
    {
        // Only the reference is cleared; getCount then reports 0 and the caller's list is
        // untouched.
        mItems = null;
    }
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		BookHighLightHolder holder;
		if( convertView == null )
		{
			convertView = mInflater.inflate(R.layout.list_high_lighter_item, null);
			TextView textView = (TextView)convertView.findViewById(R.id.item_content_id);
			TextView text = (TextView) convertView.findViewById( R.id.read_note );
			TextView showNote = (TextView)convertView.findViewById( R.id.item_content_p_id );
			// The label never changes, so it is set once when the row is inflated and recycled
			// rows keep it.
			showNote.setText(""+convertView.getResources().getString(R.string.read_bz)+" :");
			holder = new BookHighLightHolder();
			holder.mSumTextView = textView;
			holder.mNoteTextView = text;
		}
		else 
		{
			holder = (BookHighLightHolder) convertView.getTag();
		}
		
		BookHighLight light = (BookHighLight)getItem(position);
		// A null item leaves the recycled row's previous text in place.
		if( light != null )
		{
			holder.mSumTextView.setText(light.summary);
			holder.mNoteTextView.setText(light.remark);
		}
		convertView.setTag(holder);
		return convertView;
	}
	
	class BookHighLightHolder
	{
		TextView mSumTextView;
		TextView mNoteTextView;
	}
}
