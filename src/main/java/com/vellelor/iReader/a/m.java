package com.vellelor.iReader.a;

import android.content.Context;

/** UMD 的书 */
public class m extends ShelfBook {
	public m(String path, Context context) {
		super(path, context, null);
	}
}
