/*
 * Builds a menu panel of icon items laid out in at most two rows, each row holding up to a
 * configurable number of columns. Each setShowItem overload inflates one item view per icon, tags
 * it with the caller's id and attaches a click listener that reports the item to a
 * Listener_GroupItemClick on a later turn of the message loop. Later calls look an item up by that
 * id to change its icon or label or to stop it reacting to taps. The panel background comes from a
 * styled attribute and is swapped for a themed drawable when a non-default reader skin is active.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.Theme;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.extension.view.listener.Listener_GroupItemClick;

public class GroupCompLayout extends LinearLayout {
    /**
     * Per instance, so each XML-built instance sets its own column count in its constructor
     * before any items are laid out.
     */
    private int COMP_COLNUM = 4;
    private int mBackGroundId;
    private LayoutInflater mInflater;
    private LinearLayout mRow1LinearLayout;
    private LinearLayout mRow2LinearLayout;
    private int mRows;
    /**
     * Ids for the item views, indexed like mItemImageArrayId; it must be at least as long as the
     * image array, or setShowItem throws.
     */
    private int[] mItemsId;
    private int[] mItemImageArrayId;
    private Listener_GroupItemClick mGroupItemClickListener;
    private OnLongClickListener mLongClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            v.setBackgroundResource(R.drawable.menu_bg_pressed);
            onclick(v);
            return true;
        }
    };
    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            onclick(v);
        }
    };

    public GroupCompLayout(Context context) {
        super(context);
    }

    public GroupCompLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor inflates the two row containers, so only instances built with
        // attributes can show items.
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.default_group_linear, this, true);
        mRow1LinearLayout = (LinearLayout) findViewById(R.id.default_group_linear_id_row1);
        mRow2LinearLayout = (LinearLayout) findViewById(R.id.default_group_linear_id_row2);
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.themeBackGround, 0, 0);
        mBackGroundId = typeArray.getResourceId(0, 0);
        // A missing attribute reads back as -1 and falls back to 4 columns.
        COMP_COLNUM = typeArray.getInt(2, -1);
        if (COMP_COLNUM == -1)
            COMP_COLNUM = 4;
        // Runs after mBackGroundId is read, since the theme lookup needs it.
        setTheme();
        typeArray.recycle();
    }

    public void goneLine() {

    }

    public void setShowItem(int[] textArrayId, int[] itemsId) {
        mItemsId = itemsId;
        mItemImageArrayId = textArrayId;
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        layoutParam.weight = 1.0f;
        int count = mItemImageArrayId.length;
        // Row count is a ceiling division: 6 icons over 4 columns gives 6/4 = 1 plus 1 for the
        // remainder, so 2 rows, icons 0 to 3 in row one and 4 to 5 in row two.
        mRows = (count / COMP_COLNUM);

        if (count % COMP_COLNUM != 0) {
            mRows++;
        }
        // With one row or none, the second row container is hidden so it takes no space.
        if (mRows <= 1) {
            mRow2LinearLayout.setVisibility(View.GONE);
            goneLine();
        }
        int i = 0;
        int j = 0;
        LinearLayout itemLayout = null;
        android.widget.ImageView imgeImageView = null;
        TextView textView = null;
        for (i = 0; i < mRows; i++) {
            // j walks the slice of the flat arrays that belongs to row i and stops early on a
            // last, partial row.
            for (j = i * COMP_COLNUM; j < (i + 1) * COMP_COLNUM && j < mItemImageArrayId.length; j++) {
                itemLayout = (LinearLayout) mInflater.inflate(R.layout.default_group_linear_item, null);
                imgeImageView = (android.widget.ImageView) itemLayout.findViewById(R.id.default_group_item_img_id);
                textView = (TextView) itemLayout.findViewById(R.id.menu_text);
                // This overload shows icons only, so each item's label view is hidden.
                textView.setVisibility(View.GONE);
                imgeImageView.setImageResource(mItemImageArrayId[j]);
                imgeImageView.setScaleType(android.widget.ImageView.ScaleType.CENTER);
                textView.setTextColor(Theme.getThemeColor(R.color.menu__color__content));
                itemLayout.setId(mItemsId[j]);
                // Only rows 0 and 1 have a container; an item in any later row is inflated but
                // added nowhere.
                switch (i) {
                case 0:
                    mRow1LinearLayout.addView(itemLayout, layoutParam);
                    break;
                case 1:
                    mRow2LinearLayout.addView(itemLayout, layoutParam);
                    break;
                default:
                    break;
                }
                // Clicks go through onclick, which defers the callback.
                itemLayout.setOnClickListener(mClickListener);
            }
        }
    }

    public void setShowItem(int[] textArrayId, int[] itemsId, int[] itemsString) {
        mItemsId = itemsId;
        mItemImageArrayId = textArrayId;
        // Same layout as the two-argument overload but with a visible label per item; a null or
        // empty label array falls back to the icon-only version.
        if (itemsString != null && itemsString.length > 0) {
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
            layoutParam.weight = 1.0f;
            int count = mItemImageArrayId.length;
            mRows = (count / COMP_COLNUM);

            if (count % COMP_COLNUM != 0) {
                mRows++;
            }
            if (mRows <= 1) {
                mRow2LinearLayout.setVisibility(View.GONE);
                goneLine();
            }
            Context context = getContext();
            int i = 0;
            int j = 0;
            View itemLayout = null;
            android.widget.ImageView imgeImageView = null;
            TextView textView = null;
            for (i = 0; i < mRows; i++) {
                for (j = i * COMP_COLNUM; j < (i + 1) * COMP_COLNUM && j < mItemImageArrayId.length; j++) {
                    itemLayout = mInflater.inflate(R.layout.default_group_linear_item, null);
                    imgeImageView = (android.widget.ImageView) itemLayout.findViewById(R.id.default_group_item_img_id);
                    textView = (TextView) itemLayout.findViewById(R.id.menu_text);
                    textView.setVisibility(View.VISIBLE);
                    try {
                        // A bad string id is only logged; the item is still added with its icon
                        // and an unset label.
                        String string = context.getResources().getString(itemsString[j]);
                        textView.setText(string);
                        textView.setTextColor(Theme.getThemeColor(R.color.menu__color__content));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    imgeImageView.setImageResource(mItemImageArrayId[j]);
                    imgeImageView.setScaleType(android.widget.ImageView.ScaleType.CENTER);
                    itemLayout.setId(mItemsId[j]);
                    switch (i) {
                    case 0:
                        mRow1LinearLayout.addView(itemLayout, layoutParam);
                        break;
                    case 1:
                        mRow2LinearLayout.addView(itemLayout, layoutParam);
                        break;
                    default:
                        break;
                    }
                    itemLayout.setOnClickListener(mClickListener);
                }
            }
        } else
            setShowItem(textArrayId, itemsId);
    }

    /**
     * Searches row one, then row two, for a direct child with the given id and returns the first
     * match, or null if none has it; children are cast to LinearLayout as setShowItem inflates
     * them.
     */
    private LinearLayout getItemLayout(int itemId) {
        if (mRow1LinearLayout != null) {
            int childCount = mRow1LinearLayout.getChildCount();
            int i;
            LinearLayout childAt;

            for (i = 0; i < childCount; i++) {
                childAt = (LinearLayout) mRow1LinearLayout.getChildAt(i);
                if (childAt.getId() == itemId)
                    return childAt;
            }
        }
        int childCount;
        int i;
        LinearLayout childAt;
        if (mRow2LinearLayout != null) {
            childCount = mRow2LinearLayout.getChildCount();
            for (i = 0; i < childCount; i++) {
                childAt = (LinearLayout) mRow2LinearLayout.getChildAt(i);
                if (childAt.getId() == itemId)
                    return childAt;
            }
        }
        return null;
    }

    /**
     * 更新按钮 标题、图标
     * 
     * @param itemId
     * @param nameID
     * @param itemImgId
     */
    public void updateItemID(int itemId, int nameID, int itemImgId) {

        LinearLayout ll = getItemLayout(itemId);
        if (ll != null) {
            // Relies on the item layout's child order, icon at 0 and label at 1. An unknown id is
            // ignored, but the panel is still invalidated.
            android.widget.ImageView iv = (android.widget.ImageView) ll.getChildAt(0);
            TextView txt = (TextView) ll.getChildAt(1);
            txt.setText(getResources().getString(nameID));
            iv.setImageResource(itemImgId);
        }

        invalidate();
    }

    /**
     * 更新按钮图标
     * 
     * @param itemId
     * @param itemImgId
     */
    public void updateItemID(int itemId, int itemImgId) {
        LinearLayout ll = getItemLayout(itemId);
        if (ll != null) {
            android.widget.ImageView iv = (android.widget.ImageView) ll.getChildAt(0);
            TextView txt = (TextView) ll.getChildAt(1);
            // Hides the label, so the item becomes icon-only.
            txt.setVisibility(View.GONE);
            iv.setImageResource(itemImgId);
        }

        invalidate();
    }

    /**
     * 按钮禁用
     * 
     * @param itemId
     */
    public void clickEnable(int itemId) {
        LinearLayout ll = getItemLayout(itemId);
        if (ll != null) {
            // Clears the clickable flag on the matching item so it stops responding to taps;
            // nothing in this class sets it back.
            ll.setClickable(false);
        }
        invalidate();

    }

    /**
     * 根据给定的图片、id 生成控件
     */
    public void setShowItem(int[] textArrayId, int[] itemsId, boolean setHeight) {
        mItemsId = itemsId;
        mItemImageArrayId = textArrayId;
        // Items here wrap their content in height instead of filling the row, labels and icon
        // scale type are left as the item layout defines them, and the second row is not hidden
        // when only one row is needed.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParam.weight = 1.0f;
        int count = mItemImageArrayId.length;
        mRows = (count / COMP_COLNUM);
        if (count % COMP_COLNUM != 0) {
            mRows++;
        }
        int i = 0;
        int j = 0;
        View itemLayout = null;
        android.widget.ImageView imgeImageView = null;
        for (i = 0; i < mRows; i++) {
            for (j = i * COMP_COLNUM; j < count && j < (i + 1) * COMP_COLNUM && j < mItemImageArrayId.length; j++) {
                itemLayout = mInflater.inflate(R.layout.default_group_linear_item, null);
                imgeImageView = (android.widget.ImageView) itemLayout.findViewById(R.id.default_group_item_img_id);
                imgeImageView.setImageResource(mItemImageArrayId[j]);
                itemLayout.setId(mItemsId[j]);
                switch (i) {
                case 0:
                    mRow1LinearLayout.addView(itemLayout, layoutParam);
                    break;
                case 1:
                    mRow2LinearLayout.addView(itemLayout, layoutParam);
                    break;
                default:
                    break;
                }
                itemLayout.setOnClickListener(mClickListener);
            }
        }
    }

    private void onclick(final View v) {
        // Posting defers the callback until the current touch handling has finished; the listener
        // receives the view and the id it was given from itemsId.
        post(new Runnable() {

            @Override
            public void run() {
                if (mGroupItemClickListener != null)
                    mGroupItemClickListener.onGroupItemClick(v, v.getId());
            }
        });
    }

    public void setGroupItemClickListener(Listener_GroupItemClick l) {
        mGroupItemClickListener = l;
    }
    private void setTheme() {
        try {
            // Falls back to the plain background resource when the theme returns no drawable; any
            // exception in the lookup is logged and the background is left unchanged.
            if (!APP.mITheme
                    .isCurrDefaultSkin(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin)) {// 如果自定义皮肤为默认皮肤则跳过
                Drawable drawable = APP.mITheme.theme(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin,
                        mBackGroundId);
                if (drawable == null) {
                    this.setBackgroundResource(mBackGroundId);
                } else {
                    this.setBackgroundDrawable(drawable);
                }
            } else {
                this.setBackgroundResource(mBackGroundId);
            }
        } catch (Exception e) {
            LOG.E("LOG", "themelinearLayout theme error:" + mBackGroundId);
        }
    }
}
