package viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.read.Book.BookHighLight;
import com.vellelor.iReaderFree.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.reader.chapter.NoteViewOptions;
import listener.ItemListener;
import model.ReaderItem;
import note.Bookmark;
import note.Note2;

/** A row of the notes list: a column of texts with a check box for the check mode. */
public abstract class NoteViewHolder<T extends ReaderItem> extends RecyclerView.ViewHolder {
    protected final NoteViewOptions options;
    protected final LinearLayout column;
    protected final CheckBox checkBox;
    protected ItemListener listener;

    protected NoteViewHolder(Context context, NoteViewOptions options) {
        super(new LinearLayout(context));
        this.options = options;
        LinearLayout row = (LinearLayout) itemView;
        row.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        checkBox = new CheckBox(context);
        row.addView(checkBox);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        row.addView(column, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public abstract void bind(T item, int position);

    protected TextView addText(int color) {
        TextView text = new TextView(itemView.getContext());
        text.setTextColor(color);
        column.addView(text);
        return text;
    }

    /** The chapter a note stands in, as its idea record names it. */
    protected static String chapterOf(Note2 note) {
        String name = note instanceof Bookmark ? ((Bookmark) note).chapterName
                : note instanceof BookHighLight && ((BookHighLight) note).mIdea != null ? ((BookHighLight) note).mIdea.chapterName : null;
        if (name == null || name.isEmpty()) {
            int chapter = note instanceof Bookmark ? ((Bookmark) note).chapterId
                    : note instanceof BookHighLight && ((BookHighLight) note).mIdea != null ? ((BookHighLight) note).mIdea.chapterId : 0;
            name = chapter > 0 ? String.format(itemContext().getString(R.string.idea_from_chapter), chapter) : "";
        }
        return name;
    }

    private static Context itemContext() {
        return com.torbedor.iReader.app.APP.getAppContext();
    }

    protected static String dateOf(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /** Taps go to the listener; in the check mode the box ticks the row. */
    protected void bindNote(final Note2 note, final int position) {
        checkBox.setVisibility(note.showCheckBox ? View.VISIBLE : View.GONE);
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(note.isItemChecked);
        checkBox.setOnCheckedChangeListener((box, checked) -> {
            note.isItemChecked = checked;
            if (listener != null) {
                listener.onItemChecked(note);
            }
        });
        itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(note, position);
            }
        });
        itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onItemLongClick(note, position);
            }
            return listener != null;
        });
    }
}
