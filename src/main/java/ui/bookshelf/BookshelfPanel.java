/*
 * Interface for a panel taking a mode, data and a click listener, and returning its View.
 */
package ui.bookshelf;

import android.view.View;

public interface BookshelfPanel {
    public void setMode(int mode);
    public void setData(Object data);
    public void setToolClickListener(final View.OnClickListener listener);
    public View getView();

}
