package cloudinfo;

import java.io.Serializable;

/**
 * The user's cloud space for local books: its size and what is used (bytes), and the last shelf
 * sync (seconds) with what it did.
 */
public class BookCloudInfo implements Serializable {
    public long totalSize;
    public long usedSize;
    public long syncTime;
    public String syncDetail;
}
