package dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

/**
 * Keeps the user's answer to the privacy agreement dialog.
 */
public class DialogUtil {

    public static final String ACTION_PRIVACY_RESULT = "dialog.privacy_result";
    public static final String EXTRA_AGREED = "agreed";
    private static final String PREFS = "privacy_dialog";
    private static final String KEY_AGREED = "privacy_agreed";

    private DialogUtil() {
    }

    public static void setPrivacyAgreed(boolean agreed) {
        APP.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_AGREED, agreed).apply();
    }

    /**
     * The agreement dialog shown at launch was answered: the answer is kept and announced in the
     * app with the action ACTION_PRIVACY_RESULT.
     */
    public static void onPrivacyResult(boolean agreed) {
        setPrivacyAgreed(agreed);
        Intent intent = new Intent(ACTION_PRIVACY_RESULT);
        intent.putExtra(EXTRA_AGREED, agreed);
        ActionManager.sendBroadcast(intent);
    }

    /** A message over activity with one OK button; nothing while activity is gone. */
    public static void showDialog(Activity activity, String title, String msg, String button, IDefaultFooterListener listener) {
        if (activity != null && !activity.isFinishing()) {
            APP.showDialog_OK(title, msg, listener, null);
        }
    }
}
