package shelfmsg;

/**
 * A book the reader tells the shelf about when it closes (the shelf handler's message 1111115).
 */
public class BookShelfMessage {
    public int resourceType;
    public String file;
    public String coverPath;
    public int type;
    public String name;
    public int bookId;
    public boolean isFolder;
}
