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

    /** The offer in use (FreeControl keeps it); an empty one before any came. */
    public static PopupConfig getInstance() {
        PopupConfig data = com.torbedor.iReader.free.FreeControl.getInstance().getFreeData();
        return data == null ? new PopupConfig() : data;
    }

    /** The current mode is applied again to the reader and the shelf. */
    public void refresh() {
        com.torbedor.iReader.free.FreeControl.getInstance().changeMode();
    }
}
