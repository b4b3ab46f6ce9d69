package viewholder;

import android.content.Context;
import android.widget.TextView;

import app.reader.chapter.NoteViewOptions;
import model.ReaderItem;
import note.Note2;

/** A chapter's head row: its name, and in the check mode a box that ticks the whole chapter. */
public class HeaderViewHolder extends NoteViewHolder<ReaderItem> {
    private final TextView title;

    public HeaderViewHolder(Context context, NoteViewOptions options) {
        super(context, options);
        title = addText(options.subTextColor);
    }

    @Override
    public void bind(ReaderItem item, int position) {
        final Note2 head = (Note2) item;
        title.setText(chapterOf(head));
        checkBox.setVisibility(head.showCheckBox ? android.view.View.VISIBLE : android.view.View.GONE);
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(head.isGroupChecked);
        checkBox.setOnCheckedChangeListener((box, checked) -> {
            head.isGroupChecked = checked;
            if (listener != null) {
                listener.onGroupChecked(head);
            }
        });
    }
}
