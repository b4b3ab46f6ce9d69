/*
 * Adapts a list of chapters for a ListView, showing each name indented by its level and marking
 * the chapter whose index matches the one given at construction. Views are recycled through a
 * ChapterHolder kept in the view's tag.
 */
package com.torbedor.iReader.read.HighLine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Core.Class.AbsChapter;

import java.util.ArrayList;

public class AdapterBookListChap extends AbsBookListAdapter
{
	private ArrayList<AbsChapter> mItems;
	private AbsChapter mCurrAbsChapter;
	
	public AdapterBookListChap( Context context, ArrayList<AbsChapter> listChap, AbsChapter absChapter )
	{
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mCurrAbsChapter = absChapter;
		mCurrListType = LIST_CHAP;
		mItems = listChap;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ChapterHolder holder;
		// A new row gets its holder here; the tag is set at the end of getView, so a recycled row
		// always carries it.
		if( convertView == null )
		{
			convertView = mInflater.inflate(R.layout.list_chap_item, null);
			TextView textView = (TextView) convertView.findViewById(R.id.item_content_id);
			ImageView imageView = (ImageView) convertView.findViewById( R.id.point_one );
			holder = new ChapterHolder();
			holder.mTextView = textView;
			holder.mImageView = imageView;
		}
		else 
		{
			holder = (ChapterHolder) convertView.getTag();
		}
		
		AbsChapter chap = (AbsChapter)getItem(position);
		if( chap != null )
		{
			holder.mTextView.setText(chap.mName);
			// Indents 20 pixels per level below the first: level 1 gets 0 and level 3 gets 40.
			convertView.setPadding((chap.mLevel-1)*20, 0, 0, 0);
	
			
			// Chapters are matched by mChapIndex, not by identity. Both the icon and the colour
			// are set in each branch because a recycled row may still hold the other state.
			if( mCurrAbsChapter != null && mCurrAbsChapter.mPositon.mChapIndex == chap.mPositon.mChapIndex )
			{
				holder.mImageView.setImageResource( R.drawable.point_one_s);
				holder.mTextView.setTextColor( APP.getResources().getColor(R.color.list_item_color_font_select));
			}
			else
			{
				holder.mImageView.setImageResource( R.drawable.point_one);
				holder.mTextView.setTextColor( APP.getResources().getColor(R.color.list_item_color));
			}
		}
		convertView.clearFocus();
		convertView.setTag(holder);
		return convertView;
	}
	
	public int getCount() 
	{
		return mItems == null ? 0 : mItems.size();
	}

	public Object getItem(int position) 
	{
		// Positions at or past the end give null, which getView skips, leaving the row's old
		// content.
		return (mItems != null && mItems.size() > position) ? mItems.get(position) : null;
	}

    public void removeAll() {
    }

    public void remove(Object object) {
    }

	class ChapterHolder
	{
		TextView mTextView;
		ImageView mImageView;
	}
}
