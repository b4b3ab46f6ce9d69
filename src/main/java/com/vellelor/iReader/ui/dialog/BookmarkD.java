/*
 * Shows the open book's bookmarks in a list dialog and lets the user open, delete, rename or clear
 * them. The book comes from the UserData singleton in onCreate, so onCreate must run before
 * loadBookmarks or any menu action. A tap sends the row id to a BookmarkClickListener and closes
 * the dialog. A long-press stores the selection in shared fields and opens a menu, and the chosen
 * action reads those fields. Delete and clear write to bookDatabase first, and they change the
 * in-memory list and adapter only when that write reports success.
 */
package com.vellelor.iReader.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellelor.iReader.R;
import com.vellelor.iReader.data.UserData;
import com.vellelor.iReader.data.Bookmark;
import com.vellelor.iReader.book.BookData;
import com.vellelor.iReader.listener.BookmarkClickListener;
import com.vellelor.iReader.ui.adapter.BookmarkAdapter;
import com.vellelor.iReader.data.AppState;

import java.util.ArrayList;

public class BookmarkD extends Dialog {
	UserData userData;
	BookData bookData;
	Bookmark selectedBookmark;
	/**
	 * Row id from the last long-press. The delete and edit actions cast it to int and use it as
	 * the index into bookData's bookmark list.
	 */
	long selectedPosition;
	/**
	 * Stays -1 until a row is long-pressed; after that it holds the list position of that row.
	 */
	int selectedIndex;
	
	TextView emptyText;
	ListView bookmarkList;
	Context context;
	
	public BookmarkD(Context context) {
		super(context);
        this.context = context;
        selectedIndex = -1;
	}
	
	public BookmarkD(Context context, int theme) {
		super(context, theme);
        this.context = context;
        selectedIndex = -1;
	}
	
	protected final void showOptionMenu() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		// Rows come from R.array.bookmark, and dialogClickHandler maps the tapped row index to an
		// action.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.bookmark, R.layout.menu_list_item);
		builder.setAdapter(adapter, dialogClickHandler);

		builder.show();
	}
	
	protected final void deleteBookmark() {
		Bookmark b = bookData.getBookmark((int)selectedPosition);
		if (b != null) {
			// When the database delete fails, the row stays in the list and an error toast
			// appears. Only a successful delete removes the bookmark from bookData and redraws the
			// adapter.
			userData.bookDatabase.open();
			boolean ret = userData.bookDatabase.deleteBookmark(b.id);
			if (!ret) {
				Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
			} else {
				bookData.removeBookmark((int)selectedPosition);
				BookmarkAdapter adapter = (BookmarkAdapter) bookmarkList.getAdapter();
				adapter.notifyDataSetChanged();
				// Removing the last bookmark closes the dialog. For example, with one bookmark
				// left, getCount() becomes 0 after removal and dismiss() runs.
				if (adapter.getCount() <= 0)
					dismiss();
			}
		}
	}
	
	/**
	 * Deletes every bookmark of the book by bookInfo.bookId. On success nothing is left to show, so
	 * the dialog closes.
	 */
	protected final void clearAll() {
		userData.bookDatabase.open();
		boolean ret = userData.bookDatabase.deleteBookmarks(bookData.bookInfo.bookId);
		if (!ret) {
			Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
		} else {
			bookData.clearBookmarks();
			BookmarkAdapter adapter = (BookmarkAdapter) bookmarkList.getAdapter();
			adapter.notifyDataSetChanged();
			dismiss();
		}
	}
	
	/**
	 * Opens a rename prompt filled with the selected bookmark's name. Confirming changes only the
	 * Bookmark object's name in memory and redraws the list; there is no database call in this
	 * method.
	 */
	protected final void editBookmark() {
		final Bookmark bookmark = bookData.getBookmark((int) selectedPosition);
		if (bookmark != null) {
			LayoutInflater factory = LayoutInflater.from(context);
			View v = factory.inflate(R.layout.bookmark_add, null);
			AlertDialog.Builder ab = new AlertDialog.Builder(context);
			ab.setView(v);
			
			final EditText nameEdit = (EditText) v.findViewById(R.id.edit_bookmark_name);
			nameEdit.setText(bookmark.name, TextView.BufferType.EDITABLE);
			nameEdit.requestFocus();
			// Puts the cursor after the last character, so a 7-character name gives selection 7.
			nameEdit.setSelection(nameEdit.getText().toString().length());
			ab.setTitle(R.string.add_bookmark);
			// The OK button gets an empty listener here only so that the button exists; its real
			// handler is attached after show(). With swapped order, OK sits in the negative slot
			// and Cancel in the positive one.
			if (AppState.isButtonOrderSwapped())
				ab.setNegativeButton(R.string.OK, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			else
				ab.setPositiveButton(R.string.OK, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			final AlertDialog d = ab.create();
			if (AppState.isButtonOrderSwapped())
				d.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.cancel), (Message) null);
			else
				d.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), (Message) null);
			// getButton returns the buttons only after the dialog is shown, so the listeners below
			// must be set after show().
			d.show();
			if (AppState.isButtonOrderSwapped())
				d.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bookmark.name = nameEdit.getText().toString();
						refreshList();
						d.dismiss();
					}
				});
			else 
				d.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bookmark.name = nameEdit.getText().toString();
						refreshList();
						d.dismiss();
					}
				});
		}
	}
	
	protected final void refreshList() {
		BookmarkAdapter adapter = (BookmarkAdapter) bookmarkList.getAdapter();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Call this only after onCreate has set bookmarkList and bookData. If an adapter is already
	 * attached, it swaps in the current bookmarks; otherwise it builds a new adapter and attaches
	 * it.
	 */
	public void loadBookmarks() {
		BookmarkAdapter adapter = (BookmarkAdapter) bookmarkList.getAdapter();
		if (adapter != null) {
			adapter.setItems(bookData.getBookmarks());
			adapter.notifyDataSetChanged();
		} else {
			ArrayList<Bookmark> array = bookData.getBookmarks();
			adapter = new BookmarkAdapter(context, array);
			bookmarkList.setAdapter(adapter);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bookmark_list);
		
		userData = UserData.getInstance();
        // All list, delete and clear actions work on this current book.
        bookData = userData.currentBook;
        
        bookmarkList = (ListView) findViewById(R.id.bookmarkList);
        bookmarkList.setOnItemLongClickListener(itemLongClickHandler);
        bookmarkList.setLongClickable(true);
        bookmarkList.setSmoothScrollbarEnabled(true);
        bookmarkList.setCacheColorHint(0);
        bookmarkList.setOnItemClickListener(itemClickHandler);
        
        emptyText = (TextView) findViewById(R.id.emptyText);
        emptyText.setText(context.getString(R.string.no_bookmark)); 
        setCanceledOnTouchOutside(true);
	}
	
	@Override
	protected void onStart() {
		
	}

	@Override
	protected void onStop() {
		
	}

	BookmarkClickListener itemClickListener;
	
	AdapterView.OnItemClickListener itemClickHandler = new AdapterView.OnItemClickListener() {
		  @Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			  if (itemClickListener != null) {
				  // The listener receives the row id, not the position. If no listener is set, the
				  // dialog still closes.
				  itemClickListener.BookmarkClicked(id);
			  }
			  dismiss();
		  }
	};
	
	private AdapterView.OnItemLongClickListener itemLongClickHandler = 
		new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				// If v or the adapter is null, the earlier selection is kept, and the menu below
				// still opens and acts on it.
				if (v != null) {
					BookmarkAdapter adapter = (BookmarkAdapter) parent.getAdapter();
					if (adapter != null) {
						selectedIndex = position;
						selectedBookmark = (Bookmark) adapter.getItem(position);
						selectedPosition = id;
					}
				}

				showOptionMenu();
				
				// Returning true consumes the long-press, so no ordinary item click follows it.
				return true;
			}
		};
		
	private DialogInterface.OnClickListener dialogClickHandler =
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int which) {
				switch (which) {
				case 0:		// delete
					deleteBookmark();
					break;
					
				case 1:		// edit
					editBookmark();
					break;
					
				case 2:		// clear
					clearAll();
					break;
					
				default:
					break;
				}
			}
		};
	
	public final void setItemClickListener(BookmarkClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
}
