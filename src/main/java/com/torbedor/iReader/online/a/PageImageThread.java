package com.torbedor.iReader.online.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.torbedor.iReader.online.activity.Explainer;
import com.torbedor.iReader.online.ctrllor.MListItem;
import com.torbedor.iReader.online.view.ImgStruct;
import com.torbedor.iReader.online.view.Opnp_View_Parser;

import java.io.InputStream;
import java.net.URL;

/** 取图线程：依次取未取的图，取到后显示在对应的控件上 */
public class PageImageThread extends Thread {
	volatile boolean isStop;

	public void run() {
		ImgStruct images = Opnp_View_Parser.imgStruct;
		boolean[] flags = PageImageLoader.taken;
		for (int i; !isStop && (i = PageImageLoader.next(flags)) >= 0;) {
			try {
				String src = images.srcs.get(i);
				if (src == null) continue;
				InputStream in = new URL(Explainer.editUrl(src)).openStream();
				Bitmap bm = BitmapFactory.decodeStream(in);
				in.close();
				int[] size = images.sizes.get(i);
				if (bm != null && size[0] > 0 && size[1] > 0) bm = Bitmap.createScaledBitmap(bm, size[0], size[1], true);
				show(images.views.get(i), bm);
			} catch (Exception e) {
				com.torbedor.iReader.online.tools.Tool.print("image: " + e);
			}
		}
		for (int i = 0; PageImageLoader.threads != null && i < PageImageLoader.threads.length; i++) {
			if (PageImageLoader.threads[i] == this) PageImageLoader.threads[i] = null;
		}
	}

	private static void show(final Object view, final Bitmap bm) {
		if (bm == null || view == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (view instanceof MListItem) ((MListItem) view).setImage(bm);
				else if (view instanceof ImageView) ((ImageView) view).setImageBitmap(bm);
			}
		});
	}
}
