package comic;

/**
 * The read modes kept for a cartoon in one orientation: the default mode, the mode last read in
 * and the display-mode flags (CartoonHelper).
 */
public class ReadPosition {
    public int defaultMode = -1;
    public int mode = -1;
    public int screenMode;
}
