package listener;

import android.view.View;

/**
 * A press on the shelf layout outside the open folder's name area.
 */
public interface ShelfViewClickListener {
    void onTouched(View v);
}
