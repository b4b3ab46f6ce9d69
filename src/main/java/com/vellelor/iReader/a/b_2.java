package com.vellelor.iReader.a;

import android.content.Context;

/** CHM 的书 */
public class b_2 extends ShelfBook {
	public b_2(String path, Context context) {
		super(path, context, null);
	}
}
