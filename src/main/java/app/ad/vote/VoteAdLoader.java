package app.ad.vote;

import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;

/**
 * The recommendation shown with the chapter vote of one book. It comes from the ad plugin: ready
 * once the plugin's proxy is there, which in this build it never is.
 */
public class VoteAdLoader {

    public final String bookId;
    private boolean ready;

    public VoteAdLoader(String bookId) {
        this.bookId = bookId;
    }

    public void load() {
        ready = ProxyFactory.createProxy(AdProxy.class) != null;
    }

    public boolean isReady() {
        return ready;
    }
}
