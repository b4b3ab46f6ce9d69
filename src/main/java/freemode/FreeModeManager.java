/*
 * Keeps free-mode, ad and VIP settings in memory and persists them. Two stores are used. The named
 * SharedPreferences file holds free_ad, vip_type, free_mode, current_free_mode and the expiry
 * string. SPHelper holds the reward time, expiry date, dialog timestamps and ad URLs, several of
 * them keyed per user by appending the account user name. freeAd, vipType and rewardTime act as
 * lazy caches: the getters read storage only while the field holds its sentinel, and the setters
 * update field and storage together.
 */
package freemode;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class FreeModeManager {
    public volatile int freeMode = 4;
    public volatile int currentFreeMode = 4;
    /**
     * -1 means not yet loaded; getFreeAd and getVipType replace it with the stored value, or with
     * 0 on failure.
     */
    public volatile int freeAd = -1;
    public volatile int vipType = -1;
    /**
     * End time of the reward period on the core.getTimeStamp scale; 0 means nothing is cached.
     */
    public volatile long rewardTime = 0;

    public volatile String pendingUrl;

    public int getDefaultMode() {
        return 4;
    }

    /**
     * Returns a fixed 4 whatever the fields hold, so the mode checks below resolve to false, false
     * and true.
     */
    public int getCurrentMode() {
        return 4;
    }

    /**
     * Clears both the cache and the per-user stored value, so the next getRewardTime reads 0 back.
     */
    public void clearRewardTime() {
        rewardTime = 0;
        SPHelper.getInstance().setLong("free_ad_reward_time" + Account.getInstance().getUserName(), 0);
    }

    public boolean isModeNone() {
        return getCurrentMode() == 0;
    }

    public boolean isModeFive() {
        return getCurrentMode() == 5;
    }

    public boolean isModeThreeOrFour() {
        return getCurrentMode() == 3 || getCurrentMode() == 4;
    }

    /**
     * Extends from the stored end time if there is one, otherwise from now. For example, a stored
     * end of 5000000 and a duration of 30 gives 5030000. duration * 1000 is int arithmetic, so
     * durations above 2147483 overflow before being widened to long.
     */
    public void addRewardTime(int duration) {
        long rewardStartTimeStamp = getRewardTime();
        if (rewardStartTimeStamp == 0) {
            rewardStartTimeStamp = currentTimeStamp();
        }
        rewardTime = rewardStartTimeStamp + duration * 1000;
        SPHelper.getInstance().setLong("free_ad_reward_time" + Account.getInstance().getUserName(), rewardTime);
    }

    /**
     * A cached positive value is returned directly; otherwise the per-user preference is read and
     * cached.
     */
    public long getRewardTime() {
        if (rewardTime > 0) {
            return rewardTime;
        }
        rewardTime = SPHelper.getInstance().getLong("free_ad_reward_time" + Account.getInstance().getUserName(), 0);
        return rewardTime;
    }

    private long currentTimeStamp() {
        return core.getTimeStamp();
    }

    public int getFreeAd() {
        // Any failure reading preferences caches 0, so the read is not tried again.
        if (freeAd == -1) {
            try {
                freeAd = IreaderApplication.getInstance().getSharedPreferences("com.torbedor.iReader.SharedPreferences",
                        APP.getPreferenceMode()).getInt("free_ad", 0);
            } catch (Throwable th) {
                freeAd = 0;
            }
        }
        return freeAd;
    }

    public void setFreeAd(int freeAd) {
        // The field changes even if persisting fails, because write errors are swallowed; apply()
        // writes in the background.
        this.freeAd = freeAd;
        try {
            IreaderApplication.getInstance().getSharedPreferences("com.torbedor.iReader.SharedPreferences",
                    APP.getPreferenceMode()).edit().putInt("free_ad", freeAd).apply();
        } catch (Throwable th) {
        }
    }

    public int getVipType() {
        if (vipType == -1) {
            try {
                vipType = IreaderApplication.getInstance().getSharedPreferences("com.torbedor.iReader.SharedPreferences",
                        APP.getPreferenceMode()).getInt("vip_type", 0);
            } catch (Throwable th) {
                vipType = 0;
            }
        }
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
        try {
            IreaderApplication.getInstance().getSharedPreferences("com.torbedor.iReader.SharedPreferences",
                    APP.getPreferenceMode()).edit().putInt("vip_type", vipType).apply();
        } catch (Throwable th) {
        }
    }

    /**
     * Persists freeMode under free_mode; nothing in this class reads it back.
     */
    public void saveFreeModeValue() {
        try {
            IreaderApplication.getInstance().getSharedPreferences("com.torbedor.iReader.SharedPreferences",
                    APP.getPreferenceMode()).edit().putInt("free_mode", freeMode).apply();
        } catch (Throwable th) {
        }
    }

    /**
     * Stored as expire_date_free_mode_str in SharedPreferences, separate from the SPHelper key
     * expire_date_free_mode used by the getter and setter below.
     */
    public void saveExpireDateStr(String expireDateStr) {
        try {
            IreaderApplication.getInstance().getSharedPreferences("com.torbedor.iReader.SharedPreferences",
                    APP.getPreferenceMode()).edit().putString("expire_date_free_mode_str", expireDateStr).apply();
        } catch (Throwable th) {
        }
    }

    public String getExpireDateFreeMode() {
        return SPHelper.getInstance().getString("expire_date_free_mode", "");
    }

    public void setExpireDateFreeMode(String expireDateFreeMode) {
        SPHelper.getInstance().setString("expire_date_free_mode", expireDateFreeMode);
    }

    public void saveRecommendDialogTime() {
        // Stores seconds since the epoch as an int, while saveExitDialogTime uses
        // Util.currentTimeSecond for its timestamp.
        SPHelper.getInstance().setInt("recommend_dialog_time" + Account.getInstance().getUserName(), (int) (System.currentTimeMillis() / 1000));
    }

    public int getRecommendDialogTime() {
        return SPHelper.getInstance().getInt("recommend_dialog_time" + Account.getInstance().getUserName(), 0);
    }

    public void saveExitDialogTime() {
        SPHelper.getInstance().setInt("exit_dialog_time" + Account.getInstance().getUserName(), (int) Util.currentTimeSecond());
    }

    public int getExitDialogTime() {
        return SPHelper.getInstance().getInt("exit_dialog_time" + Account.getInstance().getUserName(), 0);
    }

    public void saveFreeMode() {
        try {
            IreaderApplication.getInstance().getSharedPreferences("com.torbedor.iReader.SharedPreferences",
                    APP.getPreferenceMode()).edit().putInt("current_free_mode", currentFreeMode).apply();
        } catch (Throwable th) {
            // Unlike the other preference writers in this class, this one logs its failure.
            LOG.e(th);
        }
    }

    public void setFreeAdUrl(String freeAdUrl) {
        SPHelper.getInstance().setString("free_ad_url", freeAdUrl);
    }

    public String getFreeAdUrl() {
        return SPHelper.getInstance().getString("free_ad_url", "");
    }

    public void setFreeAdDialogUrl(String freeAdDialogUrl) {
        SPHelper.getInstance().setString("free_ad_dialog_url", freeAdDialogUrl);
    }

    public String getFreeAdDialogUrl() {
        return SPHelper.getInstance().getString("free_ad_dialog_url", "");
    }
}
