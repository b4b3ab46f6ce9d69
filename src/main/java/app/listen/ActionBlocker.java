package app.listen;

import privacy.PrivacyDialogs;

/**
 * Until the privacy terms are agreed, controls from outside the page (media buttons, the
 * notification, the listening window) are blocked and page events are not reported.
 */
public class ActionBlocker {
    public static boolean isBlocked() {
        return !PrivacyDialogs.isPrivacyAgreed();
    }

    public static boolean isEnabled() {
        return PrivacyDialogs.isPrivacyAgreed();
    }
}
