package loginui;

/** The password page's "forgot password" link. */
public interface ForgetPwdCallback {
    void onForgetPwd();
}
