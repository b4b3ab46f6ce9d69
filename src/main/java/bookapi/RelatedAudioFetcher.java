package bookapi;

import android.net.Uri;

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter;

/**
 * Loads the audio book related to a text book.
 */
public class RelatedAudioFetcher {
    /** Gives the presenter the audio book found, and plays it when asked to. */
    public static class Callback implements ApiFetch.Result<AudioBean> {
        private final BookBrowserPresenter mPresenter;
        private final boolean mPlay;

        public Callback(BookBrowserPresenter presenter, boolean play) {
            mPresenter = presenter;
            mPlay = play;
        }

        @Override
        public void onResult(AudioBean bean) {
            if (bean != null && bean.bookId != null) {
                mPresenter.setAudioBean(bean);
                mPresenter.loadAudioChapters(bean, mPlay);
            }
        }
    }

    public void fetch(String bookId, Callback callback) {
        ApiFetch.get("/reader/related_audio?bid=" + Uri.encode(bookId), AudioBean.class, callback);
    }
}
