/*
 * Supplies views for an expandable list from two lists. groupArray holds group name strings, and
 * childArray holds one list of Opnp_Layout_Text per group at the same index. Every group and child
 * view is a new 64-pixel-high TextView from one of the getGenericView overloads, and convertView
 * is never reused. Ids are plain positions, and hasStableIds returns false.
 */
package com.torbedor.iReader.online.ctrllor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.online.parser.Opnp_Layout_Text;

import java.util.ArrayList;

public class ExpandableAdapter extends BaseExpandableListAdapter
{
	private ArrayList groupArray;
	private ArrayList childArray;
	private Context context;
	public ExpandableAdapter(ArrayList groupArray,ArrayList childArray,Context context)
	{
		this.groupArray=groupArray;
		this.childArray=childArray;
		this.context=context;
	}
	public Object getChild(int groupPosition, int childPosition)
	{
		// groupPosition picks that group's inner list in childArray, then childPosition indexes
		// into it.
		return ((ArrayList)childArray.get(groupPosition)).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent)
	{
		// Casts the child to Opnp_Layout_Text, so the inner lists of childArray must hold only
		// those.
		return getGenericView((Opnp_Layout_Text)((ArrayList)childArray.get(groupPosition)).get(childPosition));
	}

	public int getChildrenCount(int groupPosition)
	{
		return ((ArrayList)childArray.get(groupPosition)).size();
	}

	/**
	 * Builds child rows with black text, 36 pixels of left padding and no background of their own.
	 */
	public TextView getGenericView(Opnp_Layout_Text textData)
	{
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, 64);
		TextView textView = new TextView(context);
		textView.setLayoutParams(lp);
		// Center the text vertically
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		// Set the text starting position
		textView.setPadding(36, 0, 0, 0);
		textView.setText(textData.getTextStr());
		textView.setTextColor(Color.BLACK);
		return textView;
	}
	/**
	 * Builds group rows with the list_command_bg_0 background, bold monospace text and 50 pixels
	 * of left padding. Child text therefore starts 14 pixels to the left of its group title.
	 */
	public TextView getGenericView(String groupName)
	{
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, 64);
		TextView textView = new TextView(context);
		textView.setBackgroundResource(R.drawable.list_command_bg_0);
		textView.setLayoutParams(lp);
		// Center the text vertically
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		// Set the text starting position
		textView.setPadding(50, 0, 0, 0);
		textView.setText(groupName);
		textView.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
		return textView;
	}



	public Object getGroup(int groupPosition)
	{
		return groupArray.get(groupPosition);
	}

	public int getGroupCount()
	{
		return groupArray.size();
	}

	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent)
	{
		return getGenericView((String)groupArray.get(groupPosition));
	}

	public boolean hasStableIds()
	{
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

}
