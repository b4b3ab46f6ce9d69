/*
 * Adapts the app's account singleton to the IAccountBinder interface, so code that only knows the
 * interface can read login state and identity fields and get signed strings. Most methods forward
 * straight to Account.getInstance() and return its answer unchanged, so no state is kept here.
 * logout and loadAccount trigger the singleton's own clearing and loading.
 */
package account;

import android.os.Bundle;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.account.IAccountBinder;

public class AccountBinder implements IAccountBinder {
    @Override
    public String getUserID() {
        return Account.getInstance().getUid();
    }

    @Override
    public String getUserName() {
        return Account.getInstance().getUserName();
    }

    @Override
    public String getNickName() {
        return Account.getInstance().getNickname();
    }

    @Override
    public String getUserPhone() {
        return Account.getInstance().getPhone();
    }

    @Override
    public String getZyeid() {
        return Account.getInstance().getZyEid();
    }

    @Override
    public String getUserAvatar() {
        return Account.getInstance().getAvatar();
    }

    @Override
    public boolean hasAccount() {
        return Account.getInstance().isLoggedIn();
    }

    /**
     * Returns the result of Account.signRequest on the given string, not a stored user ID.
     */
    @Override
    public String getAuthUID(String varStr) {
        return Account.getInstance().signRequest(varStr);
    }

    @Override
    public String getUserType() {
        return Account.getInstance().getUserType();
    }

    @Override
    public String getUserSSID() {
        return Account.getInstance().getZysid();
    }

    @Override
    public boolean hasToken() {
        return Account.getInstance().hasZysid();
    }

    @Override
    public boolean hasZyEid() {
        return Account.getInstance().hasZyEid();
    }

    /**
     * Reports whether the last login succeeded, as Account.isLastLoginSuccess sees it.
     */
    @Override
    public boolean hasAccountFirstLoad() {
        return Account.getInstance().isLastLoginSuccess();
    }

    @Override
    public boolean checkRealName() {
        // True means the account module asks for a real-name check, as needRealNameCheck reports.
        return Account.getInstance().needRealNameCheck();
    }

    @Override
    public String getAuthInfo(String varStr) {
        return "";
    }

    @Override
    public String getRecryptString(String varStr) {
        // Delegates to buildSignedUrl, so the caller gets back a signed URL built from the input
        // string.
        return Account.getInstance().buildSignedUrl(varStr);
    }

    @Override
    public Object transactObject(int command, Object args, Callback callback) {
        return null;
    }

    @Override
    public Bundle transact(Bundle args, Callback callback) {
        return null;
    }

    @Override
    public void logout() {
        Account.getInstance().clearAccountData();
    }

    @Override
    public void loadAccount() {
        // Loads using the application instance as the context and null as the second argument.
        Account.getInstance().loadAccount(IreaderApplication.getInstance(), null);
    }
}
