/*
 * Card that shows an avatar and, at times, a message bubble from DigestData's mBookShelfManorInfo.
 * bindData picks one of four avatar drawables from two choices, boy or girl by gender and waving
 * or still by whether the tip is shown, then sends an exposure event through Util.showEvent. A tip
 * is shown only when its text is non-empty and shouldShowTip allows its type; a "common" tip is
 * held back when the date stored for the current user name in SPHelperTemp equals today's date.
 */
package com.torbedor.iReader.sign;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.Util;

import util.StringUtil;

public class ShelfRecManorView extends FrameLayout {

    public ImageView avatarView;
    public TextView msgTipView;

    public ShelfRecManorView(@NonNull Context context) {
        this(context, null);
    }

    public ShelfRecManorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShelfRecManorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(getContext(), R.layout.shelf_digest_rec_manor, this);
        avatarView = findViewById(R.id.iv_manor_avatar);
        msgTipView = findViewById(R.id.tv_msg_tips);
    }

    public void bindData(DigestData digestData) {
        if (digestData == null || digestData.mBookShelfManorInfo == null) {
            return;
        }

        // Example: tipText "hi" with tipType "common" and a stored date equal to today gives
        // showTip false, so the still avatar is used and the bubble is hidden.
        boolean showTip = !StringUtil.isEmpty(digestData.mBookShelfManorInfo.tipText) && shouldShowTip(digestData.mBookShelfManorInfo.tipType);
        // gender value 3 shows the girl avatar
        boolean isBoy = (digestData.mBookShelfManorInfo.gender != 3);
        if (showTip) {
            msgTipView.setText(digestData.mBookShelfManorInfo.tipText);
            msgTipView.setVisibility(VISIBLE);
            if (isBoy) {
                avatarView.setImageResource(R.drawable.icon_shelf_rec_manor_boy_wave);
            } else {
                avatarView.setImageResource(R.drawable.icon_shelf_rec_manor_girl_wave);
            }
        } else {
            msgTipView.setVisibility(GONE);
            if (isBoy) {
                avatarView.setImageResource(R.drawable.icon_shelf_rec_manor_boy);
            } else {
                avatarView.setImageResource(R.drawable.icon_shelf_rec_manor_girl);
            }
        }

        // Every event field here is a fixed value; page_source is the only extra key added.
        EventMapData data = new EventMapData();
        data.page_type = "simulgame";
        data.station_uid = "18-201-303-415-500-e";
        data.cli_res_type = "expose";
        data.ext = new ArrayMap<>();
        data.ext.put("page_source", "bookshelf");
        Util.showEvent(data, true);
    }

    private boolean shouldShowTip(String type) {
        if (StringUtil.isEmpty(type)) {
            return false;
        }
        if ("common".equals(type)) {
            // The key is a fixed prefix plus the current user name, so each account keeps its own
            // date; a missing entry falls back to the default given here.
            String todayViewedDate = SPHelperTemp.getInstance().getString("sp_manor_tip_last_show_date" + Account.getInstance().getUserName(), "");
            String nowDate = DATE.getDateYMD();
            if (todayViewedDate.equals(nowDate)) {
                // Besides returning false, this hides the bubble directly; bindData then hides it
                // again on the same path.
                msgTipView.setVisibility(GONE);
                return false;
            }
        }
        // Any non-empty type other than "common" is allowed every time.
        return true;
    }
}
