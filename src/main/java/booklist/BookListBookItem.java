package booklist;

import android.text.TextUtils;

/** A book entry of a book list, with what the editor chose for it. */
public class BookListBookItem extends BookListItem {
    public String bookId;
    public EditInfo editInfo = new EditInfo();

    public boolean hasBookId() {
        return !TextUtils.isEmpty(bookId);
    }

    public String getBookId() {
        return bookId;
    }

    public static class EditInfo {
        public boolean selected;
        public String desc;
    }
}
