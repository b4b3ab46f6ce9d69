package share;

import com.torbedor.iReader.Platform.Share.ShareEnum;

/**
 * One share target of the sheet: its key ("weixin", "sina" …), the name sent with events, the
 * label under its icon and an optional icon address.
 */
public class ShareType {
    public String key;
    public String name;
    public String label;
    public String iconUrl;

    public ShareType(String key, String name, String label, String iconUrl) {
        this.key = key;
        this.name = name;
        this.label = label;
        this.iconUrl = iconUrl;
    }

    /** The target this key names; null for a key the app does not know. */
    public ShareEnum getShareEnum() {
        for (ShareEnum e : ShareEnum.values()) {
            if (e.key().equals(key)) {
                return e;
            }
        }
        return null;
    }
}
