/*
 * Callback for a tap on a bookshelf item, given its holder and view.
 */
package com.torbedor.iReader.bookshelf.parser;

import android.view.View;

import com.torbedor.iReader.bookshelf.item.BookHolder;

public interface Listener_ClickItem
{
    void onBookClickListener(BookHolder holder, View view);
}
