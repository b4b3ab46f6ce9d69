package share;

/**
 * A share target as Share.getShareTypes lists it (NoteShareDialog names it so, as it has an enum
 * of its own called ShareType).
 */
public class ShareTypeItem extends ShareType {
    public ShareTypeItem(String key, String name, String label, String iconUrl) {
        super(key, name, label, iconUrl);
    }
}
