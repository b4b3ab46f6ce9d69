package app.filter;

import android.view.View;

/** A shelf filter was picked: the view's tag is the filter (shelf type 0 to 9). */
public interface FilterListener {
    void onClick(View v);
}
