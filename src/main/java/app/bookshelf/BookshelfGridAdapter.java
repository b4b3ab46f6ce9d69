/*
 * Adapter for the books inside one shelf folder; each book is drawn as a BookImageFolderView.
 * Selection state is not kept here but in the BookShelfManager singleton, keyed by each holder's
 * mID. setItemSelected changes it and notifies both the list and the optional SelectListener, but
 * only when the manager reports that the add or remove succeeded. getView reads the manager's
 * display mode to draw each item as normal, editable or selected, and makes the item at
 * hiddenPosition invisible. refreshData reloads the list from BookshelfSyncManager, using the
 * first book's class as the folder key.
 */
package app.bookshelf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.bookshelf.ui.BookImageFolderView;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.bookshelf.sync.BookshelfSyncManager;
import app.util.BitmapUtil;

import java.util.concurrent.CopyOnWriteArrayList;

import app.shelf.ShelfListener;

public class BookshelfGridAdapter extends BookshelfBaseAdapter implements ShelfListener, ItemSelectionCallback {

    public Context           context;
    public CopyOnWriteArrayList<BookHolder> books;
    /**
     * -100 matches no list position, so by default every item is visible.
     */
    public int hiddenPosition = -100;
    public int defaultPosition = -1;
    
    public interface SelectListener {
    	public void onSelectChanged(int position, boolean selected);
    }
    
    public SelectListener selectListener;

    public BookshelfGridAdapter(Context context, CopyOnWriteArrayList<BookHolder> books) {
        this.context = context;
        this.books   = books;
    }

    @Override
    public int getHiddenPosition() {
        return hiddenPosition;
    }

    @Override
    public boolean isItemFocused(int position) {
        // Every position is treated as focused.
        return true;
    }

    @Override
    public boolean isItemSelected(int index) {
    	// Only a null list yields no holder. For a non-null list, books.get throws when the index
    	// is out of range.
    	BookHolder holder =books == null ? null : books.get(index);
    	if(holder != null){
    		return BookShelfManager.getInstance().containsBook(holder.mID);
    	}

        return false;
        
    }

    @Override
    public void setItemSelected(int index, boolean selected) {
    	BookHolder holder =books == null ? null : books.get(index);
    	LOG.I("AbsViewGridBookShelf", "AbsViewGridBookShelf setSelected index:"+index+" selected:"+selected+
    			" holder:"+holder);
    	if (holder != null){
	    	if (selected){
	    		// The list is redrawn and the listener told only when addBook returns true;
	    		// removeBook below follows the same rule.
	    		if (BookShelfManager.getInstance().addBook(holder)){
	                notifyDataSetChanged();
		    		if (selectListener != null){
		    			selectListener.onSelectChanged(index, selected);
		    		}
	    		}
	    	}else{
	    		if (BookShelfManager.getInstance().removeBook(holder)){
	                notifyDataSetChanged();
		    		if (selectListener != null){
		    			selectListener.onSelectChanged(index, selected);
		    		}
	    		}
	    		
	    	}
    	}
    }

    @Override
    public int getSelectedCount() {
        // Counts the books of this folder that are selected.
        int count = 0;
        if (books != null) {
            for (BookHolder holder : books) {
                if (holder != null && BookShelfManager.getInstance().containsBook(holder.mID)) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public int getCount() {
        return (books == null)? 0 : books.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers work with books directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @SuppressLint("InflateParams")
	@Override
    public View getView(int position, View view, ViewGroup parent) {
        int pos = position;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.bookshelf_grid_folder_item, null);
        }

        BookImageFolderView folder = (BookImageFolderView) view;
        folder.prepare();
        // The book id shown before the recycled view is reset is kept, so that item offsets are
        // cleared only when the view now shows a different book.
        int id = -1;
        if (folder.getHolder(0) != null) {
            id = folder.getHolder(0).mBookId;
        }
        folder.reset();

        BookHolder holder = (books != null)? books.get(pos) : null;
        if (holder != null) {
            if (holder.mBookId != id) {
                folder.resetOffsets();
            }
            // The title and the read-position text are set only in the dark theme.
            if (BookshelfSyncManager.getInstance().isDarkTheme()) {
                folder.setTitle(holder.mBookClass);
                folder.setCountText(holder.mReadPositionStr);
            }
            folder.setFullName(holder.mBookName);


            // Both edit modes count. A selected book also pushes its current holder to the manager
            // through updateBookInfo.
            if (BookShelfManager.getInstance().getDisplayMode() == BookShelfFragment.ShelfMode.Edit_Normal || BookShelfManager.getInstance().getDisplayMode() == BookShelfFragment.ShelfMode.Eidt_Drag) {
                if (BookShelfManager.getInstance().containsBook(holder.mID)) {
                    folder.setMode(BookImageView.DisplayMode.Selected);
                    BookShelfManager.getInstance().updateBookInfo(holder);
                } else {
                    folder.setMode(BookImageView.DisplayMode.Edit);
                }
            } else {
                folder.setMode(BookImageView.DisplayMode.Normal);
            }

            BookSHUtil.prepareHolder(holder);
            folder.addHolderIfRoom(holder);
            String bookPath = PATH.getCoverPathName(holder.mBookPath);
            // For type 12 books whose cover path equals the path PATH.getCoverPathName derives
            // from the book file, the stored cover path is cleared before binding.
            holder.mCoverPath = (holder.mBookType == 12 && bookPath.equals(holder.mCoverPath)) ? "" : holder.mCoverPath;
            folder.bindHolder(context, 10, BitmapUtil.getDefaultCover(holder.mBookType), holder.mCoverPath, holder.mIsUpdateCover, false, holder.mNewChapter, holder.mIsPlayingVoice);
            Util.setContentDesc(folder, "bookself_folder_ebook_cover");

            // The exposure event is sent on every getView call, so a rebind of the same position
            // sends it again.
            exposeBook(holder, position);
        }

        // INVISIBLE keeps the item's space in the grid while hiding it.
        if (position == hiddenPosition) {
            folder.setVisibility(View.INVISIBLE);
        } else {
            folder.setVisibility(View.VISIBLE);
        }

        // The first item is invalidated explicitly only on API level 15.
        if ((position == 0) && (Build.VERSION.SDK_INT == 15)) {
            folder.invalidate();
        }

        return folder;
    }

    @Override
    public void setHiddenPosition(int position){
    	hiddenPosition = position;
    }
    
    @Override
    public void refreshData() {
        // An empty or null list does nothing. A blank class keeps the current list but still
        // notifies the view.
        if (books != null && books.size() > 0) {
            BookHolder bookHolder = books.get(0);
            String bookClass = bookHolder.mBookClass;
            if (!TextUtils.isEmpty(bookClass)) {
                // The list is replaced by the sync manager's list for the same class rather than
                // refilled.
                books = BookshelfSyncManager.getInstance().getFolderBooks(bookClass);
            }
            notifyDataSetChanged();
        }
    }

    public void setBooks(CopyOnWriteArrayList<BookHolder> leftBooks) {
        books = leftBooks;
        notifyDataSetChanged();
    }

    /**
     * A null or empty list returns true because the loop never runs. Any exception, for example
     * from a null holder, returns false.
     */
    public boolean isAllSelected(){
    	try{
	    	for (int i = 0; i < getCount(); i ++){
	    		BookHolder holder = books.get(i);
	    		if (!BookShelfManager.getInstance().containsBook(holder.mID)){
	    	         return false;
	    		}
	    	}
	    	return true;
    	}catch (Exception e){
    	}
        return false;
    }

    public void setSelectListener(SelectListener l) {
	    this.selectListener = l;
	}

	/**
	 * Null observers are ignored instead of being passed to the superclass.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
