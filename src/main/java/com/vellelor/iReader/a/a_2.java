package com.vellelor.iReader.a;

import android.content.Context;

/** PDB 的书 */
public class a_2 extends ShelfBook {
	public a_2(String path, Context context) {
		super(path, context, null);
	}
}
