package com.torbedor.iReader.knowledge.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.ListenerSite;

/**
 * The reader's "more" panel: a book row (transferView, opens the book's details), the grid of
 * entries (readMoreMenu) and a cancel row (childView). A simple panel has no book row.
 */
public class ReadMoreLayout extends LinearLayout {
    public final TextView transferView;
    public final ReadMoreMenu readMoreMenu;
    public final TextView childView;

    public ReadMoreLayout(Context context, boolean isSimple) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setClickable(true);
        int row = dip(48);
        transferView = row(context, "书籍详情", Gravity.CENTER_VERTICAL);
        transferView.setPadding(dip(16), 0, dip(16), 0);
        transferView.setVisibility(isSimple ? GONE : VISIBLE);
        addView(transferView, new LayoutParams(LayoutParams.MATCH_PARENT, row));
        readMoreMenu = new ReadMoreMenu(context);
        addView(readMoreMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        childView = row(context, "取消", Gravity.CENTER);
        addView(childView, new LayoutParams(LayoutParams.MATCH_PARENT, row));
    }

    /** The book row shows the book's name; without a book it keeps its plain label. */
    public void setBookItem(BookItem bookItem) {
        if (bookItem != null && !TextUtils.isEmpty(bookItem.mName)) {
            transferView.setText("《" + bookItem.mName + "》");
        }
    }

    private int dip(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private static TextView row(Context context, String text, int gravity) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(gravity);
        view.setTextColor(0xFF333333);
        view.setTextSize(15);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    /**
     * The grid of entries; a tap hands the entry (its id is what the reader acts on) to the
     * listener.
     */
    public static class ReadMoreMenu extends GridLayout {
        private ListenerSite listenerSite;

        public ReadMoreMenu(Context context) {
            super(context);
            setColumnCount(5);
        }

        public void setListenerSite(ListenerSite listenerSite) {
            this.listenerSite = listenerSite;
        }

        /**
         * Rebuilds the entries from the menu's switches. A book-less menu (isNoBook) keeps only the
         * entries that need no book; circleCount below 0 hides the comment entry.
         */
        public void setData(boolean enabled, boolean showShare, boolean showBrightness, boolean playSound,
                boolean showFav, boolean showImport, boolean speechSize, boolean showDownload, int circleCount,
                boolean isTTS, boolean bookName, boolean hasBookId, boolean isNoBook, boolean bookSummary) {
            removeAllViews();
            add(showShare && !isNoBook, 19, "分享");
            add(showBrightness, 39, "亮度");
            add(enabled && !isNoBook, 20, "书签");
            add(true, 21, "夜间");
            add(showFav && !isNoBook, 23, "加入书单");
            add(showDownload && !isNoBook, 25, "下载");
            add((isTTS || playSound) && !isNoBook, 27, "听书");
            add(bookSummary, 30, "摘要");
            add(circleCount >= 0 && hasBookId, 32, "书评");
            add(showImport && !isNoBook, 33, "打赏");
            add(enabled && hasBookId, 34, "反馈");
        }

        private void add(boolean show, final int id, final String name) {
            if (!show) {
                return;
            }
            TextView cell = row(getContext(), name, Gravity.CENTER);
            int height = (int) (64 * getResources().getDisplayMetrics().density);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams(spec(UNDEFINED), spec(UNDEFINED, 1f));
            lp.width = 0;
            lp.height = height;
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listenerSite != null) {
                        listenerSite.onSite(new MenuItem(name, 0, id));
                    }
                }
            });
            addView(cell, lp);
        }
    }
}
