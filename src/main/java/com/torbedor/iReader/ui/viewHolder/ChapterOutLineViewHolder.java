/*
 * Binds a chapter outline entry, with its title and summary, into a grouped list row. outPosition
 * decides whether the row is drawn as the first, middle or last piece of its group: it sets the
 * background insets, the container padding and whether the bottom spacer shows. bindData always
 * binds as unselected. Callers that track a selection use bindChapterItem, which bolds the title
 * and applies the title color.
 */
package com.torbedor.iReader.ui.viewHolder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.ReadComponent.ReadModule.Catalog.holder.BaseHolder;
import com.torbedor.iReader.bean.BookOutLineResBean;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

import theme.ViewStyleUtil;

public class ChapterOutLineViewHolder extends BaseHolder<BookOutLineResBean.BaseOutLineBean> {

    LinearLayout container;
    TextView titleView;
    TextView contentView;
    View bottomView;

    /**
     * Converted once per holder through dipToPixel2. It is used as the inset passed to
     * setBackgroundWithPadding for the first and last rows.
     */
    private final int padding = Util.dipToPixel2(8);

    public ChapterOutLineViewHolder(Context context, View parent) {
        super(context, parent);
    }

    @Override
    protected void bindViews(View view) {
        container = view.findViewById(R.id.ll_chapter_out_line);
        titleView = view.findViewById(R.id.tv_outline_title);
        contentView = view.findViewById(R.id.tv_outline_content);
        bottomView = view.findViewById(R.id.view_bottom);
    }

    @Override
    public void bindData(BookOutLineResBean.BaseOutLineBean outLine, int position) {
        bindChapterItem(outLine, position, false);
    }

    /**
     * Each call resets padding, background and bold state, so a recycled row carries no state from
     * an earlier item. The one exception is an outPosition outside 0 to 2, which leaves the
     * background and padding from the previous bind.
     */
    public void bindChapterItem(BookOutLineResBean.BaseOutLineBean outLine, int position, boolean isSelect) {
        if (outLine instanceof BookOutLineResBean.ChapterOutlineBean) {
            BookOutLineResBean.ChapterOutlineBean data = (BookOutLineResBean.ChapterOutlineBean) outLine;
            titleView.setText(data.title);
            contentView.setText(data.summary);
            ViewStyleUtil.applyTheme(titleView);
            ViewStyleUtil.applyTheme(contentView);

            // A first row puts the padding in the first two inset slots and adds 24dp of top
            // padding. A middle row uses no insets. A last row puts the padding in the final two
            // slots, adds 4dp of bottom padding and shows bottomView.
            if (data.outPosition == 0) {  // 第一个
                ViewStyleUtil.setBackgroundWithPadding(container, ViewStyleUtil.getBackgroundRes(), padding, padding, 0, 0);
                container.setPadding(0, Util.dipToPixel2(24), 0, 0);
                bottomView.setVisibility(View.GONE);
            } else if (data.outPosition == 1) {     // 中间
                ViewStyleUtil.setBackgroundWithPadding(container, ViewStyleUtil.getBackgroundRes(), 0, 0, 0, 0);
                container.setPadding(0, 0, 0, 0);
                bottomView.setVisibility(View.GONE);
            } else if (data.outPosition == 2) {     // 最后一个
                ViewStyleUtil.setBackgroundWithPadding(container, ViewStyleUtil.getBackgroundRes(), 0, 0, padding, padding);
                container.setPadding(0, 0, 0, Util.dipToPixel2(4));
                bottomView.setVisibility(View.VISIBLE);
            }

            // Only the selected branch sets a text color. The unselected branch relies on the
            // applyTheme call above for its color and just clears fake bold.
            if (isSelect) {
                titleView.setTextColor(ViewStyleUtil.getTitleColor());
                titleView.getPaint().setFakeBoldText(true);
            } else {
                titleView.getPaint().setFakeBoldText(false);
            }
            // Both texts are dimmed to 0.65 alpha when night mode is enabled in the general
            // config, and restored to 1 otherwise.
            titleView.setAlpha(ConfigMgr.getInstance().getGeneralConfig().mEnableNight ? 0.65f : 1f);
            contentView.setAlpha(ConfigMgr.getInstance().getGeneralConfig().mEnableNight ? 0.65f : 1f);
        }
    }
}
