package viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.read.Book.BookHighLight;

import app.reader.chapter.NoteViewOptions;
import model.ReaderItem;

/** A highlight (with the idea written on it, when there is one): chapter head, text in its colour, idea, date. */
public class HighlightViewHolder extends NoteViewHolder<ReaderItem> {
    private final TextView header;
    private final TextView summary;
    private final TextView remark;
    private final TextView date;

    public HighlightViewHolder(Context context, NoteViewOptions options) {
        super(context, options);
        header = addText(options.subTextColor);
        summary = addText(options.textColor);
        remark = addText(options.textColor);
        date = addText(options.subTextColor);
    }

    @Override
    public void bind(ReaderItem item, int position) {
        BookHighLight light = (BookHighLight) item;
        header.setVisibility(light.showHeader && light.sortByChap ? View.VISIBLE : View.GONE);
        header.setText(chapterOf(light));
        summary.setText(light.summary);
        summary.setBackgroundColor(light.color & 0x40FFFFFF);
        boolean hasIdea = light.remark != null && !light.remark.isEmpty();
        remark.setVisibility(hasIdea ? View.VISIBLE : View.GONE);
        remark.setText(light.remark);
        date.setText(dateOf(light.style));
        bindNote(light, position);
    }
}
