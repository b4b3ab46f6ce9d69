package account.login;

/** Hears one LoginRequest: onStart before the post, onFinish with the parsed answer. */
public interface LoginCallback {
    void onStart();

    void onFinish(boolean success, String result, int errorCode, String message, String pcodeSid, boolean isNewlyBound, boolean merged);
}
