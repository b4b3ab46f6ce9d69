/*
 * Shows a bottom-anchored popup with a grid of file-type checkboxes and a submit button, and
 * reports the chosen types to a listener. The constructor runs onCreate, which builds a
 * PopScanAdapter over a fresh ScanItem list where EBK and TXT start checked. Each checkbox writes
 * its state straight back into that shared list. On submit, onClick dismisses the window, keeps
 * only the selected items, replaces EBK with "ebk3" and "ebk2" entries, and hands the result to
 * the listener set through setListener_SearchSub.
 */
package com.torbedor.iReader.ui.extension.view.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;

import java.util.ArrayList;
import java.util.List;

public class PopWindowFileScan extends PopWindowBase
{

	private Button		mSubButton;
	private Context		mContext;
	private PopScanAdapter	mAdapter;

	
	public static final String[] ITEMS = new String[] { "EBK", "TXT", "EPUB", "UMD" };

	

	public static class ScanItem
	{
		public String mName;
		public boolean mSelected;
	}

	public PopWindowFileScan(View contentView)
	{
		super(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		onCreate(contentView);
	}

	@Override
	public void onCreate(View contentView)
	{
		contentView.setBackgroundResource(R.drawable.popping_bg);

		// 要为popWindow设置一个背景才有效
		setBackgroundDrawable(new BitmapDrawable());
		GridView gridView = (GridView) contentView
				.findViewById(R.id.head_check_View);
		// The adapter keeps this exact list, so getItems and onClick see every checkbox change
		// without any copying.
		mAdapter = new PopScanAdapter(initData());
		gridView.setGravity(Gravity.CENTER);
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(mOnItemClickListener);
		setAnimationStyle(android.R.style.Animation_Toast);

		// 获取上下文

		mContext = contentView.getContext();

		mSubButton = (Button) contentView.findViewById(R.id.file_sm_sub_btn);
		mSubButton.setOnClickListener(this);
	}

	@Override
	public void setTheme()
	{
	}

	/**
	 * Makes one item per ITEMS entry, in order. Only EBK and TXT match case-insensitively, so the
	 * result is EBK on, TXT on, EPUB off, UMD off.
	 */
	private List<ScanItem> initData()
	{
		List<ScanItem> lists = new ArrayList<ScanItem>();
		for (int i = 0; i < ITEMS.length; i++)
		{
			ScanItem item = new ScanItem();
			item.mName = ITEMS[i];
			if(item.mName.equalsIgnoreCase("ebk") || item.mName.equalsIgnoreCase("txt")){
				item.mSelected = true;
			}
			
			lists.add(item);
		}
		return lists;
	}

	public List<ScanItem> getItems()
	{
		return mAdapter.getItems();
	}

	/**
	 * A static default that needs no window: every type in ITEMS comes back selected.
	 */
	public static List<ScanItem> getScanItems()
	{
		List<ScanItem> items = new ArrayList<ScanItem>();
		for (String item : ITEMS)
		{
			ScanItem tmp = new ScanItem();
			tmp.mName = item;
			tmp.mSelected = true;
			items.add(tmp);

		}
		return items;

	}

	public ScanItem newScanItem(String name, boolean isSelect)
	{
		ScanItem tmp = new ScanItem();
		tmp.mName = name;
		tmp.mSelected = isSelect;
		return tmp;

	}

	/**
	 * Clicking a grid cell itself changes nothing. Selection only changes through each row's
	 * checkbox listener.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
														  {

															  @Override
															  public void onItemClick(AdapterView<?> parent,
																						  View view, int pos, long id)
															  {
														  }
													  };

	protected class PopScanAdapter extends BaseAdapter
	{

		private List<ScanItem> items;

		PopScanAdapter(List<ScanItem> items)
		{
			this.items = items;
		}

		public List<ScanItem> getItems()
		{
			return items;
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{

			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{

			// A new row is inflated on every call and convertView is never reused, so each
			// checkbox gets its own listener bound to this position.
			View view = LayoutInflater.from(mContext).inflate(R.layout.file_pop_scanning_item, null);
			final int pos = position;
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.scan_check_ID);
			TextView mScanTextView = (TextView) view.findViewById(R.id.scan_text_ID);
			ScanItem item = items.get(position);
			mScanTextView.setText(item.mName);
			checkBox.setChecked(item.mSelected);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
												{

													@Override
													public void onCheckedChanged(
															CompoundButton buttonView, boolean isChecked)
													{
														// Writes into the shared list by position, so
														// onClick later reads the user's choice from the
														// same objects.
														items.get(pos).mSelected = isChecked;

													}
												});
			view.setTag(item);

			return view;
		}

	}

	public interface Listener_SearchSub
	{
		public void onSearchSub(List<ScanItem> items);
	}

	public Listener_SearchSub	mListener_SearchSub;

	@Override
	public void onClick(View v)
	{
		// Any click dismisses the window first, before the code checks whether it was the submit
		// button.
		dismiss();
		if (mSubButton == v)
		{
			if (mListener_SearchSub != null)
			{
				List<ScanItem> listScanItems = getItems();
				ArrayList<ScanItem> selected = new ArrayList<ScanItem>();
				for(int i = 0; i<listScanItems.size(); i++)
				{
					ScanItem item = listScanItems.get(i);
					if(item.mSelected)
					{
						// A selected EBK is never passed on itself; two new selected items take
						// its place. Example: the default selection EBK and TXT becomes ebk3,
						// ebk2, TXT.
						if (item.mName.equals(ITEMS[0])) // .ebk
						{
							ScanItem ebk2Item = new ScanItem();
							ebk2Item.mSelected = true;
							ebk2Item.mName = "ebk2";

							ScanItem ebk3Item = new ScanItem();
							ebk3Item.mSelected = true;
							ebk3Item.mName = "ebk3";
							selected.add(ebk3Item);
							selected.add(ebk2Item);
						}
						else
							selected.add(item);
					}
				}
				
				// Runs only when a listener is set, and the list holds only selected items, so it
				// can be empty.
				mListener_SearchSub.onSearchSub(selected);

			}
		}

	}

	@Override
	public void showWindow(View parent)
	{
		// With a null parent nothing is shown.
		if (parent != null)
		{
			super.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	@Override
	public void dismissWindow(View v, MotionEvent event)
	{

	}

	public void setListener_SearchSub(Listener_SearchSub listener)
	{

		mListener_SearchSub = listener;
	}

}
