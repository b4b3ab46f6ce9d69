package growth;

import android.text.TextUtils;

import com.torbedor.iReader.plugin.PluginRely;

/**
 * User growth: on when the user came in through a growth campaign, whose id the push handler
 * stores under "actid".
 */
public class UgManager {

    private static final UgManager instance = new UgManager();

    public static UgManager getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return !TextUtils.isEmpty(PluginRely.getSPString("actid", ""));
    }
}
