/*
 * Navigation callbacks a reader view implements. Page turns come in a timed or animated form, a
 * scroll form that returns an int, and a drag form taking a TwoPoint. There are also jumps by
 * percent or by position, chapter steps, and a refresh and a chapter-loaded notice.
 */
package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.read.Core.Class.Positon;
import com.torbedor.iReader.read.Core.Class.TwoPoint;
import com.torbedor.iReader.read.Core.Page;

public interface INavigation {

	void onLoadingChapFinish();

	void onPrePage(int time, int effectID);

	void onNextPage(int time, int effectID);

	public int onPrePageForScroll();

	public int onNextPageForScroll();

	void onPrePageForDragging(TwoPoint point);

	void onNextPageForDragging(TwoPoint point);

	boolean onGoto(float percent);

	boolean onGoto(Positon pos);

	void onRefreshPage(boolean force);

	/**
	 * These overloads take the Page to scroll from, unlike the no-argument forms above.
	 */
	public int onPrePageForScroll(Page page);

	public int onNextPageForScroll(Page page);
	
	boolean onPreChapter();

	boolean onNextChapter();
}
