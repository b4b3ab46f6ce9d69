package app.http;

import android.text.TextUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;

public class HostResolver implements Dns {

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_BALANCED = 4;

    public static final int MODE_STRICT = 6;


    public static final String DNSPOD_URL = com.torbedor.iReader.app.URL.SERVER + "/d?dn=";

    public static volatile List<String> trustedHosts;

    public static volatile ConcurrentHashMap<String,List<InetAddress>> expectedIps = new ConcurrentHashMap<>();

    public static volatile ConcurrentHashMap<String,InetAddress> dnspodCache = new ConcurrentHashMap<>();

    public static volatile ConcurrentHashMap<String, InetAddress[]> resolvedCache = new ConcurrentHashMap<>();

    public static volatile ConcurrentHashMap<String,InetAddress> overrideIps = new ConcurrentHashMap<>();

    public static volatile ConcurrentHashMap<String, List<InetAddress>> fallbackIps = new ConcurrentHashMap<>();

    public static volatile int queryMode = MODE_BALANCED;

    public static ConcurrentHashMap getResolvedCache() {
        return resolvedCache;
    }

    public static class HostResolveTask implements Runnable {

        public String host;

        public HostResolveTask(String host) {
            this.host = host;
        }

        @Override
        public void run() {
            if (!TextUtils.isEmpty(host)) {
                try {
                    InetAddress[] addresses = NetUtils.resolveAll(host, queryMode);
                    if(addresses != null){
                        getResolvedCache().put(host,addresses);
                    }
                } catch (Throwable e){
                    DnsStats.report(5,host);
                }
            }
        }
    }

    public static InetAddress queryDnspod(String host) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            String url = DNSPOD_URL + host;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setUseCaches(false);
            if (conn.getResponseCode() == 200) {
                InputStream in = conn.getInputStream();
                if (in != null) {
                    String ip = NetUtils.readString(in);
                    if(!TextUtils.isEmpty(ip)) {
                        return InetAddress.getByName(ip);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    public static void setFallbackIps(ConcurrentHashMap<String, List<InetAddress>> fallbackIps) {
        if(fallbackIps == null){
            HostResolver.fallbackIps.clear();
            return;
        }
        HostResolver.fallbackIps = fallbackIps;
    }

    public static void setExpectedIps(ConcurrentHashMap<String,List<InetAddress>> ips) {
        expectedIps = ips;
    }

    public static void setQueryMode(int queryMode) {
        HostResolver.queryMode = queryMode;
    }

    public static void setOverrideIps(ConcurrentHashMap<String,InetAddress> ips){
        overrideIps = ips;
    }

    public static void setTrustedHosts(List<String> trustedHosts) {
        HostResolver.trustedHosts = trustedHosts;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {

        InetAddress address;
        InetAddress[] list = null;
        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        } else {

            address = null;
            if (overrideIps.containsKey(hostname)) {
                address = overrideIps.get(hostname);
                if(address != null) {
                    return Collections.singletonList(address);
                }
            }
            if(!resolvedCache.containsKey(hostname)){
                try {
                    list = NetUtils.resolveAll(hostname, queryMode);
                    if (list != null && list.length > 0) {
                        address = list[0];
                    }
                } catch (Exception e){
                }
                if(list != null){
                    resolvedCache.put(hostname,list);
                }
            } else {
                list = resolvedCache.get(hostname);
                if (list != null && list.length > 0) {
                    address = list[0];
                }
                // serve the cached result and refresh it in the background
                TaskExecutor.execute(new HostResolveTask(hostname));
            }

            if(expectedIps.containsKey(hostname)) {
                List<InetAddress> realAddress = expectedIps.get(hostname);
                if (realAddress != null && !realAddress.contains(address)) {
                    if (address != null) {
                        DnsStats.log(-1, false, "dns hijack::" + address.toString());
                    }
                    InetAddress ipaddress = dnspodCache.get(hostname);
                    if (ipaddress == null) {
                        ipaddress = queryDnspod(hostname);
                        if (ipaddress != null) {
                            DnsStats.log(-1, false, "getDnspod ip:" + ipaddress.toString());
                            dnspodCache.put(hostname, ipaddress);
                        } else {
                            DnsStats.report(6,hostname);
                        }
                    }
                    if (ipaddress != null) {
                        if (address != null) {
                            DnsStats.log(-1, false, "fixdns:" + address.toString() + "->" + ipaddress.toString());
                        }
                        DnsStats.report(1,hostname,address,true);
                        return Collections.singletonList(ipaddress);
                    }
                    DnsStats.report(1,hostname,address,false);
                }
            }
            if(address != null){
                if(list != null && list.length > 0){
                    return Arrays.asList(list);
                } else {
                    return Collections.singletonList(address);
                }
            }
            InetAddress ipaddress = dnspodCache.get(hostname);
            if(ipaddress == null){
                ipaddress = queryDnspod(hostname);
            }
            if(ipaddress != null){
                return Collections.singletonList(ipaddress);
            }

            if(fallbackIps.containsKey(hostname)){
                return fallbackIps.get(hostname);
            }
            return Dns.SYSTEM.lookup(hostname);
        }
    }
}
