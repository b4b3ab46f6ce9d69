package app.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class NetUtils {

    /**
     * The host's addresses: MODE_DEFAULT in the system's order, MODE_BALANCED with IPv4 first,
     * MODE_STRICT IPv4 only when it has any.
     */
    public static InetAddress[] resolveAll(String host, int mode) throws UnknownHostException {
        InetAddress[] all = InetAddress.getAllByName(host);
        if (mode == HostResolver.MODE_DEFAULT) {
            return all;
        }
        List<InetAddress> v4 = new ArrayList<>();
        List<InetAddress> other = new ArrayList<>();
        for (InetAddress a : all) {
            (a instanceof Inet4Address ? v4 : other).add(a);
        }
        if (mode != HostResolver.MODE_STRICT || v4.isEmpty()) {
            v4.addAll(other);
        }
        return v4.toArray(new InetAddress[0]);
    }

    /** The stream's bytes as trimmed UTF-8 text; the stream is closed. */
    public static String readString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8").trim();
        } finally {
            in.close();
        }
    }
}
