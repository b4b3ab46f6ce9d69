package app.http;

import com.torbedor.iReader.tools.LOG;

import java.net.InetAddress;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Counts DNS events by type (1 hijack, 5 refresh failed, 6 no fallback address) and logs them. */
public class DnsStats {
    private static final String TAG = "DnsStats";
    private static final ConcurrentHashMap<Integer, AtomicInteger> COUNTS = new ConcurrentHashMap<>();

    public static void report(int type, String host) {
        report(type, host, null, false);
    }

    public static void report(int type, String host, InetAddress address, boolean fixed) {
        COUNTS.putIfAbsent(type, new AtomicInteger());
        int n = COUNTS.get(type).incrementAndGet();
        log(type, fixed, host + " " + address + " #" + n);
    }

    public static void log(int type, boolean fixed, String msg) {
        LOG.D(TAG, type + (fixed ? " fixed " : " ") + msg);
    }
}
