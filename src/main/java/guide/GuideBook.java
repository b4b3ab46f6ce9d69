package guide;

/** A book (type 1), book list (2) or album (3) that the first-run guide puts on the shelf. */
public class GuideBook {
    public int type;
    public int bookId;
    public int bookType;
    public String url;
    public String name;
    public boolean isEpubSerial;
    public int catalogType;
    public String genreName;
    public int genreId;
    public int orderId;
}
