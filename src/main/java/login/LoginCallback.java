package login;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Hears a platform (QQ, Weibo) sign-in (its start, the user's cancel and the result) or a session
 * check (onStart, onResult); a listener overrides the calls it needs.
 */
public interface LoginCallback {
    default void onLoginResult(boolean success, int errorCode, @Nullable String errorMsg) {
    }

    default void onLoginStart() {
    }

    default void onLoginCancel() {
    }

    default void onStart() {
    }

    default void onResult(boolean succeed, Bundle result) {
    }
}
