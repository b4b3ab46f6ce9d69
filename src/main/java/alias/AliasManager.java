package alias;

import android.app.Activity;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;

import java.lang.ref.WeakReference;

/**
 * 推送别名：由渠道号和用户名组成，绑定后记在本地，账号变化时由 AliasSync 重新绑定
 */
public class AliasManager {
    public static final String KEY_ALIAS = "push_alias";
    public static final String KEY_CHANNEL = "push_alias_channel";
    private static volatile AliasManager sInstance;
    private WeakReference<Activity> mActivity;

    public static AliasManager getInstance() {
        if (sInstance == null) {
            synchronized (AliasManager.class) {
                if (sInstance == null) {
                    sInstance = new AliasManager();
                }
            }
        }
        return sInstance;
    }

    /** 记下当前的主页面 */
    public void attach(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    /**
     * 绑定别名；别名没变时不重复绑定
     */
    public void bind(Activity activity, String channelId) {
        attach(activity);
        String alias = buildAlias(channelId);
        if (!TextUtils.equals(alias, SPHelper.getInstance().getString(KEY_ALIAS, ""))) {
            SPHelper.getInstance().setString(KEY_ALIAS, alias);
            SPHelper.getInstance().setString(KEY_CHANNEL, channelId == null ? "" : channelId);
        }
    }

    static String buildAlias(String channelId) {
        String user = Account.getInstance().getUserName();
        return (channelId == null ? "" : channelId) + "_" + (user == null ? "" : user);
    }
}
