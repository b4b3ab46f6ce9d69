package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbedor.iReader.ui.view.newuserundertake.NewUserPreferenceBookView;

import java.util.ArrayList;
import java.util.List;

import model.BookItem2;

/**
 * The books of the new-user book grid; chosen books are ringed. Once the gift is claimed the books
 * are dimmed; taps still reach the listeners, which decide what they mean.
 */
public class BookAdapter extends BaseAdapter {

    public interface OnBookClickListener {
        void onBookClick(BookItem2 book, NewUserPreferenceBookView view);
    }

    public interface OnBookLongClickListener {
        void onBookLongClick(BookItem2 book, NewUserPreferenceBookView view);
    }

    public static final int SELECTED_COLOR = 0xFFE8554D;
    public static final float CLAIMED_ALPHA = 0.6F;

    public final Context context;
    public List<BookItem2> books = new ArrayList<BookItem2>();
    public boolean claimed;
    public OnBookClickListener onBookClickListener;
    public OnBookLongClickListener onBookLongClickListener;

    public BookAdapter(Context context) {
        this.context = context;
    }

    public void setBooks(List<BookItem2> books) {
        this.books = books == null ? new ArrayList<BookItem2>() : books;
        notifyDataSetChanged();
    }

    public void setClaimed(boolean claimed) {
        this.claimed = claimed;
        notifyDataSetChanged();
    }

    public void setOnBookClickListener(OnBookClickListener listener) {
        onBookClickListener = listener;
    }

    public void setOnBookLongClickListener(OnBookLongClickListener listener) {
        onBookLongClickListener = listener;
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public BookItem2 getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NewUserPreferenceBookView view = convertView instanceof NewUserPreferenceBookView
                ? (NewUserPreferenceBookView) convertView : new NewUserPreferenceBookView(context);
        final BookItem2 book = getItem(position);
        view.getTextView().setText(book.title);
        view.getTextView().setMaskColor(book.selected ? SELECTED_COLOR : 0);
        view.setAlpha(claimed ? CLAIMED_ALPHA : 1F);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBookClickListener != null) {
                    onBookClickListener.onBookClick(book, view);
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onBookLongClickListener != null) {
                    onBookLongClickListener.onBookLongClick(book, view);
                    return true;
                }
                return false;
            }
        });
        return view;
    }
}
