package com.vellelor.iReader.a;

import android.content.Context;

/** CHM 的书 */
public class ChmShelfBook extends ShelfBook {
	public ChmShelfBook(String path, Context context) {
		super(path, context, null);
	}
}
