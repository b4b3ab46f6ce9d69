package draft;

import java.io.Serializable;

/** The title and description typed for a book list being written. */
public class DraftHeader implements Serializable {
    public String title;
    public String desc;
}
