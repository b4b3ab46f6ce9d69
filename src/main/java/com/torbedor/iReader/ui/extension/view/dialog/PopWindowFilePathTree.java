/*
 * Shows folders as an indented list. mItems holds TreeItem rows that the caller passes in or fills
 * through init and addItems, and TreeAdapter renders them in list order. Adding rows does not
 * refresh the view; notifyDataChanged does that, while the remove methods refresh and keep the
 * scroll position. Root rows get the storage-card icon and one icon-width of indent, other rows
 * the folder icon and double. Row clicks hand the TreeItem to OnItemPathListener.
 */
package com.torbedor.iReader.ui.extension.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.LinkedList;

public class PopWindowFilePathTree extends PopWindowBase
{	
	private TreeAdapter mTreeAdapter;
	private LinkedList<TreeItem> mItems;
	private ListView mListView;
	private Context mContext;
	private OnItemPathListener mOnItemPathListener;
	
	private int mLeverMax;
	
	public PopWindowFilePathTree(View contentView, LinkedList<TreeItem> items, Context context)
	{
		super(contentView);
		this.mContext = context;
		// The caller's list is kept by reference, so later changes to it through this class show
		// up in the caller's list.
		this.mItems = items;
		
		onCreate( contentView );
	}
	
	/**
	 * 初始化  
	 * 添加存储卡和书库两个根目录
	 */
	public void init()
	{
		if( mItems == null )
			mItems = new LinkedList<TreeItem>();
		
		TreeItem sdcard = new TreeItem();
		sdcard.isRoot   = true;
		sdcard.itemName = APP.getString(R.string.storage_card);
		sdcard.itemLever= 0;
		sdcard.itemPath = Util.getExtendsCardPath();
		
		TreeItem book = new TreeItem();
		book.isRoot   = true;
		// Both roots get level 0.
		book.itemName = APP.getResources().getString(R.string.file_my_library);
		book.itemLever= 0;
		book.itemPath = PATH.getBookDir();
		
		// Inserting book first and then sdcard at index 0 puts the storage card first and the
		// library second, ahead of any existing rows. Calling init twice adds both roots twice.
		mItems.add(0, book);
		mItems.add(0, sdcard);
		
		setBackgroundDrawable(new BitmapDrawable());
	}

	public PopWindowFilePathTree(View contentView, int width, int height)
	{
		super(contentView, width, height);
		this.mContext = contentView.getContext();
		
		onCreate( contentView );
	}
	
	public PopWindowFilePathTree(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
		this.mContext = contentView.getContext();

		onCreate( contentView );
	}
	
	public TreeItem getFristItem()
	{	
		// A null list gives null, but an empty list makes getFirst throw NoSuchElementException.
		return mItems == null ? null : mItems.getFirst();
	}
	
	/**
	 * 添加目录树目录
	 * @param item
	 * @param first
	 */
	public void addItems(TreeItem item, boolean first)
	{
		if( mItems == null )
			mItems = new LinkedList<TreeItem>();
		
		// Does not refresh the view; call notifyDataChanged afterwards.
		if( first )mItems.addFirst(item);
		else mItems.addLast(item);
		
		LOG.I("LOG", "mItems:" + mItems.size() + " " + item.itemName);
	}
	
	/**
	 * 刷新目录层级
	 */
	public void notifyDataChanged()
	{
		if( mTreeAdapter != null )	
			mTreeAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * 删除指定路径文件夹的记录
	 * @param path
	 */
	public void removeByPath(String path)
	{
		// The first visible row is captured before removal so the list can scroll back near the
		// same place afterwards.
		int index = mListView.getFirstVisiblePosition();
		
		if( mItems != null)
		{
			for( TreeItem itemData : mItems)
			{
				// Only the first matching path is removed, and a row with a null itemPath throws
				// here. Breaking right after the removal avoids ConcurrentModificationException
				// from the for-each iterator.
				if( itemData.itemPath.equals(path) )
				{
					mItems.remove( itemData );
					break;
				}
			}
			
			if( mTreeAdapter != null )
			{
				mTreeAdapter.notifyDataSetChanged();
				mListView.setSelection(index);
			}
		}
	}
	
	public void removeByItem( TreeItem item )
	{
		int index = mListView.getFirstVisiblePosition();
		
		if( mItems != null )
		{
			// TreeItem does not override equals, so this matches the same instance and removes its
			// first occurrence.
			if( mItems.contains(item) )
				mItems.remove( item );	
			
			if( mTreeAdapter != null )
			{
				mTreeAdapter.notifyDataSetChanged();
				mListView.setSelection(index);
			}
		}
	}
	
	public void setMax( int max )
	{
		// Stores the magnitude only: -7 stores 7.
		mLeverMax = Math.abs(max);
	}
	
	public int getLastItem(){
		// Returns the last row's level, or 0 for a null list. An empty list throws from get(-1).
		return mItems == null ? 0 : mItems.get(mItems.size() - 1).itemLever;
	}
	
	@Override
	public void onCreate(View contentView) 
	{
		setAnimationStyle( android.R.style.Animation_Toast );
		setBackgroundDrawable(new BitmapDrawable());
		
		mListView = (ListView)contentView.findViewById(R.id.file_local_path_list_id);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		mListView.setSmoothScrollbarEnabled(true);
		mListView.setFastScrollEnabled(true);
		
		//防止快速滑动时黑屏
		mListView.setCacheColorHint(0);
		// A transparent selector removes the press highlight on rows.
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		
		// The adapter reads mItems directly on each call, so its count follows the current list.
		mTreeAdapter = new TreeAdapter();
		mListView.setAdapter(mTreeAdapter);
	}

	@Override
	public void onClick(View v) {}

	@Override
	public void dismissWindow(View v, MotionEvent event) {}
	
	
	/**
	 * 设置监听
	 * @param listener
	 */
	public void setOnItemClickListener(OnItemPathListener listener){
		
		mOnItemPathListener = listener;
		
		// Row clicks are ignored until this is called. The listener is not checked for null when a
		// click arrives.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{	
				// The position maps directly to an index in mItems.
				TreeItem item = (TreeItem)mTreeAdapter.getItem(position);
				mOnItemPathListener.onRecItem(item);
			}
		});
	}
	
	class TreeAdapter extends BaseAdapter
	{
		@Override
		public int getCount(){
			return mItems == null ? 0 : mItems.size();
		}
		
		@Override
		public Object getItem(int position) {
			return mItems == null ? null : mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TreeItem item = mItems.get(position);
			
			Holder holder;
			
			if( convertView == null )
			{
				holder = new Holder();
				
				// Inflates through mContext, which every constructor sets.
				convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.file_path_item, null);
				
				holder.imageView = (ImageView)convertView.findViewById(R.id.path_item_img);
				holder.textView  = (TextView)convertView.findViewById(R.id.path_item_text);
			}else
			{
				holder = (Holder)convertView.getTag();
			}
			
			holder.textView.setText(item.itemName);
			
			//根目录与子目录使用不同图标和缩进
			if( item.isRoot )
			{
				holder.imageView.setBackgroundResource(R.drawable.local_sd);
				// A root's left padding equals the icon's intrinsic width, and other rows use
				// double that: a 40-pixel icon gives 40 for a root and 40 << 1 = 80 for a folder.
				// itemLever does not affect the indent.
				convertView.setPadding(holder.imageView.getBackground().getIntrinsicWidth(), 10, 10, 20);
			}else
			{
				holder.imageView.setBackgroundResource(R.drawable.local_folder);
				int width = holder.imageView.getBackground().getIntrinsicWidth();
				convertView.setPadding(width << 1, 10, 10, 20);
			}
			
			// The tag is set on every call, including for a newly inflated row, so a reused
			// convertView always carries its holder.
			convertView.setTag( holder );
			return convertView;
		}
	}
	
	/**
	 * Plain row data. Roots created by init have isRoot true and itemLever 0.
	 */
	public static class TreeItem
	{
		public String itemName;
		public String itemPath;
		public int itemLever;
		public boolean isRoot;
	}
	
	class Holder
	{
		ImageView imageView;
		TextView textView;
	}
	
	public interface OnItemPathListener
	{
		void onRecItem( TreeItem treeItem);
	}

	@Override
	public void setTheme() {
	}
}
