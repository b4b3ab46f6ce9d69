/*
 * Declares drag and drop callbacks passing source, target and position as untyped objects.
 */
package app.reader.chapter;

public interface ReadCallback {

    void onItemDrag(Object fromView, Object view, int position);

    void onItemDrop(Object fromView, Object view, int position);
}
