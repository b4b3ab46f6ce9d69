/*
 * Shows a bookshelf cursor as a grid in which each adapter position is one horizontal row of up to
 * mLineCols book cells. The raw cursor is wrapped in Cursor_Books, which receives the column and
 * screen-row settings and supplies each row's BookHolder list and the default cover bitmaps.
 * getView reuses a recycled row panel's children by column index and hides the unused cells of the
 * last row. It also pads with invisible rows when the data has fewer rows than one screen. Clicks
 * and long presses are forwarded to the listeners set through the setters. Data must be swapped
 * with changeCursor so the row count is recomputed before the views are refreshed.
 */
package com.torbedor.iReader.bookshelf.parser;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import java.util.List;

public class AdapterGridList extends BaseAdapter  {
	
    private Listener_ClickItem mOnBookClickItem;
    
    private Listener_LongPressedItem mOnLongPressedItem;
    
    private ActivityBookShelf mBookShelfA;
   
    private int mListRows;
    
    private int mLineCols;
    
    private int mDefaultScreenRows; //每页显示的行数
    
    /**
     * The field is public, so callers can reach the wrapped cursor directly.
     */
    public Cursor_Books mBookCuror;  //数据
    
	

	/**
	 * The row count is computed right away, so lineCols must not be zero, or the division in
	 * initListRows throws.
	 */
	public AdapterGridList(ActivityBookShelf bookShellA, Cursor cursor,
			int lineCols,int defaultScreenRows) {
		super();
		mBookShelfA = bookShellA;
		mBookCuror = new Cursor_Books(this.mBookShelfA.getApplicationContext(),
								cursor);

		mLineCols  = lineCols;
		mDefaultScreenRows = defaultScreenRows;
		initListRows();
	}
	 
	private void initListRows(){
		int count = mBookCuror.getCursorCount();
		// This is a ceiling division: 10 books in 4 columns give 10/4 = 2 with remainder 2, so 3
		// rows. An empty cursor gives 0 rows.
		mListRows = count/ mLineCols ;
		mListRows = count % mLineCols == 0?  mListRows : mListRows+1;
		mBookCuror.setDefaultScreenRows(mDefaultScreenRows);
		mBookCuror.setLineCols(mLineCols);
	}
	
	
    @Override    
    public View getView(final int rowNumberIndex, View convertView, ViewGroup parent) {    
        // One params object is shared by every cell added in this row. Weight 1 splits the row
        // width evenly among the cells.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(    //每一行每一个Book的属性
        		LinearLayout.LayoutParams.WRAP_CONTENT,   
        		LinearLayout.LayoutParams.WRAP_CONTENT);   
        params.gravity = Gravity.BOTTOM;  
        params.weight = 1;
        
 		LinearLayout booksLinePanel = null;		//每一行的Panel
 		
 		// A fresh panel is inflated without a parent. A recycled view returns its panel through
 		// the tag set at the end of this method.
 		if(convertView ==null) {
 			LayoutInflater inflate = (LayoutInflater) mBookShelfA.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 			booksLinePanel = (LinearLayout)inflate.inflate(R.layout.bookshelf_line_item, null);
 			convertView = booksLinePanel;	
 		}else{
 			booksLinePanel = (LinearLayout)convertView.getTag(); 
 		}
 		

 		//读出每一行中的书籍
 		List<BookHolder> books = mBookCuror.readItemsData(mLineCols*rowNumberIndex, mLineCols);
  		// The books for row r start at cursor position mLineCols*r, so row 2 with 4 columns reads
  		// positions 8–11.
  		if(books != null && books.size() > 0){ //根据每行中的书籍，创建相应的BookView
  			
  			for(int i=0;  i<books.size();i++){
	   			//从Recycler中取一个BookView
	 			BookItemView mBookItemView =  getRecycledBookViewInPanel(booksLinePanel, i);  
	 	  			
	 	   			// Only a missing cell is created. Every cell, new or reused, is given the column and
	 	   			// row it is bound to now.
	 	   			if(mBookItemView == null){
	 	   				//new 一个
	 	   				mBookItemView = new BookItemView(mBookShelfA.getApplicationContext());
	 	   				mBookItemView.setGravity(Gravity.BOTTOM);
	 		    			
	 		    		mBookItemView.setGridColumn(i);
	 		    		mBookItemView.setGridRowIndex(rowNumberIndex);
	 	   				booksLinePanel.addView(mBookItemView,params);
	 	   			}else{
	 	   				// A recycled cell may have been hidden as a trailing blank in an earlier
	 	   				// bind, so it is shown again.
	 	   				mBookItemView.setVisibility(View.VISIBLE);
	 	   				mBookItemView.setGridColumn(i);
	 	   				mBookItemView.setGridRowIndex(rowNumberIndex);
	 	   		}	
	 	   			
		 	   	final BookHolder book = books.get(i);
		 	   	final BookItemView tmp = mBookItemView; 
		 	   	// The holder gets this cell's cover image view, so setCover draws into this cell.
		 	   	book.mBookCover = mBookItemView.getBookCoverImage(); 
	
	 	   		mBookItemView.setFocusable(true);
	 	   		
	 	   		//设置封面图片
	 		    mBookItemView.setBookCoverImage(mBookShelfA.getApplicationContext().getResources().getDrawable(R.drawable.default_book_cover));
	 	   
		 	   mBookItemView.setTag(book);
		 	   
		 	   //设置书籍的属性
	 		   tmp.setBookCoverImage(mBookShelfA.getResources().getDrawable(R.drawable.default_book_cover)); //图片
	 		   // The default bitmap passed here is chosen by the book's type through Cursor_Books.
	 		   book.setCover(mBookShelfA, mBookCuror.getDefCoverBitmap(book.mBookType),true, false,  book.mNewChapter);
  		   
  	 		   // The listeners are replaced on every bind, so a recycled cell reports the book now
  	 		   // bound to it, not an earlier one.
  	 		   mBookItemView.setOnClickListener(new View.OnClickListener(){
  					@Override
  					public void onClick(View v) {
  						//书籍占点击操作
  						if(mOnBookClickItem != null){
  							mOnBookClickItem.onBookClickListener(book,tmp);
  						}
  					}}
  					);
  	 		   
  	 		   mBookItemView.setOnLongClickListener(new View.OnLongClickListener(){
					@Override
					public boolean onLongClick(View v) {
						// The listener field is read at click time, so a listener registered after
						// binding still takes effect.
						if(mOnLongPressedItem != null)
							//书籍长按操作
							mOnLongPressedItem.onBookLongClickListener(book);
						// The long press is always consumed, even with no listener, so a plain
						// click does not also fire.
						return true;
					}}
					);
  			}//for
  			
  		//最后一行空书本位置的处理
   		for(int i=books.size(); i< mLineCols && mListRows-1 ==rowNumberIndex; i++){
   	   			// This loop runs only on the last data row. With 10 books in 4 columns that row
   	   			// holds 2 books, so cells 2 and 3 are made INVISIBLE. They still take space, so
   	   			// the visible books keep the width they have in full rows.
   	   			final BookItemView bookItemView_tmp =  getRecycledBookViewInPanel(booksLinePanel, i);  
   	   		if(bookItemView_tmp != null){
   	   			bookItemView_tmp.setVisibility(View.INVISIBLE);
   	   		}else{     
   	   			final BookItemView bookItemView_null = new BookItemView(mBookShelfA.getApplicationContext());
   	   			bookItemView_null.setVisibility(View.INVISIBLE);
   	   			booksLinePanel.addView(bookItemView_null,params);
   	   		}
   		}
    	
	}else{
		// A row with no books has all its cells removed.
		if(booksLinePanel != null && booksLinePanel.getChildCount()>0){
			booksLinePanel.removeAllViews();
		}
	}
 		
		//其他空的位置用不可见的BookView占位
 		 if(mListRows <=mDefaultScreenRows){
 		 		//空的行
 		 		if( rowNumberIndex > mListRows -1){
 		 			// When the data does not fill a screen, rows past the last data row are filled
 		 			// with mLineCols invisible placeholders.
 		 			for(int i=0; i< mLineCols; i++){
 		 				final BookItemView bookItemView_null = new BookItemView(mBookShelfA.getApplicationContext());
 		 				bookItemView_null.setVisibility(View.INVISIBLE);
 		 				booksLinePanel.addView(bookItemView_null,params);
 		 			}
 		 		}
 		 }	
             		 
 		 // The panel is stored as the view's own tag so the next recycle of this view can find it.
 		 convertView.setTag(booksLinePanel);
 		 return convertView;
    }    
      
    @Override    
    public Object getItem(int position) {    
        // getItem always returns null. Books are reached through the cell tags or the listeners.
        return null;   
    }    
    
    /**
     * Returns the i-th child only when the panel already has more than i children. With 3 children
     * and i = 3 it returns null, and a new cell is created.
     */
    private BookItemView getRecycledBookViewInPanel(LinearLayout booksLinePanel, int i){
    	if(booksLinePanel == null)
    		return null;
    	int childNum  = booksLinePanel.getChildCount();
    	BookItemView bookItemView = null;
    	if(i+1 <=childNum){
    		bookItemView = (BookItemView)booksLinePanel.getChildAt(i);
    	}
    	return bookItemView;
    }
 
    /**
     * The order matters: the cursor is replaced, the row count is recomputed, and only then are
     * the views told to refresh.
     */
    public void changeCursor(Cursor cursor){
    	mBookCuror.chageCursor(cursor);
    	initListRows();
    	notifyDataSetChanged();
    }
    
    @Override    
    public long getItemId(int position) {    
        return position;    
    }    
   
    @Override    
    public int getCount() {   
    	int countCursor  = mBookCuror.getCount();
    	// This is again a ceiling division: 10 books in 4 columns give 2.5, the nonzero remainder
    	// adds 1 to make 3.5, and truncation gives 3. With 8 books it gives exactly 2.
    	float countsf = (float) (countCursor * 1.0 / mLineCols);
    	int countsfi = countCursor % mLineCols;
    	if(countsfi != 0)
    		countsf += 1;
        return (int)(countsf);
    }    
    
  
    /**
     * Only the adapter's field changes here. Cursor_Books and mListRows keep the old column count
     * until initListRows runs, for example through changeCursor.
     */
    public void setLineCols(int cols){
    	mLineCols = cols;
    }
    
    /**
     * Only one listener is held, so a later call replaces the earlier one.
     */
    public void setOnBookItemClickListener(Listener_ClickItem onBookOpenHandler){
    	mOnBookClickItem = onBookOpenHandler;
    }
    
    public void setOnBookItemLongPressListener(Listener_LongPressedItem longClickListener){
    	mOnLongPressedItem = longClickListener;
    }
    
}
