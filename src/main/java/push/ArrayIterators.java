package push;

import java.util.ArrayList;

/**
 * A parsed push payload: its type, whether its books download automatically, and its books.
 */
public class ArrayIterators {
    public int type = -1;
    public int autoDownload;
    public ArrayList<PushBookInfo> books = new ArrayList<>();
}
