/*
 * Inflates a bookshelf item layout into this RelativeLayout and keeps a handle to its cover image
 * view, which the setBookCoverImage overloads feed. The grid row and column are plain values held
 * for the caller; nothing here reads them.
 */
package com.torbedor.iReader.bookshelf.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vellelor.iReaderFree15.R;

public class BookItemView extends RelativeLayout {
	public BookCoverImageView mBookCover;

	public int mGridRowIndex;
	public int mGridColumn;

	public BookItemView(Context context) {
		super(context);
		internalInflate();
	}

	public int getGridRowIndex() {
		return mGridRowIndex;
	}

	public void setGridRowIndex(int gridRowIndex) {
		mGridRowIndex = gridRowIndex;
	}

	public int getGridColumn() {
		return mGridColumn;
	}

	public void setGridColumn(int gridColumn) {
		mGridColumn = gridColumn;
	}

	/**
	 * Called from the constructor, so mBookCover is set before any setter runs. The layout must
	 * contain a BookCoverImageView with id book_cover_id.
	 */
	private void internalInflate() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.bookshelf_bookitem, this);
		mBookCover = (BookCoverImageView) findViewById(R.id.book_cover_id);
	}

	public void setBookCoverImage(Bitmap bitmap) {
		mBookCover.setImageBitmap(bitmap);
	}

	public void setBookCoverImage(Drawable drawable) {
		mBookCover.setImageDrawable(drawable);
	}

	public ImageView getBookCoverImage() {
		return mBookCover;
	}
}
