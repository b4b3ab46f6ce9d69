package bookapi;

/**
 * The membership offer of a book: a banner (showType 1: icon, title, subTitle) or a popup.
 */
public class VipBean {
    public int showType;
    public String icon;
    public String title;
    public String subTitle;
    public Popup popup;

    /** Shown instead of the banner while status is 1. */
    public static class Popup {
        public int status;
        public String image;
        public String title;
    }
}
