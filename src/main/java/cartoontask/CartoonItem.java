package cartoontask;

import android.graphics.Bitmap;

/**
 * A page picture that finished loading (message 910015, or 910016 without a picture when it
 * failed), with the book, chapter and page it belongs to.
 */
public class CartoonItem {
    public String bookId;
    public int chapterId;
    public int pageIndex;
    public Bitmap bitmap;
}
