package app.http;

public class FailureInfo {
    public int code;
    public String message;
}
