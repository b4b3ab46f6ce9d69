/*
 * Pairs an account string with a LoginType resolved through LoginType.fromValue.
 */
package account.login;

public class LoginTarget {
    public String account;
    public LoginType loginType;

    public LoginTarget(String target, int loginTypeCode) {
        this.account = target;
        this.loginType = LoginType.fromValue(loginTypeCode);
    }
}
