package loginui;

/** The agreement row of a login page: the user agreement link, the privacy policy link, the agree box. */
public interface PhoneVerifyCallback {
    void onMainAction();

    void onSubAction();

    void onOtherAction();
}
