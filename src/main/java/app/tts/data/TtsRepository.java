package app.tts.data;

import android.database.Cursor;

import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSPlayPage;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.voice.entity.ChapterBean;

import app.callback.DataCallback;
import player.PlayerManager;

/** The listening page's data: the listening history of the book and the shelf books to listen to next. */
public class TtsRepository {
    public static final int ERROR_NONE = 1;
    public static final int ERROR_READ = 2;
    private static final int RECOMMEND_COUNT = 3;

    public void fetchOtherInfo(String bookId, DataCallback<TTSPlayPage.OtherInfo> callback) {
        ChapterBean chapter;
        try {
            chapter = PlayerManager.getInstance().getHistoryChapter(Integer.parseInt(bookId));
        } catch (NumberFormatException e) {
            callback.onFailure(ERROR_READ, e.getMessage());
            return;
        }
        if (chapter == null) {
            callback.onFailure(ERROR_NONE, "no history");
            return;
        }
        TTSPlayPage.OtherInfo info = new TTSPlayPage.OtherInfo();
        info.lastChapterId = chapter.mChapterId;
        info.lastChapterName = chapter.mChapterName;
        callback.onSuccess(info);
    }

    public void fetchRecommend(final String bookId, final DataCallback<TTSPlayPage.RecommendBean> callback) {
        new Thread(() -> {
            TTSPlayPage.RecommendBean bean = new TTSPlayPage.RecommendBean();
            Cursor c = null;
            try {
                c = DBAdapter.getInstance().queryBooks("bookid != ?", "readlasttime DESC", new String[]{bookId});
                while (c.moveToNext() && bean.books.size() < RECOMMEND_COUNT) {
                    BookItem item = DBAdapter.getInstance().queryBook(c.getLong(c.getColumnIndex("id")));
                    if (item != null) {
                        bean.books.add(item);
                    }
                }
            } catch (Exception e) {
                LOG.e(e);
                callback.onFailure(ERROR_READ, e.getMessage());
                return;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            if (bean.books.isEmpty()) {
                callback.onFailure(ERROR_NONE, "no books");
            } else {
                callback.onSuccess(bean);
            }
        }).start();
    }
}
