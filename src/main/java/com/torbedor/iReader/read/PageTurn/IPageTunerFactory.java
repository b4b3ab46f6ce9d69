/*
 * Declares the factory contract that turns the core, surface holder, the current and next page
 * bitmaps, a scroller and two mode flags into an IPageTurn animator.
 */
package com.torbedor.iReader.read.PageTurn;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.widget.Scroller;

import com.torbedor.iReader.read.Core.CoreContext;

public interface IPageTunerFactory {
    public IPageTurn createPageTurner(CoreContext mCore, SurfaceHolder h, Bitmap currentBmp, Bitmap nextBmp,
                                      Scroller scroller, boolean isScorllPage, int pageTurnMode);
}
