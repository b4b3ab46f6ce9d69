package discover;

import com.torbedor.iReader.app.URL;

/**
 * Addresses of the discover (activities and features) list.
 */
public class DiscoverConstants {
    /** The discover list; it carries a query, so more parameters join with '&'. */
    public static final String DISCOVER_URL = URL.URL_BASE_PHP + "/discover/list?v=1";
}
