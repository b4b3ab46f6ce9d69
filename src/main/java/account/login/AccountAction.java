package account.login;

/**
 * What the login screen is opened for (intent extra "LauncherFor").
 */
public enum AccountAction {
    BIND_PHONE,
    CHANGE_PWD,
    LOGIN,
    NEED_BIND,
    NEED_VERIFY
}
