/*
 * Parses the recommendation list reply, fills a shared list, caches it and hands it to the caller.
 * onHttpEvent turns each element of the "body" array into a RecommendBook and adds those with a
 * non-empty name to the list held in recommendBooks. It then writes the list as Gson JSON to the
 * "shelfRecommend" preference and the current time in milliseconds to
 * "shelfRecommendDataPullTime", which ShelfCheckCallback later reads for its 12-hour check. The
 * finished list goes to getBooksCallBack through deliverBooks on the UI thread, while
 * errorCallBack runs directly on the thread that calls onHttpEvent.
 */
package app.bookshelf.sync;

import app.bookshelf.sync.ShelfRecommend.RecommendBook;

import com.google.gson.Gson;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import kotlin.Unit;

import kotlin.text.StringsKt;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class BooksHttpListener implements PluginRely.IPluginHttpListener {
      public final Function0<Unit> errorCallBack;
      /**
       * Mutable holder created empty by the caller; this listener appends to its list, and that
       * same list object is what getBooksCallBack receives.
       */
      public final Ref.ObjectRef<ArrayList<RecommendBook>> recommendBooks;
      public final Function2<ArrayList<RecommendBook>, Boolean, Unit> getBooksCallBack;
      /**
       * Passed unchanged as the second argument to getBooksCallBack.
       */
      public final boolean reload;

      @Override
      public <T> void onHttpEvent(int eventId, @Nullable Object data, @NotNull Object... param) {
         Intrinsics.checkNotNullParameter(param, "args");
         // A null data becomes the text "null", which fails to parse as JSON and ends in the
         // JSONException branch.
         final String arg = String.valueOf(data);
         switch(eventId) {
            case 0:
               this.errorCallBack.invoke();
               LOG.E("ShelfRecommend", String.valueOf(data));
               break;
            case 5:
               if (arg != null) {
                  try {
                     JSONObject json = new JSONObject(arg);
                     if (json.optInt("code") == 0) {
                        LOG.D("ShelfRecommend", "" + json);
                        JSONArray books = json.getJSONArray("body");
                        final Ref.ObjectRef recommendBooks = this.recommendBooks;
                        final Function2 getBooksCallBack = this.getBooksCallBack;
                        final boolean reload = this.reload;
                        // An empty body array stores nothing, updates no pull time and calls
                        // neither callback.
                        if (books.length() > 0) {
                           int index = 0;

                           for(int count = books.length(); index < count; ++index) {
                              JSONObject item = books.getJSONObject(index);
                              String value = item.getString("bookId");
                              Intrinsics.checkNotNullExpressionValue(value, "json.getString(\"bookId\")");
                              String bookId = value;
                              value = item.getString("bookName");
                              Intrinsics.checkNotNullExpressionValue(value, "json.getString(\"bookName\")");
                              String bookName = StringsKt.replace(StringsKt.replace(value, "", "", false), "", "", false);
                              value = item.getString("");
                              Intrinsics.checkNotNullExpressionValue(value, "json.getString(\"picUrl\")");
                              String picUrl = value;
                              value = item.getString("");
                              Intrinsics.checkNotNullExpressionValue(value, "json.getString(\"encStr\")");
                              String encStr = value;
                              // getInt reads the same "bookId" value as a number; a non-numeric id
                              // throws JSONException, so the whole reply goes to errorCallBack and
                              // no books are delivered.
                              boolean existInBookshelf = PluginRely.isExistInBookshelf(item.getInt("bookId"));
                              // New books start as not shown; the shelf flag reflects the
                              // bookshelf at parse time.
                              RecommendBook recommendBook = new RecommendBook(bookId, bookName, picUrl, encStr, false, existInBookshelf);
                              if (recommendBook.isOnBookShelfState()) {
                                 LOG.D("ShelfRecommend", "获取的推荐书籍已在书架上: " + recommendBooks.element);
                              }

                              // Books with an empty name are dropped and never cached.
                              if (!Intrinsics.areEqual(recommendBook.getBookName(), "")) {
                                 ((ArrayList)recommendBooks.element).add(recommendBook);
                              }
                           }

                           LOG.D("ShelfRecommend", "推荐书籍获取成功 " + recommendBooks.element);
                           // Overwrites the whole cached list, so earlier shown flags are replaced
                           // and every cached book starts unshown.
                           SPHelper.getInstance().setString("shelfRecommend", (new Gson()).toJson(recommendBooks.element));
                           PluginRely.setSPString("shelfRecommendDataPullTime", String.valueOf(System.currentTimeMillis()));
                           LOG.D("ShelfRecommend", "推荐书籍获取成功时间 " + PluginRely.getSPString("shelfRecommendDataPullTime", "-1"));
                           // Posted after the cache and pull time are written, so code run from
                           // the callback reads the new values.
                           PluginRely.runOnUiThread(new Runnable() {
                              public final void run() {
                                 deliverBooks(getBooksCallBack, recommendBooks, reload);
                              }
                           });
                        }
                     } else {
                        LOG.D("ShelfRecommend", "" + json);
                        this.errorCallBack.invoke();
                     }
                  } catch (JSONException e) {
                     LOG.E("ShelfRecommend", e.getMessage());
                     this.errorCallBack.invoke();
                  }
               }
               break;
         }

      }

      public BooksHttpListener(Function0<Unit> errorCallBack, Ref.ObjectRef<ArrayList<RecommendBook>> recommendBooks, Function2<? super ArrayList<RecommendBook>, ? super Boolean, Unit> getBooksCallBack, boolean reload) {
         this.errorCallBack = errorCallBack;
         this.recommendBooks = recommendBooks;
         // Casts away the wildcards only; no check happens at run time.
         this.getBooksCallBack = (Function2<ArrayList<RecommendBook>, Boolean, Unit>) (Function2) getBooksCallBack;
         this.reload = reload;
      }

      /**
       * Static so the Runnable captures plain values; recommendBooks.element is read when the
       * Runnable runs, not when it is posted.
       */
      public static final void deliverBooks(Function2 getBooksCallBack, Ref.ObjectRef recommendBooks, boolean reload) {
         Intrinsics.checkNotNullParameter(getBooksCallBack, "$getBooksCallBack");
         Intrinsics.checkNotNullParameter(recommendBooks, "$recommendBooks");
         getBooksCallBack.invoke(recommendBooks.element, reload);
      }
   }
