package viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import app.reader.chapter.NoteViewOptions;
import model.ReaderItem;
import note.Bookmark;

/** An idea written at a place of a chapter: chapter head, the idea, where in the chapter, date. */
public class BookmarkViewHolder extends NoteViewHolder<ReaderItem> {
    private final TextView header;
    private final TextView remark;
    private final TextView place;

    public BookmarkViewHolder(Context context, NoteViewOptions options) {
        super(context, options);
        header = addText(options.subTextColor);
        remark = addText(options.textColor);
        place = addText(options.subTextColor);
    }

    @Override
    public void bind(ReaderItem item, int position) {
        Bookmark mark = (Bookmark) item;
        header.setVisibility(mark.showHeader && mark.sortByChap ? View.VISIBLE : View.GONE);
        header.setText(chapterOf(mark));
        remark.setText(mark.remark);
        place.setText(String.format(Locale.US, "%.1f%%  %s", mark.percent * 100, dateOf(mark.style)));
        bindNote(mark, position);
    }
}
