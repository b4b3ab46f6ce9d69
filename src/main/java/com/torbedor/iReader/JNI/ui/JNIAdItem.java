package com.torbedor.iReader.JNI.ui;

import android.graphics.RectF;

/**
 * 排版引擎中的一个广告位：类型（见 JNIAdItemType）、广告id、位置，以及是否禁止独占一页
 */
public class JNIAdItem {
    public int adType;
    public int adId;
    public RectF adRect;
    public boolean adForbidSelfPage;

    /** 广告位类型 */
    public enum JNIAdItemType {
        AD_ITEM_PAGE_BETWEEN_PAGE(0),
        AD_ITEM_PAGE_CHAPTER_END(1),
        AD_ITEM_PAGE_PAGE_END(2);

        public final int value;

        JNIAdItemType(int value) {
            this.value = value;
        }
    }
}
