package bookapi;

import android.net.Uri;

/**
 * Loads the membership offer of a book at a chapter.
 */
public class VipFetcher {
    public interface Listener {
        void onLoaded(VipBean vip);

        void onLoadFail();
    }

    private final Listener mListener;

    public VipFetcher(Listener listener) {
        mListener = listener;
    }

    public void fetch(String bookId, String chapter) {
        ApiFetch.get("/reader/vip?bid=" + Uri.encode(bookId) + "&cid=" + Uri.encode(chapter), VipBean.class, vip -> {
            if (vip == null) {
                mListener.onLoadFail();
            } else {
                mListener.onLoaded(vip);
            }
        });
    }
}
