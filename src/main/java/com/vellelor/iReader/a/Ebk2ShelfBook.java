package com.vellelor.iReader.a;

import android.content.Context;

/** EBK2 的书：文件头不是 EBK2 时读不出 */
public class Ebk2ShelfBook extends ShelfBook {
	public Ebk2ShelfBook(String path, Context context, String cover) {
		super(path, context, cover);
	}

	@Override
	public int checkReadable() {
		return super.checkReadable() == -1 || !Ebk3ShelfBook.startsWith(path, "EBK2") ? -1 : 0;
	}
}
