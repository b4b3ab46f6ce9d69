package app.bookshelf;

import com.google.gson.reflect.TypeToken;

import app.bookshelf.sync.ShelfRecommend;

import java.util.List;

/**
 * Gson type token for a list of RecommendBook that also carries a RecommendCallback.
 */
public class RecommendListToken extends TypeToken<List<ShelfRecommend.RecommendBook>> {
    public final BookshelfAdapter.RecommendCallback callback;

    public RecommendListToken(BookshelfAdapter.RecommendCallback callback) {
        this.callback = callback;
    }
}
