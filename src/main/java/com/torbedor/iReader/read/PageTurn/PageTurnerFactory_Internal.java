/*
 * Picks a concrete IPageTurn for the reader. The scroll-page flag wins outright; otherwise an
 * integer mode selects among the default, scroller and alternate animators.
 */
package com.torbedor.iReader.read.PageTurn;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.widget.Scroller;

import com.torbedor.iReader.read.Core.CoreContext;

public class PageTurnerFactory_Internal implements IPageTunerFactory {

    @Override
    public IPageTurn createPageTurner(CoreContext mCore, SurfaceHolder h, Bitmap currentBmp, Bitmap nextBmp,
                                      Scroller scroller, boolean isScorllPage, int pageTurnMode) {
        IPageTurn pageTurn;
        // Scroll-page mode ignores pageTurnMode entirely and always yields a ScrollerPageTurn with
        // the flag passed as true.
        if (isScorllPage) {
            pageTurn = new ScrollerPageTurn(mCore, h, currentBmp, nextBmp,
                    scroller, isScorllPage);
            return pageTurn;
        } else {
            // Mode 1 also builds a ScrollerPageTurn, but here isScorllPage is always false. Any
            // value other than 0, 1 or 2, such as -1, falls back to DefaultPageTurn.
            switch (pageTurnMode) {
                case 0:
                    pageTurn = new DefaultPageTurn(mCore, h, currentBmp, nextBmp);
                    break;
                case 1:
                    pageTurn = new ScrollerPageTurn(mCore, h, currentBmp, nextBmp,
                            scroller, isScorllPage);
                    break;
                case 2:
                    pageTurn = new AlternatePageTurn(mCore, h, currentBmp, nextBmp);
                    break;
                default:
                    pageTurn = new DefaultPageTurn(mCore, h, currentBmp, nextBmp);
                    break;
            }
        }

        return pageTurn;
    }
}
