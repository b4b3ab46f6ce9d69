package login;

import android.os.Bundle;

/**
 * Hears an account request: onStart before it is sent, onResult with the answer's fields.
 */
public interface RequestListener {
    void onStart();

    void onResult(boolean success, Bundle bundle);
}
