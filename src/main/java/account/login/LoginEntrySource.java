package account.login;

/**
 * Where a sign-in was started from; passed to the login screen under "LauncherBy".
 */
public enum LoginEntrySource {
    CloudSync,
    Person,
    JSBindPhone,
    JSSwitchUser,
    JSAuthor,
    JSChangePwd,
    TFLogin,
    LocalDownLoad,
    Unknow
}
