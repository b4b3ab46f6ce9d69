/*
 * Callback for a long press on a bookshelf item, given its holder.
 */
package com.torbedor.iReader.bookshelf.parser;

import com.torbedor.iReader.bookshelf.item.BookHolder;

public interface Listener_LongPressedItem
{
    void onBookLongClickListener(BookHolder holder);
}
