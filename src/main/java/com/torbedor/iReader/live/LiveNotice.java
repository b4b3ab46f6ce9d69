package com.torbedor.iReader.live;

/**
 * A live show that has started (from the server's live notice): who, what, and the page to open.
 */
public class LiveNotice {
    public String anchorName;
    public String avatar;
    public String title;
    public String url;
}
