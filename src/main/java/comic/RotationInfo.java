package comic;

/**
 * The read modes of a cartoon when the screen turned: readMode the default mode, defaultChapter
 * the mode being read, chapterIndex the display-mode flags; orientation 1 portrait, 2 landscape.
 */
public class RotationInfo {
    public String bookId;
    public int readMode;
    public int defaultChapter;
    public int chapterIndex;
    public int orientation;
}
