/*
 * Holds one row's child views so a recycled row is rebound without new lookups; fields left null
 * show which layout built it.
 */
package com.torbedor.iReader.local.item;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 本地图书viewholder缓存存储集合。
 * 缓存控件对象，提高列表视图显示效率
 */
public class LocalFileViewHolder {
    public ImageView mIcon;
    public TextView mItemDate;
    public TextView mItemSize;
    public CheckBox mCheckBox;
    public TextView mItemName;
    public TextView mItemType;
    public View mItemBG;
}
