package feature;

import config.ConfigCenter;

/** The server's feature switch: extra reader features are on unless the config turns them off. */
public class FeatureSwitch {
    public static boolean isEnabled() {
        return !ConfigCenter.getInstance().isFeatureDisabled();
    }
}
