package com.torbedor.iReader.coolcontent;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

import app.ad.chapter.ChapterAdService;

/**
 * The footer under a chapter where the reader likes or dislikes the chapter; the vote given is
 * shown in full colour, the other choice faded.
 */
public class ChapterFooterView extends LinearLayout {

    public interface OnVoteListener {
        void onVote(boolean positive);
    }

    private final TextView likeView;
    private final TextView dislikeView;
    private ChapterAdService service;
    private ChapterAdService.ChapterAdInfo adInfo;
    private int adIndex = -1;
    private int chapIndex;

    public ChapterFooterView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        likeView = addChoice(R.string.chap_footer_like);
        dislikeView = addChoice(R.string.chap_footer_dislike);
    }

    private TextView addChoice(int text) {
        TextView v = new TextView(getContext());
        v.setText(text);
        v.setGravity(Gravity.CENTER);
        addView(v, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return v;
    }

    public void setAdInfo(ChapterAdService.ChapterAdInfo info) {
        adInfo = info;
    }

    /** Shows the footer of chapter index with the votes kept by service. */
    public void bind(ChapterAdService service, int index) {
        this.service = service;
        adIndex = index;
        refresh();
    }

    public int getAdIndex() {
        return adIndex;
    }

    public void setChapterIndex(int index) {
        chapIndex = index;
    }

    public int getChapIndex() {
        return chapIndex;
    }

    public void setOnVoteListener(OnVoteListener listener) {
        likeView.setOnClickListener(v -> listener.onVote(true));
        dislikeView.setOnClickListener(v -> listener.onVote(false));
    }

    public int getViewHeight() {
        return Util.dipToPixel2(56);
    }

    /** The votes are kept for the chapter after the footer (index + 1). */
    public void refresh() {
        int color = ConfigMgr.getInstance().getReadConfig().buildRenderConfig().fontColor;
        int vote = service == null ? 0 : service.getVote(adIndex + 1);
        likeView.setTextColor(vote < 0 ? color & 0x66FFFFFF : color);
        dislikeView.setTextColor(vote > 0 ? color & 0x66FFFFFF : color);
    }
}
