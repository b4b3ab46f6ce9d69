/*
 * Decides whether the bookshelf shows recommended books and supplies them. getShelfRecommendBooks
 * waits 100 ms and calls loadShelfRecommend, which delivers an empty list in teenager mode, serves
 * the cached list when offline, and otherwise posts an A/B check whose AbCheckHttpListener reply
 * reaches ShelfCheckCallback. That callback records the answer in the "needShowShelfRecommend"
 * preference, then either delivers the cached list with refreshed shelf states or calls
 * fetchRecommendBooks, whose BooksHttpListener rewrites the cache. The cached list in
 * "shelfRecommend" and the time in "shelfRecommendDataPullTime" are the state these steps share.
 */
package app.bookshelf.sync;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import kotlin.Unit;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.util.NetworkTypeUtil;
import util.StringUtil;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

/**
 * 书架信息流推荐相关内容
 */
public final class ShelfRecommend {

    @NotNull
    public static final String EMPTY = "";

    @NotNull
    public static final Loader Companion = new Loader((DefaultConstructorMarker)null);

    public static final class Loader {

        /**
         * Returns a new map on each call holding the user name, which callers then extend.
         */
        private final Map<String, String> buildBaseParams() {
            Map baseParams = new HashMap();
            String userName = PluginRely.getUserName();
            Intrinsics.checkNotNullExpressionValue(userName, "getUserName()");
            baseParams.put(ShelfRecommend.EMPTY, userName);
            return baseParams;
        }

        /**
         * Builds a signed request for the recommendation list and posts it; the reply goes to a
         * BooksHttpListener holding a new empty list, so each fetch starts from nothing.
         */
        private final void fetchRecommendBooks(final boolean reload, final Function2<? super ArrayList<RecommendBook>, ? super Boolean, Unit> getBooksCallBack, Function0<Unit> errorCallBack) {
            try {
                Ref.ObjectRef recommendBooks = new Ref.ObjectRef();
                recommendBooks.element = new ArrayList();
                String url = PluginRely.URL_BASE_PHP + "/bookstore/bookshelf/recommendation";
                Map params = MapsKt.toMutableMap(this.buildBaseParams());
                String bookIdString = BookshelfSyncManager.getInstance().buildBookIdList();
                Intrinsics.checkNotNullExpressionValue(bookIdString, "getInstance().bookIdString");
                params.put(ShelfRecommend.EMPTY, bookIdString);
                // Runs on the map before it is turned into both the URL query and the posted body,
                // so whatever it adds reaches both.
                PluginRely.addSignParam(params);
                String signedUrl = StringUtil.appendUrlQuery(url, params);
                Intrinsics.checkNotNullExpressionValue(signedUrl, "appendUrlQuery(url, signParams)");
                url = signedUrl;
                LOG.D("ShelfRecommend", ShelfRecommend.EMPTY);
                PluginRely.postUrlString(false, PluginRely.appendURLParam(url), new BooksHttpListener(errorCallBack, recommendBooks, getBooksCallBack, reload), (Object)null, Util.getUrledParamStr(params));
            } catch (Throwable thrown) {
                // sneakyThrow rethrows any Throwable unchanged, checked ones included, so callers
                // see the original exception type.
                throw sneakyThrow(thrown);
            }
        }

        /**
         * Teenager mode delivers an empty list, a connected network starts the A/B check, and
         * offline serves a non-empty cache; offline with no cache or an empty one calls nothing,
         * not even errorCallBack.
         */
        private final void loadShelfRecommend(Function2<? super ArrayList<RecommendBook>, ? super Boolean, Unit> getBooksCallBack, Function0<Unit> onABChangeToNoNeedShowShelfRecommend, Function0<Unit> errorCallBack) {
            if (!PluginRely.isCurrentTeenagersMode()) {
                if (NetworkTypeUtil.isAnyNetworkConnected()) {
                    // The A/B reply arrives later and asynchronously; ShelfCheckCallback carries
                    // on the flow from there.
                    ShelfRecommend.Companion.checkAbTest(new ShelfCheckCallback(getBooksCallBack, errorCallBack, onABChangeToNoNeedShowShelfRecommend));
                } else if (!Intrinsics.areEqual(SPHelper.getInstance().getString("shelfRecommend", ""), "")) {
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds RecommendBook items rather than maps.
                    ArrayList<RecommendBook> books = (new Gson()).fromJson(
                            SPHelper.getInstance().getString("shelfRecommend", ""), new TypeToken<ArrayList<RecommendBook>>() {}.getType());
                    if (books != null && !books.isEmpty()) {
                        getBooksCallBack.invoke(books, true);
                    }
                }
            } else {
                // Teenager mode clears the shelf recommendations by delivering an empty list,
                // without any request.
                getBooksCallBack.invoke(new ArrayList<RecommendBook>(), true);
            }
        }

        /**
         * Posts the A/B check and leaves the reply to AbCheckHttpListener, which calls
         * finishCallback with (show, failed).
         */
        public final void checkAbTest(@NotNull final Function2<? super Boolean, ? super Boolean, Unit> finishCallback) {
            Intrinsics.checkNotNullParameter(finishCallback, "finishCallback");
            Map baseParams = new HashMap();
            String emptyKey = ShelfRecommend.EMPTY;
            baseParams.put(emptyKey, PluginRely.getUserName());
            // The timestamp changes on every call, so each signed request differs.
            baseParams.put("timestamp", String.valueOf(System.currentTimeMillis()));
            baseParams.put("resourceIds", "");
            // Runs before the params are serialised, so whatever it adds appears in both the query
            // and the body.
            PluginRely.addSignParam(baseParams);
            StringBuilder urlBuilder = new StringBuilder(PluginRely.URL_BASE_PHP + "/zyboot/ab/check?");
            urlBuilder.append(Util.getUrledParamStr(baseParams, emptyKey));
            String builtUrl = urlBuilder.toString();
            Intrinsics.checkNotNullExpressionValue(builtUrl, "StringBuilder(PluginRely…              .toString()");
            String url = builtUrl;

          try {
                PluginRely.postUrlString(false, PluginRely.appendURLParam(url), new AbCheckHttpListener(finishCallback), (Object)null, Util.getUrledParamStr(baseParams, (String)null));
          } catch (Exception e) {
                e.printStackTrace();
          }
      }

      /**
       * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
       * one; loadShelfRecommend then runs 100 ms later on that same thread.
       */
      public final void getShelfRecommendBooks(@NotNull final Function2<? super ArrayList<RecommendBook>, ? super Boolean, Unit> getBooksCallBack, @NotNull final Function0<Unit> errorCallBack, @NotNull final Function0<Unit> onABChangeToNoNeedShowShelfRecommend) {
         Intrinsics.checkNotNullParameter(getBooksCallBack, "getBooksCallBack");
         Intrinsics.checkNotNullParameter(errorCallBack, "errorCallBack");
         Intrinsics.checkNotNullParameter(onABChangeToNoNeedShowShelfRecommend, "onABChangeToNoNeedShowShelfRecommend");
         (new Handler()).postDelayed((new Runnable() {
            public final void run() {
               ShelfRecommend.Companion.loadShelfRecommend(getBooksCallBack, onABChangeToNoNeedShowShelfRecommend, errorCallBack);
            }
         }), 100L);
      }

      /**
       * Returns true when more than 12 hours have passed since startTime, given as epoch
       * milliseconds in decimal text. Both times are formatted to whole seconds and parsed back,
       * dropping milliseconds, before the difference is divided by 3,600,000. Example: a start 13
       * hours ago gives 13.0, so true; exactly 12 hours gives 12.0, so false. A non-numeric
       * startTime throws NumberFormatException from parseLong, which is not caught here.
       */
      public final boolean isPullTimeExpired(@NotNull String startTime) {
         Intrinsics.checkNotNullParameter(startTime, "startTime");
         boolean result = false;

         try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date startDate = format.parse(format.format(Long.parseLong(startTime)));
            String now = format.format(System.currentTimeMillis());
            Date endDate = format.parse(now);
            double hours = (endDate.getTime() - startDate.getTime()) * 1.0D / 3600000;
            if (hours > 12.0D) {
               result = true;
            }
         } catch (ParseException e) {
            e.printStackTrace();
         }

         return result;
      }

      public Loader() {
      }

      public Loader(DefaultConstructorMarker constructorMarker) {
         this();
      }

      /** Rethrows a checked exception without declaring it. */
      @SuppressWarnings("unchecked")
      private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
         throw (T) thrown;
      }

      /**
       * Handles the A/B check result: stores whether the recommendation is shown and delivers
       * cached books or loads new ones.
       */
      private static final class ShelfCheckCallback extends Lambda<Unit> implements Function2<Boolean, Boolean, Unit> {
         /**
          * Receives the book list and a flag; every path of onResult that delivers books goes
          * through it.
          */
         private final Function2<? super ArrayList<RecommendBook>, ? super Boolean, Unit> getBooksCallBack;
         private final Function0<Unit> errorCallBack;
         /**
          * Called only when the stored flag was true and the new A/B answer is false.
          */
         private final Function0<Unit> onABChangeToNoNeedShowShelfRecommend;

         ShelfCheckCallback(Function2<? super ArrayList<RecommendBook>, ? super Boolean, Unit> getBooksCallBack, Function0<Unit> errorCallBack, Function0<Unit> onABChangeToNoNeedShowShelfRecommend) {
            // Arity 2 for the Kotlin Lambda base, matching Function2.
            super(2);
            this.getBooksCallBack = getBooksCallBack;
            this.errorCallBack = errorCallBack;
            this.onABChangeToNoNeedShowShelfRecommend = onABChangeToNoNeedShowShelfRecommend;
         }

         /**
          * Returns a new list, in the original order, of books not yet shown; the input list is
          * left unchanged.
          */
         private static ArrayList<RecommendBook> filterNotShown(ArrayList<RecommendBook> books) {
            ArrayList<RecommendBook> result = new ArrayList<>();
            for (RecommendBook book : books) {
               if (!book.isShowState()) {
                  result.add(book);
               }
            }
            return result;
         }

         /**
          * Like filterNotShown, but keeps the books that are not on the bookshelf.
          */
         private static ArrayList<RecommendBook> filterNotOnBookShelf(ArrayList<RecommendBook> books) {
            ArrayList<RecommendBook> result = new ArrayList<>();
            for (RecommendBook book : books) {
               if (!book.isOnBookShelfState()) {
                  result.add(book);
               }
            }
            return result;
         }

         public final void onResult(boolean needShow, boolean requestFailed) {
            // A failed check leaves the stored flag and the shelf untouched and delivers nothing.
            if (requestFailed) {
               return;
            }
            LOG.D("ShelfRecommend", "" + needShow);
            // Reads the stored value before the next line overwrites it; swapping the two steps
            // would hide the change from true to false.
            if (!needShow && SPHelper.getInstance().getBoolean("needShowShelfRecommend", false)) {
               onABChangeToNoNeedShowShelfRecommend.invoke();
            }
            SPHelper.getInstance().setBoolean("needShowShelfRecommend", needShow);
            if (!needShow) {
               return;
            }
            // Checks run in this order: empty cache, empty decoded list, offline, all shown,
            // expired pull time; the first that matches fetches or delivers and then returns.
            if (Intrinsics.areEqual(SPHelper.getInstance().getString("shelfRecommend", ""), "")) {
               LOG.D("ShelfRecommend", "还没有推荐书籍 ");
               ShelfRecommend.Companion.fetchRecommendBooks(true, getBooksCallBack, errorCallBack);
               return;
            }
            ArrayList<RecommendBook> books = new Gson().fromJson(SPHelper.getInstance().getString("shelfRecommend", ""), new RecommendBookListType().getType());
            if (books == null || books.isEmpty()) {
               LOG.D("ShelfRecommend", "推荐书籍为空 ");
               ShelfRecommend.Companion.fetchRecommendBooks(true, getBooksCallBack, errorCallBack);
               return;
            }
            // Offline, the cached list is delivered as stored, books already on the shelf
            // included, because shelf states are not refreshed on this path.
            if (!NetworkTypeUtil.isAnyNetworkConnected()) {
               getBooksCallBack.invoke(books, Boolean.TRUE);
               return;
            }
            ArrayList<RecommendBook> notShown = filterNotShown(books);
            // Example: three cached books that all have isShow true leave notShown empty, so a new
            // list is fetched.
            if (notShown.isEmpty()) {
               LOG.D("ShelfRecommend", "推荐书籍已经全部曝光 " + books);
               ShelfRecommend.Companion.fetchRecommendBooks(true, getBooksCallBack, errorCallBack);
               return;
            }
            LOG.D("ShelfRecommend", "" + notShown);
            // "-1" is the default when no fetch has stored a pull time yet, and the age check is
            // then skipped.
            if (!Intrinsics.areEqual(PluginRely.getSPString("shelfRecommendDataPullTime", "-1"), "-1")) {
               String pullTime = PluginRely.getSPString("shelfRecommendDataPullTime", "-1");
               if (ShelfRecommend.Companion.isPullTimeExpired(pullTime)) {
                  LOG.D("ShelfRecommend", "推荐书展示超过12小时，重新加载");
                  ShelfRecommend.Companion.fetchRecommendBooks(true, getBooksCallBack, errorCallBack);
                  return;
               }
            }
            Collection<Unit> updateResults = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(books, 10));
            boolean stateChanged = false;
            for (RecommendBook book : books) {
               // Integer.parseInt throws NumberFormatException for a non-numeric bookId, which
               // ends onResult. Only books newly found on the shelf change, and they are marked
               // both on-shelf and shown so later not-shown checks skip them.
               if (!book.isOnBookShelfState() && PluginRely.isExistInBookshelf(Integer.parseInt(book.getBookId()))) {
                  book.setOnBookShelf(true);
                  book.setShow(true);
                  LOG.D("ShelfRecommend", "此书状态更新成功  " + book);
                  stateChanged = true;
               }
               updateResults.add(Unit.INSTANCE);
            }
            // When any state changed, the updated list is written back before delivery so the next
            // call sees the new flags.
            if (stateChanged) {
               SPHelper.getInstance().setString("shelfRecommend", new Gson().toJson(books));
               LOG.D("ShelfRecommend", "状态更新成功 " + filterNotShown(books));
               getBooksCallBack.invoke(filterNotOnBookShelf(books), Boolean.TRUE);
            } else {
               ArrayList<RecommendBook> notOnBookShelf = filterNotOnBookShelf(books);
               // The flag is true when the number of books not on the shelf differs from the size
               // of BookshelfSyncManager's recommendBeans: 4 against 5 gives true, 5 against 5
               // gives false.
               getBooksCallBack.invoke(notOnBookShelf, notOnBookShelf.size() != BookshelfSyncManager.getInstance().recommendBeans.size());
            }
         }

         @Override
         public Unit invoke(Boolean needShow, Boolean requestFailed) {
            onResult(needShow, requestFailed);
            return Unit.INSTANCE;
         }
      }
   }

   /**
    * One recommended book; Gson stores it by field name in the "shelfRecommend" preference, so
    * renaming a field stops older cached JSON from filling it.
    */
   public static final class RecommendBook implements Serializable {
      @NotNull
      public final String bookId;
      @NotNull
      public final String bookName;
      @NotNull
      public final String picUrl;
      @NotNull
      public final String encStr;
      /**
       * Once every cached book has this set, ShelfCheckCallback fetches a new list.
       */
      public boolean isShow;
      /**
       * Books with this set are left out of the lists getBooksCallBack receives, except on the
       * offline path, which delivers the cache as stored.
       */
      public boolean isOnBookShelf;

      public final boolean isShowState() {
         return this.isShow;
      }

      public final void setShow(boolean isShow) {
         this.isShow = isShow;
      }

      public final boolean isOnBookShelfState() {
         return this.isOnBookShelf;
      }

      public final void setOnBookShelf(boolean isOnBookShelf) {
         this.isOnBookShelf = isOnBookShelf;
      }

      public RecommendBook(@NotNull String bookId, @NotNull String bookName, @NotNull String picUrl, @NotNull String encStr, boolean isShow, boolean isOnBookShelf) {
         Intrinsics.checkNotNullParameter(bookId, "bookId");
         Intrinsics.checkNotNullParameter(bookName, "bookName");
         Intrinsics.checkNotNullParameter(picUrl, "");
         Intrinsics.checkNotNullParameter(encStr, "");
         this.bookId = bookId;
         this.bookName = bookName;
         this.picUrl = picUrl;
         this.encStr = encStr;
         this.isShow = isShow;
         this.isOnBookShelf = isOnBookShelf;
      }

      @NotNull
      public final String getBookId() {
         return this.bookId;
      }

      @NotNull
      public final String getBookName() {
         return this.bookName;
      }

      @NotNull
      public final String getEncStr() {
         return this.encStr;
      }

      @NotNull
      public final String getPicUrl() {
         return this.picUrl;
      }

      @Override
      @NotNull
      public String toString() {
         return "ShelfRecommendBean(bookId='" + this.bookId + "', bookName='" + this.bookName + "', isShow=" + this.isShow + ", isOnBookShelf=" + this.isOnBookShelf + "" + this.picUrl + "')\n";
      }

      /**
       * A set mask bit keeps the book's own value: 1 bookId, 2 bookName, 4 picUrl, 8 encStr, 0x10
       * isShow, 0x20 isOnBookShelf. Example: mask 0x3E with a new bookId gives a copy that differs
       * only in bookId. The marker argument is not read.
       */
      public static RecommendBook copy$default(RecommendBook book, String bookId, String bookName, String picUrl, String encStr, boolean isShow, boolean isOnBookShelf, int mask, Object marker) {
         return book.copy((mask & 1) != 0 ? book.bookId : bookId, (mask & 2) != 0 ? book.bookName : bookName, (mask & 4) != 0 ? book.picUrl : picUrl,
                 (mask & 8) != 0 ? book.encStr : encStr, (mask & 0x10) != 0 ? book.isShow : isShow, (mask & 0x20) != 0 ? book.isOnBookShelf : isOnBookShelf);
      }

      @NotNull
      public final String component1() {
         return this.bookId;
      }

      @NotNull
      public final String component2() {
         return this.bookName;
      }

      @NotNull
      public final String component3() {
         return this.picUrl;
      }

      @NotNull
      public final String component4() {
         return this.encStr;
      }

      public final boolean component5() {
         return this.isShow;
      }

      public final boolean component6() {
         return this.isOnBookShelf;
      }

      @NotNull
      public final RecommendBook copy(@NotNull String bookId, @NotNull String bookName, @NotNull String picUrl, @NotNull String encStr, boolean isShow, boolean isOnBookShelf) {
         Intrinsics.checkNotNullParameter(bookId, "bookId");
         Intrinsics.checkNotNullParameter(bookName, "bookName");
         Intrinsics.checkNotNullParameter(picUrl, "");
         Intrinsics.checkNotNullParameter(encStr, "");
         return new RecommendBook(bookId, bookName, picUrl, encStr, isShow, isOnBookShelf);
      }

      /**
       * Compares all six fields, including the mutable flags, so two books with the same id but a
       * different shown state are unequal.
       */
      @Override
      public boolean equals(@Nullable Object other) {
         if (this == other) {
            return true;
         }
         if (!(other instanceof RecommendBook)) {
            return false;
         }
         RecommendBook book = (RecommendBook) other;
         if (!Intrinsics.areEqual(this.bookId, book.bookId)) {
            return false;
         }
         if (!Intrinsics.areEqual(this.bookName, book.bookName)) {
            return false;
         }
         if (!Intrinsics.areEqual(this.picUrl, book.picUrl)) {
            return false;
         }
         if (!Intrinsics.areEqual(this.encStr, book.encStr)) {
            return false;
         }
         if (this.isShow != book.isShow) {
            return false;
         }
         return this.isOnBookShelf == book.isOnBookShelf;
      }

      @Override
      public int hashCode() {
         // Combines all fields with multiplier 31; because the flags take part, changing isShow or
         // isOnBookShelf changes the hash, so a book should not be changed while it sits in a
         // hash-based collection.
         int result = (((this.bookId.hashCode() * 31 + this.bookName.hashCode()) * 31 + this.picUrl.hashCode()) * 31 + this.encStr.hashCode()) * 31;
         result = (result + (this.isShow ? 1 : 0)) * 31;
         return result + (this.isOnBookShelf ? 1 : 0);
      }
   }
}
