package readerbase;

import java.util.List;

/** The ids of the book's cool chapters (chapters with extra content): kept and handed to whoever listens. */
public class ChapterLoader {
    public interface Listener {
        void onChapterIds(List<Integer> chapterIds);
    }

    private Listener mListener;
    private List<Integer> mChapterIds;

    public void setListener(Listener listener) {
        mListener = listener;
        if (listener != null && mChapterIds != null) {
            listener.onChapterIds(mChapterIds);
        }
    }

    public void setChapterIds(List<Integer> chapterIds) {
        mChapterIds = chapterIds;
        if (mListener != null) {
            mListener.onChapterIds(chapterIds);
        }
    }
}
