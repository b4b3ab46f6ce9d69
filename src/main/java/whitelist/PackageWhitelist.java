package whitelist;

import java.util.HashSet;
import java.util.Set;

/**
 * Package names found installed during this process, so that later checks need not ask the
 * PackageManager again.
 */
public class PackageWhitelist {

    private static final Set<String> packages = new HashSet<>();

    public static synchronized void add(String packageName) {
        if (packageName != null) {
            packages.add(packageName);
        }
    }

    public static synchronized boolean contains(String packageName) {
        return packageName != null && packages.contains(packageName);
    }
}
