package app.bookshelf.sign;

import com.torbedor.iReader.app.URL;

import app.http.HttpRequest;

/**
 * 书摘接口留下的应答
 */
public class DigestCache {
    public static void clear() {
        HttpRequest.removeCached(URL.URL_BOOKSHELF_DIGEST_READTIME);
    }
}
