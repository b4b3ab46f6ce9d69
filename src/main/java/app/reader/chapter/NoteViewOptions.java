package app.reader.chapter;

/** The colours of the notes list rows (day or night reading). */
public class NoteViewOptions {
    public int textColor = 0xFF222222;
    public int subTextColor = 0xFF888888;
}
