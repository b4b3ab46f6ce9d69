package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The folders to move books into (BookFolderAdapter's grid), three a row like the shelf.
 */
public class ViewGridMoveToFolder extends GridView {

    public ViewGridMoveToFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(3);
    }
}
