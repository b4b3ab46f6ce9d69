/*
 * An abstract factory for item views: createView gets a possibly reusable old view and the parent,
 * and the base holds a context, an enabled flag and spacing and padding defaults.
 */
package app.bookshelf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class BookItemViewFactory {

    public boolean enabled = true;

    public int spacing = 8;

    public int paddingHorizontal = 15;

    public int paddingVertical = 15;

    public Context context;

    public BookItemViewFactory(Context context) {
        this.context = context;
    }

    public abstract View createView(View oldView, ViewGroup parent);

}
