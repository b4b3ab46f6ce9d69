package com.torbedor.iReader.Platform.Share;

/**
 * Where a share goes; the lower-case name is sent as "way" with the share record.
 */
public enum ShareEnum {
    WEIXIN, WEIXIN_FRIEND, SINA, QQ, QQ_ZONE, IMAGE, SAVE, OTHER, NOTE;

    /** The share-type key ("weixin_friend" …) of ShareUtil and the server. */
    public String key() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
