package com.vellelor.iReader.a;

import android.content.Context;

/** PDB 的书 */
public class PdbShelfBook extends ShelfBook {
	public PdbShelfBook(String path, Context context) {
		super(path, context, null);
	}
}
