package com.vellelor.iReader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.vellelor.iReader.book.BookInfo;

import java.io.File;

/** 一本书的详情：书名、作者、文件与大小 */
public class BookDetailD extends Dialog {
	public BookDetailD(final Context context, final BookInfo book) {
		super(context);
		setTitle(book.title);
		final TextView text = new TextView(context);
		final int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		text.setPadding(pad, pad, pad, pad);
		text.setText((book.author == null ? "" : book.author + "\n") + book.path + "\n"
				+ new File(book.path).length() / 1024 + " KB");
		setContentView(text);
		setCanceledOnTouchOutside(true);
	}
}
