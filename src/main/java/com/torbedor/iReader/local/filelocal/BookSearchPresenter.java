package com.torbedor.iReader.local.filelocal;

import com.torbedor.iReader.local.fileindex.FileIndexManager;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

/** The search page's logic: a job still running when the page goes stops after its current file. */
public class BookSearchPresenter extends FragmentPresenter<BookSearchFragment> {
	public BookSearchPresenter(BookSearchFragment view) {
		super(view);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FileIndexManager.getInstance().cancel();
	}
}
