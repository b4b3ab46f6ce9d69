package com.torbedor.iReader.chapFooterAd;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.torbedor.iReader.read.Config.ConfigMgr;

import web.WebOpener;

/**
 * The one-line text link a CPS ad puts under a chapter, in the page's text colour; a tap opens
 * the link's page.
 */
public class ChapterFooterTextLinkView extends TextView {

    public ChapterFooterTextLinkView(Context context) {
        super(context);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    }

    public void setData(Activity activity, ChapFooterCPSAdData.ChapterAdText text, String bookId,
            String chapterId, String chapterName) {
        setText(text.content);
        setTextColor(ConfigMgr.getInstance().getReadConfig().buildRenderConfig().fontColor);
        setOnClickListener(v -> {
            if (!TextUtils.isEmpty(text.url) && activity != null && !activity.isFinishing()) {
                WebOpener.open(activity, text.url, true);
            }
        });
    }
}
