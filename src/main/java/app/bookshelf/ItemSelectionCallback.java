/*
 * Lets shelf views ask which positions are selected or focused, and change the selection.
 */
package app.bookshelf;

public interface ItemSelectionCallback {

	boolean isItemSelected(int position);

	void setItemSelected(int position, boolean selected);

	int getSelectedCount();

	boolean isItemFocused(int position);

}
