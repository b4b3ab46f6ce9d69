package model;

/** A row of the reader's notes list; its kind picks the row's look (NotesAdapter.TYPE_*). */
public interface ReaderItem {
    int getUIType();
}
