package app.idea;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookHighLight;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import note.Bookmark;
import note.Note2;
import oi.Annotation;
import store.IdeaStore;

/**
 * 一本书的想法：写在划线上的（按段落）和写在章节位置上的（按页内百分比），
 * 来自本地的划线表和想法表；按页交给想法弹窗，有变化时告诉正在看的章节
 */
public class IdeaManager {

	public interface LoadCallback {
		/** end: 这是最后一页 */
		void onIdeasLoaded(boolean success, ArrayList<Annotation> ideas, int page, int count, boolean end);
	}

	public interface ChapterChangeCallback {
		void onChaptersChanged(boolean changedAnnotation, ArrayList<Integer> chapterIds);
	}

	private final BookItem mBookItem;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final SparseArray<ChapterChangeCallback> mListeners = new SparseArray<>();
	private final Set<Double> mPendingGroups = new HashSet<>();
	private Map<String, Note2> mIdeas;

	public IdeaManager(BookItem bookItem) {
		mBookItem = bookItem;
	}

	private static String keyOf(Note2 note) {
		return note instanceof Bookmark ? "m" + note.unique : "h" + note.id;
	}

	private synchronized Map<String, Note2> ideas() {
		if (mIdeas == null) {
			mIdeas = new LinkedHashMap<>();
			long bookId = mBookItem == null ? 0 : mBookItem.mID;
			for (BookHighLight light : DBAdapter.getInstance().queryHighLightsList(bookId)) {
				put(light);
			}
			for (Bookmark mark : IdeaStore.getInstance().queryByBookId(bookId)) {
				put(mark);
			}
		}
		return mIdeas;
	}

	/** 只有写了内容的笔记算想法 */
	private void put(Note2 note) {
		if (TextUtils.isEmpty(note.remark)) {
			mIdeas.remove(keyOf(note));
		} else {
			if (note instanceof BookHighLight && ((BookHighLight) note).mIdea != null) {
				note.groupId = ((BookHighLight) note).mIdea.paragraphId;
			}
			mIdeas.put(keyOf(note), note);
		}
	}

	public void registerListener(int chapterIndex, ChapterChangeCallback callback) {
		mListeners.put(chapterIndex, callback);
	}

	public void unregisterListener(int chapterIndex) {
		mListeners.remove(chapterIndex);
	}

	private void notifyChanged(Note2 note, boolean changedAnnotation) {
		ArrayList<Integer> chapters = new ArrayList<>();
		chapters.add(note.getChapterId() - 1);
		for (int i = 0; i < mListeners.size(); i++) {
			mListeners.valueAt(i).onChaptersChanged(changedAnnotation, chapters);
		}
	}

	/** 重新显示章节（从1起）的想法：通知章节监听者 */
	public void showIdeas(int chapterId, boolean changedAnnotation) {
		ArrayList<Integer> chapters = new ArrayList<>();
		chapters.add(chapterId - 1);
		for (int i = 0; i < mListeners.size(); i++) {
			mListeners.valueAt(i).onChaptersChanged(changedAnnotation, chapters);
		}
	}

	/** A click on a chapter's idea mark: that chapter's ideas are shown again. */
	public void onIdeaClick(int chapterId, double groupId, BookHighLight hl) {
		showIdeas(chapterId, false);
	}

	/** 章节位置上、页内百分比在 [startPercent, stopPercent] 之间的想法 */
	public synchronized ArrayList<Annotation> getChapterIdeas(int chapterId, float startPercent, float stopPercent) {
		ArrayList<Annotation> list = new ArrayList<>();
		for (Note2 note : ideas().values()) {
			if (note instanceof Bookmark && ((Bookmark) note).chapterId == chapterId
					&& ((Bookmark) note).percent >= startPercent && ((Bookmark) note).percent <= stopPercent) {
				list.add(note);
			}
		}
		return list;
	}

	public int countIdeas(int chapterId, float startPercent, float stopPercent) {
		return getChapterIdeas(chapterId, startPercent, stopPercent).size();
	}

	/** 某章某段上的划线想法数 */
	public synchronized int countIdeas(int chapterId, int paragraphId, BookHighLight highLight) {
		int count = 0;
		for (Note2 note : ideas().values()) {
			if (note instanceof BookHighLight && note.getChapterId() == chapterId && note.groupId == paragraphId
					&& (highLight == null || highLight.id == note.id)) {
				count++;
			}
		}
		return count;
	}

	/** 同一段落（组）上的划线想法；给了划线时它排在最前 */
	public synchronized ArrayList<Annotation> getHighlightIdeas(int bookIdEx, double groupId, BookHighLight highLight) {
		ArrayList<Annotation> list = new ArrayList<>();
		for (Note2 note : ideas().values()) {
			if (note instanceof BookHighLight && note.groupId == groupId) {
				if (highLight != null && note.id == highLight.id) {
					list.add(0, note);
				} else {
					list.add(note);
				}
			}
		}
		return list;
	}

	public int countHighlightIdeas(int bookIdEx, double groupId, BookHighLight highLight) {
		return getHighlightIdeas(bookIdEx, groupId, highLight).size();
	}

	/** 这一组的想法正在加载 */
	public synchronized boolean hasHighlightIdea(int bookIdEx, int groupId) {
		return mPendingGroups.contains((double) groupId);
	}

	public void loadHighlightIdeas(int bookIdEx, final double groupId, BookHighLight highLight, int page, int size, String uuid, LoadCallback callback) {
		synchronized (this) {
			mPendingGroups.add(groupId);
		}
		deliver(getHighlightIdeas(bookIdEx, groupId, highLight), page, size, callback, groupId);
	}

	public void loadChapterIdeas(int chapterId, float startPercent, float stopPercent, int page, int size, String uuid, LoadCallback callback) {
		deliver(getChapterIdeas(chapterId, startPercent, stopPercent), page, size, callback, null);
	}

	/** 第 page 页（从 1 起，每页 size 条）在主线程交给 callback */
	private void deliver(ArrayList<Annotation> all, final int page, int size, final LoadCallback callback, final Double group) {
		int from = Math.max(0, (page - 1) * size);
		final ArrayList<Annotation> part = new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
		final int count = all.size();
		final boolean end = from + size >= count;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (IdeaManager.this) {
					if (group != null && !mPendingGroups.remove(group)) {
						return;
					}
				}
				if (callback != null) {
					callback.onIdeasLoaded(true, part, page, count, end);
				}
			}
		});
	}

	/** 某章某段上自己写的想法内容，没有时为 null */
	public synchronized String getValidContent(int chapterId, int paragraphId) {
		for (Note2 note : ideas().values()) {
			if (note instanceof BookHighLight && note.getChapterId() == chapterId && note.groupId == paragraphId) {
				return note.remark;
			}
		}
		return null;
	}

	/** 存下（或更新）一条想法；onlyUpdate 为 false 时它是新提交的 */
	public void saveIdea(Note2 note, boolean onlyUpdate, Runnable done) {
		synchronized (this) {
			ideas();
			put(note);
		}
		notifyChanged(note, !onlyUpdate);
		if (done != null) {
			done.run();
		}
	}

	public void notifyIdeaAdded(Note2 note) {
		notifyChanged(note, true);
	}

	/** 划线改了（颜色、内容、可见范围）：按它现在的样子重放 */
	public void refreshHighlightIdea(BookHighLight highLight) {
		saveIdea(highLight, true, null);
	}

	public void removeIdea(Note2 note) {
		synchronized (this) {
			ideas().remove(keyOf(note));
		}
		notifyChanged(note, true);
	}

	/** action 1：位置想法转公开，2：转为仅自己可见 */
	public void updateBookmarkIdea(Bookmark bookmark, int action) {
		bookmark.privacyType = action == 1 ? 2 : 1;
		IdeaStore.getInstance().update(bookmark);
		saveIdea(bookmark, true, null);
	}

	/** 自己的点赞状态；不再点赞时赞数减一 */
	public void syncLike(Annotation idea, boolean liked) {
		if (idea.getLiked() != liked) {
			idea.setLiked(liked);
			idea.setLikeNum(Math.max(0, idea.getLikeNum() + (liked ? 1 : -1)));
		}
	}

	/** 想法弹窗关了：没交付的加载作废，公开想法的章节重画 */
	public void onWindowClosed(boolean isPublic) {
		synchronized (this) {
			mPendingGroups.clear();
		}
		if (isPublic) {
			ArrayList<Integer> chapters = new ArrayList<>();
			for (int i = 0; i < mListeners.size(); i++) {
				chapters.add(mListeners.keyAt(i));
			}
			for (int i = 0; i < mListeners.size(); i++) {
				mListeners.valueAt(i).onChaptersChanged(false, chapters);
			}
		}
	}

	/** 书里的想法清空了：下次从库里重读 */
	public synchronized void clearIdeas(String ideaKey) {
		mIdeas = null;
	}
}
