/*
 * Binds a book-level outline entry to one chapter-name text view in a catalog list. bindViews
 * looks up the text view once. bindData then sets the title, reapplies the current theme and dims
 * the text in night mode.
 */
package com.torbedor.iReader.ui.viewHolder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.ReadComponent.ReadModule.Catalog.holder.BaseHolder;
import com.torbedor.iReader.bean.BookOutLineResBean;
import com.torbedor.iReader.read.Config.ConfigMgr;

import theme.ViewStyleUtil;

public class BookOutLineViewHolder extends BaseHolder<BookOutLineResBean.BaseOutLineBean> {

    public TextView mTvChapterName;

    public BookOutLineViewHolder(Context context, View view) {
        super(context, view);
    }

    @Override
    protected void bindViews(View view) {
        mTvChapterName = view.findViewById(R.id.tv_chapter_name);
    }

    @Override
    public void bindData(BookOutLineResBean.BaseOutLineBean outLine, int position) {
        // Other outline subtypes are ignored, so the view keeps whatever text it held before.
        if (outLine instanceof BookOutLineResBean.BookOutLineBean) {
            BookOutLineResBean.BookOutLineBean data = (BookOutLineResBean.BookOutLineBean) outLine;
            mTvChapterName.setText(data.title);
            ViewStyleUtil.applyTheme(mTvChapterName);
            // Alpha is set on every bind, so a night-mode toggle takes effect the next time the
            // row is bound: 0.65 at night, 1 otherwise.
            mTvChapterName.setAlpha(ConfigMgr.getInstance().getGeneralConfig().mEnableNight ? 0.65f : 1f);
        }
    }
}
