/*
 * A grid of text cells. Each addItem wraps an Opnp_Layout_Text in a padded RelativeLayout holding
 * a styled TextView. It tags the cell with a TextItem for that text and appends it to textItems,
 * the list the ListAdapter was built with. After each add or remove, the adapter is invalidated so
 * the grid rebuilds. setColNum sets the column count.
 */
package com.torbedor.iReader.online.ctrllor;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.online.parser.Opnp_Layout_Text;
import com.torbedor.iReader.online.view.Opnp_View_Parser;

import java.util.ArrayList;

public class TextGrid extends GridView
{
	
	private ArrayList textItems;
	private int type;
	private ListAdapter adapter;
	public TextGrid(Context context)
	{
		super(context);
		textItems=new ArrayList();
		adapter=new ListAdapter(textItems);
		this.setAdapter(adapter);
		this.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}
	/**
	 * 设置类型
	 * 
	 * @param type 类型
	 * */
	public void setType(int type)
	{
		// Only addItem reads this value, so it affects cells added after the call.
		this.type=type;
	}
	public void setColNum(int num)
	{
		this.setNumColumns(num);
	}
	public void addItem(Opnp_Layout_Text textLayout,boolean isHaveBackGround)
	{
		RelativeLayout itemLayout=new RelativeLayout(this.getContext());
		LayoutParams params=new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		itemLayout.setLayoutParams(params);
		itemLayout.setPadding(textLayout.getPaddingLeft(), textLayout.getPaddingTop(), textLayout.getPaddingRight(), textLayout.getPaddingBottom());
		
		if(isHaveBackGround)
		{
			// Type 0 picks list_command_bg_0 and any other type picks titlebg01. Without
			// isHaveBackGround the cell gets no background.
			if(type==0)
			{
				itemLayout.setBackgroundResource(R.drawable.list_command_bg_0);
			}
			else
			{
				itemLayout.setBackgroundResource(R.drawable.titlebg01);
			}
		}
		TextView tv=new TextView(this.getContext());
		tv.setText(textLayout.getTextStr().trim());
		tv.setTextColor(Opnp_View_Parser.getColor(textLayout.getTextColor()));
		tv.setTextSize(textLayout.getTextSize());
		// Style code 1101 gives bold, and every other code gives normal.
		int fontStyle=(textLayout.getStyle()==1101)?Typeface.BOLD:Typeface.NORMAL;
		tv.setTypeface(Typeface.MONOSPACE, fontStyle);
		// Alignment codes other than these three leave the TextView's default gravity.
		switch(textLayout.getAlgin())
		{
		case 1200:
			tv.setGravity(Gravity.LEFT);
			break;
		case 1209:
			tv.setGravity(Gravity.CENTER);
			break;
		case 1201:
			tv.setGravity(Gravity.RIGHT);
			break;
		}
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Centers the text vertically in the cell, separately from the horizontal gravity set
		// above.
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		itemLayout.addView(tv,lp);
		itemLayout.setTag(new TextItem(textLayout));
		textItems.add(itemLayout);
		adapter.notifyDataSetInvalidated();
	}
	public void removeItem(TextView tv)
	{
		 // Removes the cell layout that wraps tv from textItems, which holds the cell layouts
		 // added by addItem.
		 textItems.remove(tv.getParent());
		 adapter.notifyDataSetInvalidated();
	}
}
