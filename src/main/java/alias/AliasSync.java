package alias;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;

/**
 * 启动时按当前账号同步推送别名
 */
public class AliasSync {
    private static volatile AliasSync sInstance;

    public static AliasSync getInstance() {
        if (sInstance == null) {
            synchronized (AliasSync.class) {
                if (sInstance == null) {
                    sInstance = new AliasSync();
                }
            }
        }
        return sInstance;
    }

    /**
     * 已绑定过的别名与当前账号不符时换成新别名
     */
    public void sync() {
        String channel = SPHelper.getInstance().getString(AliasManager.KEY_CHANNEL, "");
        String saved = SPHelper.getInstance().getString(AliasManager.KEY_ALIAS, "");
        if (TextUtils.isEmpty(saved)) {
            return;
        }
        String alias = AliasManager.buildAlias(channel);
        if (!TextUtils.equals(saved, alias)) {
            SPHelper.getInstance().setString(AliasManager.KEY_ALIAS, alias);
        }
    }
}
