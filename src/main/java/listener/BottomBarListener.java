package listener;

import android.view.View;

/**
 * Clicks on the shelf's edit bar; the clicked view's tag is the action id (1 delete, 2 move,
 * 4 share, 5 more, 6 add to a book list).
 */
public interface BottomBarListener {
    void onClick(View v);
}
