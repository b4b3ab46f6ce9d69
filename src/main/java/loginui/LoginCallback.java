package loginui;

import account.login.LoginType;

/** A login page's login button: the kind of login and what was typed. */
public interface LoginCallback {
    void onLogin(LoginType loginType, String username, String password);
}
