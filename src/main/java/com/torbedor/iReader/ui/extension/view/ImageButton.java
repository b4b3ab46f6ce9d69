/*
 * Wraps the platform ImageButton and remembers its background and image resource ids. setSrcId
 * looks up a skin version of the image when the reader's configured skin is not the default one.
 * When the theme returns none it falls back to the plain resource. The id-taking constructor and
 * setBgId apply resources directly without that lookup.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;

/**
 * 能够处理皮肤的ImageButton。
 */
public class ImageButton extends android.widget.ImageButton {
    private int mBgImageId;
    private int mSrcImageId;

    public ImageButton(Context context, int id, int imgBgID) {
        super(context);
        mSrcImageId = id;
        mBgImageId = imgBgID;

        setBackgroundResource(imgBgID);
        setImageResource(id);
    }

    public ImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageButton(Context context) {
        super(context);
    }

    public ImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBgId(int imgBgID) {
        this.mBgImageId = imgBgID;
        setBackgroundResource(imgBgID);
    }

    public void setSrcId(int id) {
        this.mSrcImageId = id;
        setSrcImageTheme();
    }

    /**
     * An id of 0 leaves the image unchanged. Any exception from the theme or config lookup is
     * logged with the id, and the current image stays.
     */
    private void setSrcImageTheme() {
        try {
            if (mSrcImageId != 0) {
                if (!APP.mITheme.isCurrDefaultSkin(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin)) {
                    Drawable tempDrawable = APP.mITheme.theme(
                            ConfigMgr.getInstance().getGeneralConfig().mReaderSkin,
                            mSrcImageId);
                    // A null result from the theme falls back to the default resource.
                    if (tempDrawable == null) {
                        setImageResource(mSrcImageId);
                    } else {
                        this.setImageDrawable(tempDrawable);
                    }
                } else {
                    setImageResource(mSrcImageId);
                }
            }
        } catch (Exception e) {
            LOG.E("LOG", "themelinearLayout theme error:" + mSrcImageId);
        }
    }
}
