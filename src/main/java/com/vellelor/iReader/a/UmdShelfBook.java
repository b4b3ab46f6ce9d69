package com.vellelor.iReader.a;

import android.content.Context;

/** UMD 的书 */
public class UmdShelfBook extends ShelfBook {
	public UmdShelfBook(String path, Context context) {
		super(path, context, null);
	}
}
