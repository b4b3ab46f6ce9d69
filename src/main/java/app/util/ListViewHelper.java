package app.util;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Heights of list rows measured before the list is laid out.
 */
public class ListViewHelper {

    /** The height of the first maxRows rows of adapter, with the dividers between them, at width. */
    public static int measureListHeight(ListView listView, ListAdapter adapter, int maxRows, int width) {
        int rows = Math.min(maxRows, adapter.getCount());
        int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < rows; i++) {
            View row = adapter.getView(i, null, listView);
            row.measure(widthSpec, heightSpec);
            height += row.getMeasuredHeight();
        }
        return height + Math.max(rows - 1, 0) * listView.getDividerHeight();
    }
}
