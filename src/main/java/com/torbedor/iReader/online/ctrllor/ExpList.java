/*
 * An expandable list whose group titles and child entries live in two index-aligned lists, shared
 * by reference with its ExpandableAdapter, so addItem only has to append to them. Each group's
 * children become their own list of child.getTextData(i) values.
 */
package com.torbedor.iReader.online.ctrllor;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.online.parser.Opnp_Layout_Exp_List_Child;

import java.util.ArrayList;

public class ExpList extends ExpandableListView
{
	private ArrayList expListItems; 
	private ArrayList expChildItems;
	private ExpandableAdapter adapter;
	public ExpList(Context context)
	{
		super(context);
		this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		this.setCacheColorHint(0);
		this.setBackgroundResource(R.drawable.list_command_bg_0);
		expListItems=new ArrayList();
		expChildItems=new ArrayList();
		adapter=new ExpandableAdapter(expListItems, expChildItems, context);
		this.setAdapter(adapter);
	}
	public void addItem(String group,Opnp_Layout_Exp_List_Child child)
	{
		expListItems.add(group);
		ArrayList childItem=new ArrayList();
		// Copies the child's text entries in order; a child with length 0 gives a group with no
		// children.
		for(int i=0;i<child.length();i++)
		{
			childItem.add(child.getTextData(i));
		}
		expChildItems.add(childItem);
		// Notifies the list that its data changed after each add.
		adapter.notifyDataSetChanged();
	}

}
