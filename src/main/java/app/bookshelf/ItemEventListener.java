/*
 * Single callback for a click (0) or long click (1) on an item view at a position.
 */
package app.bookshelf;

import android.view.View;

public interface ItemEventListener {
    public static final int TYPE_CLICK = 0;
    public static final int TYPE_LONG_CLICK = TYPE_CLICK + 1;

    public void onItemEvent(View view, int type, int position);
}
