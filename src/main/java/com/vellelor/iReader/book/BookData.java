package com.vellelor.iReader.book;

import com.vellelor.iReader.data.UserData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/** 正在阅读的书 */
public class BookData {
	public BookInfo bookInfo;

	/**
	 * 把书中的一个文件（相对书所在目录的路径，如网页书引用的图片）取到流缓存 UserData.getStreamPath()；null 为书本身。
	 * 取不到时流缓存被清空。
	 */
	public void loadFile(final String fileName) throws UnsupportedEncodingException {
		final File out = new File(UserData.getInstance().getStreamPath());
		final File book = new File(bookInfo.path);
		final File in = fileName == null ? book : new File(book.getParentFile(), fileName);
		try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(out)) {
			final byte[] buf = new byte[8192];
			for (int n; (n = is.read(buf)) > 0;) {
				os.write(buf, 0, n);
			}
		} catch (IOException e) {
			out.delete();
		}
	}
}
