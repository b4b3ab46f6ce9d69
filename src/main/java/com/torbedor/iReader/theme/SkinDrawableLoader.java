package com.torbedor.iReader.theme;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.util.ArrayList;

/**
 * Builds a skin's drawables from its folder: each picture is the file named after the app's
 * resource (entry name + ".png"); a selector takes, for every item, the skin's picture or else the
 * app's own drawable.
 */
public class SkinDrawableLoader {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private final Context mContext;
	private final String mDir;

	public SkinDrawableLoader(Context context, String skinDir) {
		mContext = context;
		mDir = skinDir;
	}

	static String skinFile(String skinDir, Context context, int id) {
		String name = context.getResources().getResourceEntryName(id);
		File nine = new File(skinDir, name + ".9.png");
		return nine.exists() ? nine.getPath() : new File(skinDir, name + ".png").getPath();
	}

	private Drawable drawable(int id) {
		Bitmap bitmap = BitmapFactory.decodeFile(skinFile(mDir, mContext, id));
		return bitmap != null ? createNinePatchDrawable(bitmap) : mContext.getResources().getDrawable(id);
	}

	/** A selector's items with the skin's pictures; other XML gives the drawable of its first reference. */
	public Drawable parseDrawable(XmlResourceParser parser) throws Exception {
		StateListDrawable states = null;
		Drawable first = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			if ("selector".equals(parser.getName())) {
				states = new StateListDrawable();
			}
			int id = parser.getAttributeResourceValue(ANDROID_NS, "drawable", 0);
			if (id == 0) {
				continue;
			}
			Drawable d = drawable(id);
			if (states == null) {
				return d;
			}
			ArrayList<Integer> set = new ArrayList<Integer>();
			for (int i = 0; i < parser.getAttributeCount(); i++) {
				int attr = parser.getAttributeNameResource(i);
				if (attr != 0 && attr != android.R.attr.drawable) {
					set.add(parser.getAttributeBooleanValue(i, false) ? attr : -attr);
				}
			}
			int[] stateSet = new int[set.size()];
			for (int i = 0; i < stateSet.length; i++) {
				stateSet[i] = set.get(i);
			}
			states.addState(stateSet, d);
			first = first == null ? d : first;
		}
		return states != null ? states : first;
	}

	/** A nine-patch drawable when the picture carries its stretch data, else a plain one. */
	public Drawable createNinePatchDrawable(Bitmap bitmap) {
		byte[] chunk = bitmap.getNinePatchChunk();
		if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
			return new NinePatchDrawable(mContext.getResources(), bitmap, chunk, new Rect(), null);
		}
		return new BitmapDrawable(mContext.getResources(), bitmap);
	}
}
