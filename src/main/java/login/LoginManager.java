package login;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;

public class LoginManager {

    /** The user agreement and privacy rows are left out while this build has no address for them. */
    public static boolean shouldHideAgreements() {
        return TextUtils.isEmpty(URL.URL_AGREEMENT) || TextUtils.isEmpty(URL.URL_PRIVACY);
    }
}
