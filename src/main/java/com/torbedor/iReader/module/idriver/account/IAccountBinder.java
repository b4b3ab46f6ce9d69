package com.torbedor.iReader.module.idriver.account;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;

/** What a plugin may ask of the signed-in account (AccountBinder answers). */
public interface IAccountBinder {
    String getUserID();
    String getUserName();
    String getNickName();
    String getUserPhone();
    String getZyeid();
    String getUserAvatar();
    boolean hasAccount();
    String getAuthUID(String varStr);
    String getUserType();
    String getUserSSID();
    boolean hasToken();
    boolean hasZyEid();
    boolean hasAccountFirstLoad();
    boolean checkRealName();
    String getAuthInfo(String varStr);
    String getRecryptString(String varStr);
    Object transactObject(int command, Object args, Callback callback);
    Bundle transact(Bundle args, Callback callback);
    void logout();
    void loadAccount();
}
