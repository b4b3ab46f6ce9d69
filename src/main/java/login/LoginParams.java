package login;

import com.torbedor.iReader.account.IAccountChangeCallback;

/**
 * What a platform sign-in reports to: the sign-in callback and the account change callback.
 */
public class LoginParams {
    public LoginCallback loginCallback;
    public IAccountChangeCallback accountChangeCallback;

    public void setLoginCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    public void setAccountChangeCallback(IAccountChangeCallback callback) {
        accountChangeCallback = callback;
    }
}
