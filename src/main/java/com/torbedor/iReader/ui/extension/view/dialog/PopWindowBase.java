/*
 * Builds the reader's popup panels on PopupWindow. Every constructor hands the content view to one
 * setup step. That step makes the window touchable, focusable and closable by outside touches,
 * sets its animation, and sends the content view's key and touch events to shared listeners. Back,
 * Menu and Search key presses close the window, and touches go to the subclass's dismissWindow.
 * Subclasses supply onCreate, setTheme and dismissWindow, and getLayout turns a POP_ code into an
 * inflated view for a subclass constructor.
 */
package com.torbedor.iReader.ui.extension.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.vellelor.iReaderFree15.R;

/**
 * 
 * 
 * 类描述：PopWidget基类
 */
public abstract class PopWindowBase extends PopupWindow implements View.OnClickListener 
{	
	/**
	 * The POP_ codes are keys for getLayout. Values jump from 9 to 16, and a code with no case in
	 * getLayout, such as POP_FONT_DOWN, yields null.
	 */
	public static final int POP_MENU        = 1;
	public static final int POP_BRIGHT		= 2;
	public static final int POP_PRECENT		= 3;
	public static final int POP_FONT_SET	= 4;
	public static final int POP_GALLERY		= 5;
	public static final int POP_CHAPTER		= 6;
	public static final int POP_MENU_HEAD	= 7;
	public static final int POP_READ_SEARCH	= 8;
	public static final int POP_FILE_SEARCH	= 9;
	public static final int POP_READ_LAYOUT = 16;
	public static final int POP_READ_STYLE	= 17;
	public static final int POP_READ_CACHE  = 18;
	public static final int POP_FONT_DOWN   = 19;
	public static final int POP_FILE_PATH   = 20;//目录树选择器
	public static final int POP_FLIP_GALLERY= 21;//快翻采集间隔画廊采集间隔
	
	/**
	 * Set once during setup and dereferenced there, so every constructor needs a non-null content
	 * view.
	 */
	private View mContentView;
	
	public PopWindowBase(View contentView) 
	{
		super(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		// Field initializers run after super() returns and before this call, so both listener
		// fields are already non-null when setup attaches them.
		initFocusableInTouchMode(contentView);
	}
	
	public PopWindowBase(View contentView, int width, int height)
	{
		super(contentView, width, height);
		
		initFocusableInTouchMode(contentView);
	}
	
	public PopWindowBase(View contentView, int w, int h, boolean focusable) {
		super(contentView, w, h, focusable);
		initFocusableInTouchMode(contentView);
	}
	
	private void initFocusableInTouchMode(View contentView)
	{
		mContentView = contentView;
		// Lets the content view hold focus in touch mode, which it needs for its key listener to
		// receive Back and Menu presses.
		mContentView.setFocusableInTouchMode(true);
		setTouchable(true);
		setOutsideTouchable(true);
		//这里设置显示PopuWindow之后在外面点击是否有效。
		setFocusable(true);
		
		// Subclasses may replace this in their own onCreate, as the cache and path-tree popups do.
		setAnimationStyle(R.style.window_anim_menu_push);
		
		//代理监听
		mContentView.setOnKeyListener(mOnKeyListener);
		mContentView.setOnTouchListener(mOnTouchListener);
	}
	
	private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() 
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) 
		{
			// Only the down event closes the window. Every key, in both directions, is still
			// consumed by the return below.
			if( event.getAction() == KeyEvent.ACTION_DOWN )
			{
				switch( keyCode )
				{
					case KeyEvent.KEYCODE_BACK:
					case KeyEvent.KEYCODE_MENU:
					case KeyEvent.KEYCODE_SEARCH:
						dismiss();
						break;
				}
			}
			
			//屏蔽键盘，防止弹出menu
			return true;
		}
	};
	
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			// Touches reaching the content view itself always go to the subclass and are consumed.
			// The subclasses shown leave dismissWindow empty, so such touches do nothing.
			dismissWindow( v, event );
			return true;
		}
	};
	
	
	/**
	 * Inflates with a null parent, so the layout's root size attributes are dropped and the
	 * constructor's width and height apply instead. POP_READ_LAYOUT and POP_READ_STYLE both
	 * produce read_theme_custom. Callers must check for null, because the constructors dereference
	 * the view.
	 */
	public static View getLayout( Context context, int layout)
	{
		View v = null;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		switch ( layout ) 
		{
			case POP_MENU:
				v = inflater.inflate( R.layout.default_group_menu, null );
				break;
				
			case POP_BRIGHT:
				v = inflater.inflate( R.layout.read_group_adjust_bright, null );
				break;
				
			case POP_PRECENT:
				v = inflater.inflate( R.layout.read_group_adjust_jump, null );
				break;
	
			case POP_FONT_SET:
				v = inflater.inflate( R.layout.read_group_font_setting, null );
				break;
				
			case POP_GALLERY:
				v = inflater.inflate( R.layout.read_group_style, null );
				break;
				
			case POP_CHAPTER:
				v = inflater.inflate( R.layout.list_group_title, null );
				break;
				
			case POP_MENU_HEAD:
				v = inflater.inflate( R.layout.read_menu_head, null );
				break;
				
			case POP_READ_SEARCH:
				v = inflater.inflate( R.layout.read_search, null );
				break;
				
			case POP_READ_LAYOUT:
			case POP_READ_STYLE:
				v = inflater.inflate( R.layout.read_theme_custom, null );
				break;
				
			case POP_READ_CACHE:
				v = inflater.inflate( R.layout.read_pop_down_cache, null );
				break;
				
			case POP_FILE_SEARCH:
				v = inflater.inflate( R.layout.file_pop_scanning, null );
				break;
				
			case POP_FILE_PATH:
				v = inflater.inflate( R.layout.file_local_path_tree, null );
				break;
				
			case POP_FLIP_GALLERY:
				v = inflater.inflate( R.layout.read_group_flip_setting, null );
				break;
		}
		
		return v;
	}
		
	/**
	 * 执行生命周期
	 * @param view
	 */
	public abstract void onCreate( View view );

	
	public abstract void setTheme();
	
	@Override
	public void onClick(View v) {}
	
	/**
	 * 关闭窗口.监听关闭行为
	 */
	public abstract void dismissWindow( View v, MotionEvent event );
	
	/**
	 * 显示弹出窗口.(系统函数只会获取到焦点,但没有监听)
	 * @param parent 选择父窗口
	 */
	public void showWindow( View parent )
	{
		//获取焦点
		setFocusable(true);
		// Places the window at the bottom centre of parent's window, with no offset.
		super.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * The key listener calls this, so changing it changes what Back, Menu and Search do.
	 */
	@Override
	public void dismiss()
	{
		super.dismiss();
	}
	
	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) 
	{
		// Focusability is re-applied before every show, because PopupWindow reads it when the
		// window is shown.
		setFocusable(true);
		super.showAsDropDown(anchor, xoff, yoff);
	}
	
	@Override
	public void showAsDropDown(View anchor) 
	{
		setFocusable(true);
		super.showAsDropDown(anchor);
	}
	
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) 
	{
		//获取焦点
		setFocusable(true);
		super.showAtLocation(parent, gravity, x, y);
	}
	
	/**
	 * Returns 0 until the content view has been laid out.
	 */
	protected int viewHeight()
	{
		return mContentView.getHeight();
	}
	
	/**
	 * y is taken as relative to the content view, so a negative value lies above its top edge: -5
	 * gives true, 0 gives false.
	 */
	public boolean isTouchOut( int y )
	{
		return y < 0? true : false;
	}
}
