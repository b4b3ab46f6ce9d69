package scheme;

import android.net.Uri;

import app.bookshelf.sync.SyncSchemeHelper;

/**
 * Start-up entry for links that open the app (a scheme the sync helper knows).
 */
public class SchemeHandler {

    public static boolean canHandle(Uri uri) {
        return uri != null && uri.getScheme() != null && SyncSchemeHelper.isSchemeSupported(uri.getScheme());
    }

    /** fromWelcome: the link arrived through the splash on a warm start. */
    public static void handle(Uri uri, boolean fromWelcome) {
        if (canHandle(uri)) {
            SyncSchemeHelper.handleUri(uri, fromWelcome);
        }
    }
}
