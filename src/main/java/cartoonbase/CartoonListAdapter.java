package cartoonbase;

import android.widget.BaseAdapter;

/**
 * The adapter of the up-down cartoon list.
 */
public abstract class CartoonListAdapter extends BaseAdapter {
}
