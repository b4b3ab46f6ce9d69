/*
 * Shows a full-screen list panel with three tab buttons for list types 1, 2 and 3, backed by one
 * replaceable AbsBookListAdapter. The constructor stores the adapter and runs onCreate, which
 * finds the views, wires the clicks and installs the adapter. A tab click only reports the
 * requested type to ChangerAdapterListener and moves the checked tab. The list changes only when
 * changerAdapter is called, which installs the new adapter, sets the heading and calls
 * notifyDataSetInvalidated to switch between the list and the empty-state view. Row clicks and
 * long clicks go to OnItemListener along with the adapter's current type.
 */
package com.torbedor.iReader.ui.extension.view.dialog;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.read.HighLine.AbsBookListAdapter;
import com.torbedor.iReader.theme.Theme;
import com.torbedor.iReader.ui.extension.view.CompoundButton;

/**
 * 
 * 
 * 类描述： 目录
 */
public class PopWindowChapList extends PopWindowBase implements View.OnClickListener
{	
	//换适配器
	private ChangerAdapterListener mChangerAdapterListener;
	//item点击
	private OnItemListener mOnItemListener;
	
	
	//内容 - 列表页 
	private ListView mContentListView;
	
	/**
	 * Its getListType drives the heading, the empty-state content and the type passed to item
	 * listeners. It is dereferenced on every item click and every refresh.
	 */
	private AbsBookListAdapter mAbsBookListAdapter;
	
	//为空时显示的图片,文字
	private ScrollView mScrollViewByNull;
	private TextView mNullTextView;
	private ImageView mNullImageView;
	
	private LinearLayout mLinearLayout;
	private LinearLayout mLayout;
	/**
	 * switchSelected casts every child of mLayout to CompoundButton, so these tabs must be the
	 * only children there.
	 */
	private CompoundButton mDirButton;
	private CompoundButton mMarkButton;
	private CompoundButton mBzButton;
	private TextView mCurrListView;
	
	public  PopWindowChapList(View contentView, AbsBookListAdapter bookListAdapter)
	{
		// Fills the parent in both directions, unlike the base default of full width and wrapped
		// height.
		super(contentView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.mAbsBookListAdapter  = bookListAdapter;
		// The adapter is assigned first so that onCreate installs it. The item listener fields are
		// already initialised at this point, because they are set right after super() returns.
		onCreate( contentView );
	}
	
	@Override
	public void onCreate(View contentView) 
	{
		mLinearLayout = (LinearLayout)contentView.findViewById(R.id.list_title_layout_id);
		mContentListView=(ListView)contentView.findViewById(R.id.list_id);
		
		mDirButton  = (CompoundButton)contentView.findViewById(R.id.menu_item_directory);
		mMarkButton = (CompoundButton)contentView.findViewById(R.id.menu_item_bookmark);
		mBzButton   = (CompoundButton)contentView.findViewById(R.id.menu_read_interface_directory);
	
		mLayout = (LinearLayout)contentView.findViewById(R.id.list_title);
		
		mScrollViewByNull = (ScrollView)contentView.findViewById(R.id.list_scrooll);
		mNullTextView = (TextView)contentView.findViewById(R.id.list_null_show_content_id);
		mNullImageView = (ImageView)contentView.findViewById(R.id.list_null_show_img_id);
		mCurrListView = (TextView)contentView.findViewById(R.id.read_curr_book_type);
		
		mDirButton.setOnClickListener(this);
		// The directory tab starts checked, matching the default that showWindow restores.
		mDirButton.setChecked(true);
		mMarkButton.setOnClickListener(this);
		mBzButton.setOnClickListener(this);
		
		mContentListView.setOnItemClickListener(miItemClickListener);
		mContentListView.setOnItemLongClickListener(mItemLongClickListener);
		mContentListView.setSmoothScrollbarEnabled(true);
		mContentListView.setFastScrollEnabled(true);
		
		//防止快速滑动时黑屏
		mContentListView.setCacheColorHint(0);
		mContentListView.setAdapter(mAbsBookListAdapter);
		
		// Must come after the three buttons are found, since setTheme uses all of them.
		setTheme();
	}
	
	/**
	 * 更换文件有可能是书本,日记文件
	 * @see 1.换 显示内容的图片,标题...
	 * @see 2.换 适配器 (目录,书签...)
	 * @param absBookListAdapter
	 */
	public void changerAdapter( AbsBookListAdapter absBookListAdapter, boolean isEBK )
	{
		mAbsBookListAdapter = absBookListAdapter;
		//释放资源
		mContentListView.setAdapter( null );
		
		//当前类型
		byte currType = mAbsBookListAdapter.getListType();
		
		//更换适配器
		mContentListView.setAdapter(mAbsBookListAdapter);
		// The adapter is handed back the type it reported just above.
		mAbsBookListAdapter.changerAdapter(currType);
		
		// A type outside 1 to 3 leaves the previous heading text in place.
		switch ( currType )
		{
			case 1:
				mCurrListView.setText(R.string.read_chap);
				break;
				
			case 2:
				mCurrListView.setText(R.string.read_mark);
				break;
				
			case 3:
				mCurrListView.setText(R.string.read_bz);
				break;
		}
		
		notifyDataSetInvalidated( isEBK );
	}
	
	/**
	 * 通知数据改变
	 */
	public void notifyDataSetInvalidated( boolean isEBK )
	{
		mAbsBookListAdapter.notifyDataSetChanged();
		
		// With no rows, the list is hidden and the empty view shows a message and image chosen by
		// type. For example, type 2 shows book_no_mark with no_bookmarks. Type 1 clears the text
		// when isEBK is true but still sets the image. Any other type keeps whatever text and
		// image were shown last.
		if( mAbsBookListAdapter.getCount() == 0 )
		{
			mContentListView.setVisibility(View.GONE);
			
			mScrollViewByNull.setVisibility(View.VISIBLE);
			
			switch ( mAbsBookListAdapter.getListType() )
			{
				case 1:		
					
					if( !isEBK )
						mNullTextView.setText( R.string.book_no_chap );
					else
						mNullTextView.setText( "" );
					
					mNullImageView.setImageResource( R.drawable.no_directory );
					break;
					
				case 2:
					
					mNullTextView.setText( R.string.book_no_mark );
					mNullImageView.setImageResource( R.drawable.no_bookmarks );
					break;
					
				case 3:
					
					mNullTextView.setText( R.string.book_no_bz );
					mNullImageView.setImageResource( R.drawable.no_description );
					break;
			}
		}else
		{
			//显示列表
			mScrollViewByNull.setVisibility(View.GONE);
			mContentListView.setVisibility(View.VISIBLE);
		}
	}	
	
	
	private AdapterView.OnItemClickListener miItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int itemIndex,long id) 
		{			
			// Reapplies the window's current settings through PopupWindow.update before the
			// listener runs.
			update();
			
			if( mOnItemListener!= null )
				mOnItemListener.onItemClickListener(mAbsBookListAdapter, mAbsBookListAdapter.getListType(), itemIndex);
		}
	};
	
	private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) 
		{
			if( mOnItemListener!= null )
				mOnItemListener.onItemLongClickListener(mAbsBookListAdapter, mAbsBookListAdapter.getListType(), position);
			
			// Long clicks are always consumed, so no ordinary click follows even when no listener
			// is set.
			return true;
		}
	};
	
	@Override
	public void setTheme() 
	{
		mDirButton.setThemeDrawableTop( R.drawable.menu_item_directory );
		mMarkButton.setThemeDrawableTop( R.drawable.menu_item_bookmark );
		mBzButton.setThemeDrawableTop( R.drawable.menu_read_interface_directory );
		
		mDirButton.setTextColor(Theme.getThemeColor(R.color.menu__color__content));
		mMarkButton.setTextColor(Theme.getThemeColor(R.color.menu__color__content));
		mBzButton.setTextColor(Theme.getThemeColor(R.color.menu__color__content));
	}
	
	/**
	 * 滚动列表到指定位置
	 * @param position 即是目录表示章节滚动的章id,标签滚动的是位置
	 * @param where 参考高度,取其四分之一作为该条数据距列表顶部的偏移
	 */
	public void setSelection( int position, int where ){
		
		mContentListView.setSelection( position );
		// The row is placed a quarter of where below the list top: where 800 gives 800 >> 2 = 200
		// pixels.
		mContentListView.setSelectionFromTop( position, where >> 2);
	}
	
	public void setChangerAdapterListener( ChangerAdapterListener changerAdapterListener )
	{
		// May be null, because every callback checks for null first.
		mChangerAdapterListener = changerAdapterListener;
	}
	
	public void setOnItemListener( OnItemListener onItemListener )
	{
		mOnItemListener = onItemListener;
	}
	
	/**
	 * 获取当前适配器类型
	 * @return
	 */
	public byte getCurrAdapterType(){
		return mAbsBookListAdapter.getListType();
	}

	@Override
	public void onClick(View v) 
	{	
		// The directory tab sends 1, bookmark sends 2, and the third tab sends 3. The request goes
		// out before the checked state moves, and the tab is checked even when no listener is set.
		if(R.id.menu_item_directory == v.getId() )
		{
			if( mChangerAdapterListener != null)
				mChangerAdapterListener.onChangerAdapter((byte) 1);
		}else if( R.id.menu_item_bookmark == v.getId() )
		{
			if( mChangerAdapterListener != null)
				mChangerAdapterListener.onChangerAdapter((byte) 2);
		}else if( R.id.menu_read_interface_directory == v.getId() )
		{
			if( mChangerAdapterListener != null)
				mChangerAdapterListener.onChangerAdapter((byte) 3);
		}
		
		switchSelected( v.getId() );
	}
	
	/**
	 * Checks the one child whose id matches and unchecks the rest. An id matching no child leaves
	 * every tab unchecked.
	 */
	private void switchSelected( int id )
	{
		int count = mLayout.getChildCount();
		
		for( int i = 0 ; i < count; i++)	
		{
			CompoundButton btButton = (CompoundButton)mLayout.getChildAt(i);
			
			if( btButton.getId() == id )
				btButton.setChecked(true);
			else	
				btButton.setChecked(false);
		}
	}
	
	@Override
	public void showWindow(View parent) 
	{
		//默认选中目录
		switchSelected( R.id.menu_item_directory );
		// Uses the focus-setting showAtLocation with TOP gravity instead of the base bottom
		// placement. Only the tab state is reset; the list keeps whatever adapter was last
		// installed.
		super.showAtLocation(parent, Gravity.TOP, 0, 0);
	}

	/**
	 * Empty, so touches consumed by the base touch listener have no effect.
	 */
	@Override
	public void dismissWindow(View v, MotionEvent event) {
	}
	
	
	public interface ChangerAdapterListener
	{
		/**
		 * 换适配器
		 * @param adapterByte
		 */
		void onChangerAdapter(byte adapterByte);
	}
	
	
	public interface  OnItemListener{
		
		/**
		 * 点击当前项触发
		 * @param absBookListAdapter
		 * @param index
		 */
		void onItemClickListener( AbsBookListAdapter absBookListAdapter, byte type, int index);
		
		/**
		 * 长按监听
		 * @param absBookListAdapter
		 * @param index
		 */
		void onItemLongClickListener( AbsBookListAdapter absBookListAdapter, byte type, int index);
	}
	
}
