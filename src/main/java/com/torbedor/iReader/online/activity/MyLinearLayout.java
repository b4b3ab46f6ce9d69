/*
 * A LinearLayout that, after a layout pass, runs a one-time page refresh whenever the static
 * onlyFlushOneTime flag has been set to false elsewhere. The refresh closes the progress display,
 * resets the scroll position, rebuilds the PageImageLoader bookkeeping arrays sized from the
 * parsed image sources, and starts the image threads.
 */
package com.torbedor.iReader.online.activity;

import android.content.Context;
import android.widget.LinearLayout;

import com.torbedor.iReader.online.a.PageImageThread;
import com.torbedor.iReader.online.a.PageImageLoader;
import com.torbedor.iReader.online.view.Opnp_View_Parser;

public class MyLinearLayout extends LinearLayout {

	public static boolean onlyFlushOneTime = true;

	public MyLinearLayout(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!onlyFlushOneTime) {
			// The flag is reset before any work, so later layout passes skip this block until
			// another caller sets it false again.
			onlyFlushOneTime = true;
			if (Explainer.sProgress != null)
				Explainer.sProgress.close();

			Explainer.isConnectNewPage = false;
			if (MainApp.mainapp != null)
				MainApp.mainapp.reSetScrollPos();

			System.gc();
			PageImageLoader.taken = null;// clear
			PageImageLoader.threads = null;

			// PageImageLoader.taken gets one false entry per element of imgStruct.srcs, and PageImageLoader.threads gets three empty slots
			// before PageImageLoader.startThreads() is called.
			PageImageLoader.taken = new boolean[Opnp_View_Parser.imgStruct.srcs.size()];
			for (int i = 0, count = PageImageLoader.taken.length; i < count; i++) {
				PageImageLoader.taken[i] = false;
			}

			PageImageLoader.threads = new PageImageThread[3];
			for (int i = 0, count = PageImageLoader.threads.length; i < count; i++) {
				PageImageLoader.threads[i] = null;
			}

			System.gc();
			PageImageLoader.startThreads();
		}
	}
}
