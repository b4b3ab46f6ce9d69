/*
 * Gson type token for a list of shelf recommend books. The token also holds a card swipe listener,
 * which is set once in the constructor and exposed as a final field.
 */
package app.bookshelf;

import com.google.gson.reflect.TypeToken;
import com.torbedor.iReader.bookshelf.ui.StackCardsView;

import app.bookshelf.sync.ShelfRecommend;

import java.util.List;

public class RecommendListToken extends TypeToken<List<ShelfRecommend.RecommendBook>> {
    public final StackCardsView.CardSwipeListener callback;

    public RecommendListToken(StackCardsView.CardSwipeListener callback) {
        this.callback = callback;
    }
}
