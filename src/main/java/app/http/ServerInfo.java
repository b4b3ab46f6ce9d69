package app.http;

public class ServerInfo {
    public String host;
    public int port;
    public int timeoutMs;
    public String address;
}
