package com.torbedor.iReader.setting.ui;

import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;

/**
 * Account safety: the signed-in account and its bound phone (shown masked), and signing out.
 */
public class FragmentSettingAccountSafety extends AbsFragmentSetting {

    /** 13812345678 shows as 138****5678; "" when there is none. */
    static String maskPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        if (phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    @Override
    protected void addSettings(PreferenceScreen screen) {
        Account account = Account.getInstance();
        Preference user = new Preference(getActivity());
        user.setPersistent(false);
        user.setTitle("账号");
        user.setSummary(account.isLoggedIn() ? account.getUserName() : "未登录");
        screen.addPreference(user);
        Preference phone = new Preference(getActivity());
        phone.setPersistent(false);
        phone.setTitle("手机号");
        String masked = maskPhone(account.getPhone());
        phone.setSummary(masked.isEmpty() ? "未绑定" : masked);
        screen.addPreference(phone);
        if (account.isLoggedIn()) {
            Preference logout = new Preference(getActivity());
            logout.setPersistent(false);
            logout.setTitle("退出登录");
            logout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Account.getInstance().logoutAndExit(false);
                    getActivity().finish();
                    return true;
                }
            });
            screen.addPreference(logout);
        }
    }
}
