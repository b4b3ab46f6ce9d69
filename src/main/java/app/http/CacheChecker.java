package app.http;

public interface CacheChecker {
    boolean isCacheAvailable(String url);
}
