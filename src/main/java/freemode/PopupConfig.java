package freemode;

/**
 * The free-mode offer the server returns: the mode it switches to and the page that describes it.
 */
public class PopupConfig {
    public int mode;
    public String detailUrl;

    public int getMode() {
        return mode;
    }

    public String getDetailUrl() {
        return detailUrl;
    }
}
