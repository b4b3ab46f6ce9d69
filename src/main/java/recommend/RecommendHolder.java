package recommend;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.chaprec.ChapterRec;
import com.torbedor.iReader.tools.FILE;

import java.util.List;

/**
 * The books recommended at chapter ends for the open book (cached on disk per key), and the one
 * picked for the current chapter.
 */
public class RecommendHolder {

	public ChapterRec.LocalBookRecommendBean recommendBean;
	public ChapterRec.LocalBookRecommendBean.BooksBean selected;
	public int chapIndex = -1;

	public ChapterRec.LocalBookRecommendBean getLocalBookRecommend() {
		return recommendBean;
	}

	public void setLocalBookRecommend(ChapterRec.LocalBookRecommendBean bean) {
		recommendBean = bean;
	}

	public ChapterRec.LocalBookRecommendBean getInfo() {
		return recommendBean;
	}

	public ChapterRec.LocalBookRecommendBean getRecData() {
		return recommendBean;
	}

	public void setChapIndex(int index) {
		selectForChapter(index);
	}

	public void selectForChapter(int index) {
		chapIndex = index;
		selected = getBookForChapter(index, recommendBean);
	}

	/** A book every chapterInterval chapters (the last of each run), cycling through the list. */
	public static ChapterRec.LocalBookRecommendBean.BooksBean getBookForChapter(int chapterIndex, ChapterRec.LocalBookRecommendBean bean) {
		if (bean == null || chapterIndex < 0) return null;
		List<ChapterRec.LocalBookRecommendBean.BooksBean> books = bean.getBooks();
		int pace = bean.getChapterInterval();
		if (books == null || books.isEmpty() || pace <= 0 || chapterIndex % pace != pace - 1) return null;
		return books.get(chapterIndex / pace % books.size());
	}

	public static String getCachePath(String key) {
		return PATH.getCacheDir() + "rec_" + key;
	}

	public static boolean writeCache(byte[] data, String path) {
		return FILE.writeFile(data, path);
	}
}
