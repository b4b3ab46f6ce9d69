/*
 * Runnable that reopens a book in the TXT browser activity. It finishes any current browser
 * fragment, installs a new BookBrowserFragment, opens filePath, then passes params to the cloud
 * sync manager.
 */
package app.reader;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment;

import app.webdownload.CloudSyncManager;

import org.json.JSONObject;

public class TxtBrowserOpenTask implements Runnable {

    public final Activity_BookBrowser_TXT activity;
    public final String filePath;
    public final JSONObject params;

    public TxtBrowserOpenTask(Activity_BookBrowser_TXT activity, String filePath, JSONObject params) {
        this.activity = activity;
        this.filePath = filePath;
        this.params = params;
    }

    @Override
    public void run() {
        // The existing fragment is finished before its replacement is set, and the lookup is
        // repeated for the finish call.
        if (Activity_BookBrowser_TXT.getBookBrowserFragment(activity) != null) {
            activity.getCoverFragmentManager().finishFragment(Activity_BookBrowser_TXT.getBookBrowserFragment(activity), false);
        }
        Activity_BookBrowser_TXT.setBookBrowserFragment(activity, new BookBrowserFragment());
        Activity_BookBrowser_TXT.openBook(activity, filePath);
        // Sync runs only after openBook returns, on the same thread as the rest of run.
        CloudSyncManager.INSTANCE.process(params, false, false, false);
    }
}
