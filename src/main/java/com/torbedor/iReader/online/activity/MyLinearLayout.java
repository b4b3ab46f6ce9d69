package com.torbedor.iReader.online.activity;

import android.content.Context;
import android.widget.LinearLayout;

import com.torbedor.iReader.online.a.PageImageThread;
import com.torbedor.iReader.online.a.c;
import com.torbedor.iReader.online.view.Opnp_View_Parser;

public class MyLinearLayout extends LinearLayout {

	/**
	 * One-shot flag: setting it to false requests the reset below on the next layout pass.
	 */
	public static boolean onlyFlushOneTime = true;

	public MyLinearLayout(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!onlyFlushOneTime) {
			// Reset the flag before the work so it runs once per request.
			onlyFlushOneTime = true;
			if (Explainer.sProgress != null)
				Explainer.sProgress.close();

			Explainer.isConnectNewPage = false;
			if (MainApp.mainapp != null)
				MainApp.mainapp.reSetScrollPos();

			System.gc();
			c.a = null;// clear
			c.b = null;

			// c.a gets one false entry per element of imgStruct.a, and c.b gets three empty slots
			// before c.a() is called.
			c.a = new boolean[Opnp_View_Parser.imgStruct.a.size()];
			for (int i = 0, count = c.a.length; i < count; i++) {
				c.a[i] = false;
			}

			c.b = new PageImageThread[3];
			for (int i = 0, count = c.b.length; i < count; i++) {
				c.b[i] = null;
			}

			System.gc();
			c.a();
		}
	}
}
