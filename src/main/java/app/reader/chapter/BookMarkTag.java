package app.reader.chapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.vellelor.iReaderFree.R;

import java.util.ArrayList;
import java.util.Locale;

import book.Book;

/**
 * The bookmark list of the catalogue window: one row a mark with its text, its chapter (when the
 * core is open) and how far into the book it stands.
 */
public class BookMarkTag extends BaseTreeAdapter {
    private final int fontColor;
    private final LayoutCore core;

    public BookMarkTag(ArrayList list, Book book, int fontColor, LayoutCore core) {
        super(list, 0);
        this.fontColor = fontColor;
        this.core = core;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void remove(Object mark) {
        values.remove(mark);
        notifyDataSetChanged();
    }

    public void clear() {
        values.clear();
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pop_read_mark_item, parent, false);
        }
        BookMark mark = (BookMark) getItem(position);
        TextView text = convertView.findViewById(R.id.mark_summary);
        TextView info = convertView.findViewById(R.id.mark_info);
        text.setText(mark.mSummary);
        text.setTextColor(fontColor);
        String chapter = core == null ? null : core.getChapterNameByPosition(mark.mPositon);
        String percent = String.format(Locale.US, "%.1f%%", mark.mPercent * 100);
        info.setText(chapter == null ? percent : chapter + "  " + percent);
        info.setTextColor(fontColor);
        return convertView;
    }
}
