/*
 * Adapts a list of bookmarks for a ListView, showing each one's summary, date and reading percent.
 * The list passed in is the same one that remove changes, so the caller shares it with the
 * adapter.
 */
package com.torbedor.iReader.read.HighLine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

public class AdapterBookListMark extends AbsBookListAdapter
{
	private ArrayList<BookMark> mItmesArrayList;
	
	public AdapterBookListMark( Context context, ArrayList<BookMark> listMark )
	{
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mCurrListType = LIST_MARK;
		mItmesArrayList = listMark;
	}
	
	public int getCount() 
	{
		return mItmesArrayList == null ? 0 : mItmesArrayList.size();
	}

	public Object getItem(int position) 
	{
		return (mItmesArrayList != null && mItmesArrayList.size() > position) ? mItmesArrayList.get(position) : null;
	}

    public void remove(Object object)
    {
        // Removes the first element equal to object from the shared list.
        mItmesArrayList.remove(object);    
    }
    
    public void removeAll()
    {
        // Drops only the reference, so getCount returns 0 while the caller's list keeps its items.
        mItmesArrayList = null;
    }
    
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		MarkHolder holder;
		if( convertView == null )
		{
			convertView = mInflater.inflate(R.layout.list_mark_item, null);
			TextView textView = (TextView)convertView.findViewById(R.id.item_content_id);
			TextView textDate = (TextView) convertView.findViewById( R.id.item_content_date_id );
			TextView textP = (TextView) convertView.findViewById( R.id.item_content_p_id );
			holder = new MarkHolder();
			holder.mSumTextView = textView;
			holder.mDateTextView = textDate;
			holder.mPTextView = textP;
		}
		else 
		{
			holder = (MarkHolder) convertView.getTag();
		}
		
		BookMark mark = (BookMark)getItem(position);
		if( mark != null )
		{
			// Util.mDate and Util.mDateFormatter are shared objects, so the time is set and
			// formatted in one step before anything else uses them.
			Util.mDate.setTime( mark.mDate );
			String strDate = Util.mDateFormatter.format(Util.mDate);
			holder.mSumTextView.setText(mark.mSummary);
			holder.mDateTextView.setText(strDate);
			// mPercent is a fraction: 0.4567 shows as 45.67%.
			holder.mPTextView.setText(String.format("%.2f%%", mark.mPercent*100.0f));
		}
		
		convertView.setTag(holder);
		return convertView;
	}
	
	class MarkHolder
	{
		TextView mSumTextView;
		TextView mDateTextView;
		TextView mPTextView;
	}
}
