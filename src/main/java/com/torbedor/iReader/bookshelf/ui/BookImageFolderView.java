package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 打开的文件夹里的一本书：总是单本书的样子，不画文件夹封面
 */
public class BookImageFolderView extends BookImageView {

    public BookImageFolderView(Context context) {
        super(context);
    }

    public BookImageFolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 复用前恢复成单本书：不是文件夹、不带背景、没有按下的样子 */
    public void prepare() {
        setEditMode(false);
        showFolderCover = false;
        showBackground = false;
        clearAnimation();
        setItemPressed(false);
    }
}
