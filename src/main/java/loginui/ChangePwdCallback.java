package loginui;

/** The change-password page confirms the account and its old password. */
public interface ChangePwdCallback {
    void onChangePwd(String curPhone, String validCode);
}
