/*
 * A bottom edit bar that inflates its own content and routes the delete, move, add-to-book-list,
 * share and more buttons through one click listener to a BottomBarListener. Each button carries an
 * integer tag that the receiver can read from the clicked view. The update methods enable or
 * disable single buttons from the current shelf state and dim disabled ones by setting alpha on
 * their leaf views. A red dot on the more button stays until it is clicked with a listener set,
 * and that state is saved in SPHelper.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ThemeLinearLayout;

import app.bookshelf.sync.BookshelfSyncManager;

import app.bookshelf.BookShelfManager;

import listener.BottomBarListener;

public class BottomRelativeLayout extends ThemeLinearLayout {

    public BottomBarListener listener;
    public TextView countView;
    public View deleteLayout;
    public View moveLayout;
    public View addBookListLayout;
    public View shareLayout;
    public View moreLayout;
    public View redPoint;
    /**
     * Preference key for the more button's red dot; a missing value counts as true, so the dot
     * shows until it is first cleared.
     */
    public final String moreRedPointKey = "key_more_red_point";

    public BottomRelativeLayout(Context context) {
        super(context);
        initView(context);
    }

    public BottomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater flater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the content directly, so the findViewById
        // calls below search the inflated children.
        flater.inflate(R.layout.bookshelf_bottom_bar_content, this);
        countView = findViewById(R.id.tv_count);
        Util.setContentDesc(countView, "bookshelf_delete_num");
        deleteLayout = findViewById(R.id.tv_delete_layout);
        moveLayout = findViewById(R.id.tv_move_layout);
        addBookListLayout = findViewById(R.id.tv_add_book_list_layout);
        shareLayout = findViewById(R.id.tv_share_layout);
        moreLayout = findViewById(R.id.tv_more_layout);
        redPoint = findViewById(R.id.red_point);

        boolean isShowRedPoint = SPHelper.getInstance().getBoolean(moreRedPointKey, true);
        redPoint.setVisibility(isShowRedPoint ? View.VISIBLE : View.GONE);

        // These integer tags are how a BottomBarListener can tell the buttons apart from the
        // clicked view, so they must stay in step with the values it checks.
        deleteLayout.setTag(1);
        moveLayout.setTag(2);
        addBookListLayout.setTag(6);
        shareLayout.setTag(4);
        moreLayout.setTag(5);

        deleteLayout.setOnClickListener(clickListener);
        moveLayout.setOnClickListener(clickListener);
        addBookListLayout.setOnClickListener(clickListener);
        shareLayout.setOnClickListener(clickListener);
        moreLayout.setOnClickListener(clickListener);

        Drawable bg = APP.getResources().getDrawable(R.drawable.bookshelf_edit_del_bg);
        countView.setBackgroundDrawable(bg);
    }

    /**
     * 更新加入书单按钮的可用状态
     */
    public void updateAddBookListState() {
        // The button is enabled only when the manager reports that the books are not all special
        // or empty.
        boolean hasManualBook = BookShelfManager.getInstance().isAllSpecialOrEmpty();
        addBookListLayout.setEnabled(!hasManualBook);
        setEnabledAlpha(addBookListLayout, addBookListLayout.isEnabled());
    }

    public void updateMoveState() {
        int shelfType = BookshelfSyncManager.getInstance().getShelfType();
        // Moving is allowed only for shelf type 0; any other type disables the button.
        moveLayout.setEnabled(shelfType == 0);
        setEnabledAlpha(moveLayout, moveLayout.isEnabled());
    }

    public void updateShareState() {
        int size = BookShelfManager.getInstance().getBookMapSize();
        boolean isBookPlaceholder = BookShelfManager.getInstance().isAllPlaceholderBooks();
        // Sharing needs exactly one entry in the manager's book map and not all placeholders; e.g.
        // a map of two books disables it.
        boolean shareState = !isBookPlaceholder && size == 1;
        shareLayout.setEnabled(shareState);
        setEnabledAlpha(shareLayout, shareLayout.isEnabled());
    }

    /**
     * Recurses through view groups and sets alpha only on leaves, so group backgrounds keep full
     * opacity; disabled leaves get 0.3 and enabled ones 1.
     */
    public void setEnabledAlpha(View view, boolean isEnabled) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                setEnabledAlpha(vg.getChildAt(i), isEnabled);
            }
        } else {
            view.setAlpha(isEnabled ? 1f : 0.3f);
        }
    }

    @SuppressLint("SetTextI18n")
    public void hideCount(int count) {
        countView.setVisibility(View.GONE);
    }

    public void setListener(BottomBarListener listener) {
        this.listener = listener;
    }

    public void onRecycle() {

    }

    /**
     * Shared by all five buttons; with no listener set a click does nothing, not even clearing the
     * red dot.
     */
    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClick(v);
                // The dot is cleared only after the listener runs, and false is stored so later
                // bars start with it hidden.
                if (v == moreLayout && redPoint.getVisibility() == VISIBLE) {
                    redPoint.setVisibility(View.GONE);
                    SPHelper.getInstance().setBoolean(moreRedPointKey, false);
                }
            }
        }
    };

    /**
     * Restores full opacity on the more button's leaves whatever its enabled state.
     */
    public void resetMoreAlpha() {
        setEnabledAlpha(moreLayout, true);
    }

    /**
     * Applies the same alpha to every leaf in the whole bar, the count view included.
     */
    public void setAllEnabledAlpha(boolean isEnabled) {
        setEnabledAlpha(BottomRelativeLayout.this, isEnabled);
    }
}
