/*
 * Lets the shelf reach its view for layout refresh, display mode, touch handling and edit mode.
 */
package app.bookshelf;

import android.view.MotionEvent;

public interface ShelfViewCallback {

	void refreshLayout();

	void setDisplayMode(int mode);

	boolean interceptTouch(MotionEvent event);

	boolean onTouchEvent(MotionEvent ev);

	boolean isEditMode();

	void exitEditMode();

}
