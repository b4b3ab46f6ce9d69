package app.config.model;

/**
 * Settings the app keeps about its servers. Fields are public so that fastjson can store and read
 * them, and so that callers can change one in place.
 */
public class ServerConfig {

    public SslConfig sslConfig = new SslConfig();

    public static class SslConfig {
        /** Whether requests go over SSL; turned off after a handshake failure. */
        public boolean enabled = true;
    }
}
