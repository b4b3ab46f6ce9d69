package app.http;

public class ProgressInfo {
    public int totalBytes;
    public int sentBytes;
}
