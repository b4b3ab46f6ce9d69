package com.torbedor.iReader.ui.extension.pop.item;

/**
 * One entry of a pop-up menu: its label, its icon and the id its listener acts on.
 */
public class MenuItem {

    public String mName;
    public int mImageId;
    public int mId;
    /** Whether the entry's button shows (a View visibility). */
    public int mVISIBLE = android.view.View.VISIBLE;

    public MenuItem(String name, int imageId, int id) {
        mName = name;
        mImageId = imageId;
        mId = id;
    }
}
