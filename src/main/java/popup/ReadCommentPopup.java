package popup;

import android.app.Activity;
import android.view.ViewGroup;

import book.Book;

/** A long message of the book shown in the reading popup at the screen's bottom. */
public class ReadCommentPopup extends ReadPopupWindow {
    public interface CommentPopupListener extends ReadPopupListener {
        @Override
        default void onShow() {
        }
    }

    public ReadCommentPopup(Activity activity, ViewGroup parent, Book book) {
        super(activity, book, parent, null);
    }

    public void setCommentListener(CommentPopupListener listener) {
        setPopupListener(listener);
    }

    public void setCommentText(String text) {
        show(text);
    }
}
