package com.torbedor.ReadComponent.ReadModule.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds the chapter-end ad view while it moves from page to page: the container is what a page
 * adds and removes, the ad view stays in it.
 */
public class ContainerFrameLayout extends FrameLayout {

    public ContainerFrameLayout(Context context) {
        super(context);
    }
}
