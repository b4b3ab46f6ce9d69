package com.torbedor.iReader.online.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/** 在线页面底部的栏目按钮：一行图标，选中的一个显示按下的图标 */
public class BottomGridView extends GridView {
    private final List<ImageView> mItems = new ArrayList<ImageView>();
    private final List<int[]> mIcons = new ArrayList<int[]>();

    public BottomGridView(Context context) {
        super(context);
        setAdapter(new BaseAdapter() {
            public int getCount() {
                return mItems.size();
            }

            public Object getItem(int position) {
                return mItems.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                return mItems.get(position);
            }
        });
    }

    /** 加一个按钮：pressedIcon 为选中时的图标，normalIcon 为平常的 */
    public ImageView createItem(int pressedIcon, int normalIcon) {
        ImageView item = new ImageView(getContext());
        mItems.add(item);
        mIcons.add(new int[] { pressedIcon, normalIcon });
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        return item;
    }

    public void setPressedState(ImageView item, int index) {
        item.setImageResource(mIcons.get(index)[0]);
    }

    public void setNormalState(ImageView item, int index) {
        item.setImageResource(mIcons.get(index)[1]);
    }
}
