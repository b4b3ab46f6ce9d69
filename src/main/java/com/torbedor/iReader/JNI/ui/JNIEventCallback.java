package com.torbedor.iReader.JNI.ui;

import android.graphics.RectF;

/**
 * 排版引擎在排版、翻页时回调宿主：要广告位、付费页与插页的网页、想法数，以及页面事件
 */
public interface JNIEventCallback {

    /** 页面事件类型（onPageEventChange 的第一个参数） */
    enum EventType {
        EventTypeShow(0),
        EventTypeHide(1);

        public final int value;

        EventType(int value) {
            this.value = value;
        }
    }

    JNIAdItem onLoadPageAdItem(int chapterIndex, int catalogIndex, int pageIndex, int pageCount, RectF pageRect, RectF layoutRect, int pos, boolean insertedAd);

    JNIAdItem[] onLoadPagePatchAdItem(int chapterIndex, int catalogIndex, int pageIndex, int pageCount, boolean isChapterLastPage, boolean isNextFlip);

    void onPageEventChange(int eventType, int chapterIndex, int catalogIndex, int pageIndex, int pageCount);

    JNIHtmlItem onLoadFeeHtml(int chapterIndex);

    JNIHtmlItem onLoadPageAdHtml(int chapterIndex, int pageIndex, RectF pageRect, RectF adRect, int pos, boolean insertedAd);

    JNIHtmlItem onLoadPagePatchHtml(int chapterIndex, int pageIndex, boolean isChapterLastPage, boolean isNextFlip);

    String onLoadInformationIdeaCountEvent(int minChapIndex, float minPercent, int maxChapIndex, float maxPercent);
}
