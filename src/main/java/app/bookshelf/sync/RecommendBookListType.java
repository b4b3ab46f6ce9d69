/*
 * Gson type token for decoding a cached ArrayList of RecommendBook.
 */
package app.bookshelf.sync;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class RecommendBookListType extends TypeToken<ArrayList<ShelfRecommend.RecommendBook>> {
   }
