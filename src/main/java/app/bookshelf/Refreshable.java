/*
 * Implemented by anything that can be told to refresh itself.
 */
package app.bookshelf;

public interface Refreshable {

	void refresh();
}
