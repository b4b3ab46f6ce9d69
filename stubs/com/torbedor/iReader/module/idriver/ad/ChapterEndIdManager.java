// Stand-in for the ad plugin's chapter-end id maker: a fresh id for each chapter-end item, its
// type in the high byte (AdIdSpec.getAdType).
package com.torbedor.iReader.module.idriver.ad;

public class ChapterEndIdManager {
    public enum AdType {
        AD_TYPE_CHAP_END_VOTE(0x02000000),
        AD_TYPE_CHAP_END_AD(0x03000000),
        AD_TYPE_CHAP_END_REC(0x01000000),
        AD_TYPE_CHAP_END_CPS_TEXT_LINK(0x04000000);

        final int type;

        AdType(int type) {
            this.type = type;
        }
    }

    private static final ChapterEndIdManager sInstance = new ChapterEndIdManager();
    private int next;

    public static ChapterEndIdManager getInstance() {
        return sInstance;
    }

    public synchronized int generateAdId(AdType type) {
        next = (next + 1) & 0x00FFFFFF;
        return type.type | next;
    }
}
