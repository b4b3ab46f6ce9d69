/*
 * Callbacks for an item added at or removed from a position, with matching type codes 1 and 2.
 */
package app.bookshelf;

public interface DataEventListener {
    public static final int TYPE_ADD = 1;
    public static final int TYPE_REMOVE = TYPE_ADD + 1;

    public void onAdd(int position, Object object);
    public void onRemove(int position, Object object);
}
