package listener;

import model.ReaderItem;
import note.Note2;

/** What the user does to a row of the notes list. */
public interface ItemListener {
    void onItemClick(ReaderItem item, int position);

    void onItemLongClick(ReaderItem item, int position);

    void onItemChecked(Note2 item);

    void onGroupChecked(Note2 header);
}
