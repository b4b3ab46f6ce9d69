package th;

/**
 * Where a book was last read as the cloud keeps it: the position, the device and when.
 */
public class ReadProgress {
    public String position;
    public String deviceName;
    public long lastUpdateDate;
}
