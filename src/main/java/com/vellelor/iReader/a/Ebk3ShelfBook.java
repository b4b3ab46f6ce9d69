package com.vellelor.iReader.a;

import android.content.Context;

import java.io.FileInputStream;

/** EBK3 的书：文件头不是 EBK3 时读不出 */
public class Ebk3ShelfBook extends ShelfBook {
	public Ebk3ShelfBook(String path, String cover, Context context) {
		super(path, context, cover);
	}

	@Override
	public int checkReadable() {
		return super.checkReadable() == -1 || !startsWith(path, "EBK3") ? -1 : 0;
	}

	static boolean startsWith(String path, String magic) {
		byte[] head = new byte[magic.length()];
		try {
			FileInputStream in = new FileInputStream(path);
			int n = in.read(head);
			in.close();
			return n == head.length && new String(head, "ISO-8859-1").equals(magic);
		} catch (Exception e) {
			return false;
		}
	}
}
