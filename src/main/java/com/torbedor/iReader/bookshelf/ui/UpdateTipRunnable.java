/*
 * Replaces the shelf footer's content with a title that slides in while fading in and shows the
 * update count. Nothing happens unless the empty footer view exists and is attached to a parent.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

public class UpdateTipRunnable implements Runnable {

    public final UpdateCheckRunnable outer;

    public UpdateTipRunnable(UpdateCheckRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (BookShelfFragment.getEmptyFooterView(outer.fragment) != null && BookShelfFragment.getEmptyFooterView(outer.fragment).getParent() != null) {
            BookShelfFragment.getFooterContent(outer.fragment).clearAnimation();
            BookShelfFragment.getFooterContent(outer.fragment).setVisibility(View.GONE);
            BookShelfFragment.getFooterTitle(outer.fragment).setVisibility(View.VISIBLE);
            AnimationSet animSet = new AnimationSet(false);
            // The title starts 60dp to the right and moves to its place while alpha goes from 0 to
            // 1, both over 300 ms.
            animSet.addAnimation(new TranslateAnimation(Util.dipToPixel(outer.fragment.getContext(), 60), 0, 0, 0));
            animSet.addAnimation(new AlphaAnimation(0, 1));
            animSet.setDuration(300);
            BookShelfFragment.getFooterTitle(outer.fragment).startAnimation(animSet);
            // A positive count is put before the count_book_update text, e.g. 3 followed by that
            // text; zero or less shows book_no_update.
            if (outer.count > 0) {
                BookShelfFragment.getFooterTitle(outer.fragment).setText(outer.count + APP.getString(R.string.count_book_update));
            } else {
                BookShelfFragment.getFooterTitle(outer.fragment).setText(APP.getString(R.string.book_no_update));
            }
        }
    }
}
