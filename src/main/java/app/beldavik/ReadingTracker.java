/*
 * Builds reader analytics events as JSONObjects and hands each to StatsReporter.track under a
 * fixed event name. Static fields hold shared timing state: the uptime when reading and the
 * current chapter started, plus the chapter id at reading start. startReading and startChapter set
 * these values, and reportLeaveReadPage, reportChapterReadTime and endChapter subtract from them.
 * Reports that take an extend callback come in overloads: int-id forms convert the id to a String
 * and forward, forms without extend pass a no-op callback, and $default forms swap one in when the
 * mask marks extend omitted. The full form fills the standard fields, runs extend last, then
 * tracks. Several outer static methods forward to Companion.
 */
package app.beldavik;

import android.os.SystemClock;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import kotlin.Unit;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import analytics.StatsReporter;

import readconfig.ReadThemeConfig;

import app.core.ChapterStatTracker;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.DefaultConstructorMarker;

import autobuy.AutoBuySettings;

public final class ReadingTracker {
    @NotNull
    public static final String BUTTON = "button";
    @NotNull
    public static final String BOOK = "book";
    /**
     * Uptime in ms from SystemClock.uptimeMillis when startReading last ran. It is 0 until then,
     * so a leave report without a prior start sends the whole uptime as readtime.
     */
    public static long readStartTime;
    /**
     * Uptime in ms when the current chapter's timing began. 0 means timing has not started, and
     * endChapter checks for that to skip its first report.
     */
    public static long chapterStartTime;
    /**
     * Shared flag exposed through isReading and setReading on both the outer class and Companion.
     */
    public static boolean isReading = true;
    /**
     * Chapter id recorded by startReading. It is -1 before that, so reportLeaveReadPage then
     * measures from -1; leaving at chapter 9 gives 10.
     */
    public static int currentChapterNum = -1;

    /**
     * Singleton that owns the report methods. It keeps no state of its own and reads and writes
     * the outer static fields through its accessors.
     */
    @NotNull
    public static final Companion Companion = new Companion(null);

    /** Kotlin callers reach the companion's reports through these. */
    public static void startReading(int chapterId) {
        Companion.startReading(chapterId);
    }

    public static void reportReadContentClick(String position, String bookId, ArrayList<Contents> contents, Function1<? super JSONObject, Unit> extend) {
        // Forwards the caller's extend unchanged, so it runs last on the click_read_content event
        // and may overwrite the standard fields.
        Companion.reportReadContentClick(position, bookId, contents, extend);
    }

    public static void reportReadContentClick(String position, String bookId, ArrayList<Contents> contents) {
        // Goes to the String-id overload without extend, which supplies NoOpExtendD.
        Companion.reportReadContentClick(position, bookId, contents);
    }

    /** The catalogue was shown for the book. */
    public static void reportCatalogPage(int bookId) {
        // A null extend with mask 2 tells reportCatalogPage$default to substitute
        // CatalogPageDefault, because extend is the second parameter there.
        Companion.reportCatalogPage$default(Companion, bookId, null, 2, null);
    }

    public static void reportCatalogClick(String position, int bookId, ArrayList<Contents> list, Function1<? super JSONObject, Unit> extend) {
        // The int id reaches the event as its decimal String through the Companion int overload;
        // 42 becomes "42".
        Companion.reportCatalogClick(position, bookId, list, extend);
    }

    public static void reportPopWindowClick(String position, String bookId, ArrayList<Contents> list, Function1<? super JSONObject, Unit> extend) {
        // bookId may be null here; the click_window event then carries no bookInfo.
        Companion.reportPopWindowClick(position, bookId, list, extend);
    }

    public static void reportPopWindowInfo(String position, String bookId, ArrayList<Contents> list, Function1<? super JSONObject, Unit> extend) {
        // A null bookId leaves bookInfo out of the pop_window event. That event has no page_key in
        // either case.
        Companion.reportPopWindowInfo(position, bookId, list, extend);
    }

    /** Reports the window at position shown over the book at bookPath, then tells callback which book that was. */
    public static void track(String position, String bookPath, ArrayList<Contents> list, tracker.OpenCallback callback) {
        // A path with no stored book yields null, and the next two lines handle that case.
        com.torbedor.iReader.read.Book.BookItem item = com.torbedor.iReader.DB.DBAdapter.getInstance().queryBook(bookPath);
        // The inline lambda adds no fields. The event is tracked before the callback below runs.
        Companion.reportPopWindowInfo(position, item == null ? null : String.valueOf(item.mBookID), list, json -> Unit.INSTANCE);
        // The callback receives 0 when no book matched the path.
        callback.open(item == null ? 0 : item.mBookID);
    }

    public static final class Companion {

        // No-op extension used when no extra fields are passed.
        public static final class ReadContentDefault extends Lambda implements Function1 {
            /**
             * Substituted by the int-id reportReadContent$default when extend is omitted.
             */
            public static final ReadContentDefault INSTANCE = new ReadContentDefault();

            @Override
            public Object invoke(Object obj) {
                consume((JSONObject) obj);
                return Unit.INSTANCE;
            }

            /**
             * Arity 1 for the Lambda base, matching Function1; the sibling classes below do the
             * same.
             */
            public ReadContentDefault() {
                super(1);
            }

            /**
             * Like its siblings below, it only throws on null and otherwise leaves the event as
             * built.
             */
            public final void consume(@NotNull JSONObject it) {
                Intrinsics.checkNotNullParameter(it, "it");
            }
        }

        /**
         * Singleton no-op extend that reportCatalogPage$default substitutes when bit 2 of its mask
         * is set.
         */
        public static final class CatalogPageDefault extends Lambda implements Function1 {
            public static final CatalogPageDefault INSTANCE = new CatalogPageDefault();

            @Override
            public Object invoke(Object obj) {
                consume((JSONObject) obj);
                return Unit.INSTANCE;
            }

            public CatalogPageDefault() {
                super(1);
            }

            public final void consume(@NotNull JSONObject it) {
                Intrinsics.checkNotNullParameter(it, "it");
            }
        }

        /**
         * No-op extend for the int-id reportPopWindowInfo$default.
         */
        public static final class PopWindowInfoDefault extends Lambda implements Function1 {
            public static final PopWindowInfoDefault INSTANCE = new PopWindowInfoDefault();

            @Override
            public Object invoke(Object obj) {
                consume((JSONObject) obj);
                return Unit.INSTANCE;
            }

            public PopWindowInfoDefault() {
                super(1);
            }

            public final void consume(@NotNull JSONObject it) {
                Intrinsics.checkNotNullParameter(it, "it");
            }
        }

        /**
         * No-op extend for the int-id reportPopWindowClick$default.
         */
        public static final class PopWindowClickDefault extends Lambda implements Function1 {
            public static final PopWindowClickDefault INSTANCE = new PopWindowClickDefault();

            @Override
            public Object invoke(Object obj) {
                consume((JSONObject) obj);
                return Unit.INSTANCE;
            }

            public PopWindowClickDefault() {
                super(1);
            }

            public final void consume(@NotNull JSONObject it) {
                Intrinsics.checkNotNullParameter(it, "it");
            }
        }

        /**
         * No-op extend for the String-id reportPopWindowClick$default.
         */
        public static final class PopWindowClickKeyDefault extends Lambda implements Function1 {
            public static final PopWindowClickKeyDefault INSTANCE = new PopWindowClickKeyDefault();

            @Override
            public Object invoke(Object obj) {
                consume((JSONObject) obj);
                return Unit.INSTANCE;
            }

            public PopWindowClickKeyDefault() {
                super(1);
            }

            public final void consume(@NotNull JSONObject it) {
                Intrinsics.checkNotNullParameter(it, "it");
            }
        }

        /**
         * No-op extend for the String-id reportPopWindowInfo$default.
         */
        public static final class PopWindowInfoKeyDefault extends Lambda implements Function1 {
            public static final PopWindowInfoKeyDefault INSTANCE = new PopWindowInfoKeyDefault();

            @Override
            public Object invoke(Object obj) {
                consume((JSONObject) obj);
                return Unit.INSTANCE;
            }

            public PopWindowInfoKeyDefault() {
                super(1);
            }

            public final void consume(@NotNull JSONObject it) {
                Intrinsics.checkNotNullParameter(it, "it");
            }
        }

        /**
         * No-op extend for the int-id reportReadContentClick$default.
         */
        public static final class ReadContentClickDefault extends Lambda implements Function1 {
            public static final ReadContentClickDefault INSTANCE = new ReadContentClickDefault();

            @Override
            public Object invoke(Object obj) {
                consume((JSONObject) obj);
                return Unit.INSTANCE;
            }

            public ReadContentClickDefault() {
                super(1);
            }

            public final void consume(@NotNull JSONObject it) {
                Intrinsics.checkNotNullParameter(it, "it");
            }
        }

        /**
         * No-op extend for the String-id reportReadContentClick$default.
         */
        public static final class ReadContentClickKeyDefault extends Lambda implements Function1 {
            public static final ReadContentClickKeyDefault INSTANCE = new ReadContentClickKeyDefault();

            @Override
            public Object invoke(Object obj) {
                consume((JSONObject) obj);
                return Unit.INSTANCE;
            }

            public ReadContentClickKeyDefault() {
                super(1);
            }

            public final void consume(@NotNull JSONObject it) {
                Intrinsics.checkNotNullParameter(it, "it");
            }
        }

        /**
         * No-op extend for the String-id reportReadContent$default.
         */
        public static final class ReadContentKeyDefault extends Lambda implements Function1 {
            public static final ReadContentKeyDefault INSTANCE = new ReadContentKeyDefault();

            @Override
            public Object invoke(Object obj) {
                consume((JSONObject) obj);
                return Unit.INSTANCE;
            }

            public ReadContentKeyDefault() {
                super(1);
            }

            public final void consume(@NotNull JSONObject it) {
                Intrinsics.checkNotNullParameter(it, "it");
            }
        }

        /**
         * Passed by the three-argument reportReadContent with an int id, which has no extend
         * parameter.
         */
        public static final class ReadContentNoExtend extends Lambda implements Function1 {
            public static final ReadContentNoExtend INSTANCE = new ReadContentNoExtend();

            @Override
            public Object invoke(Object obj) {
                consume((JSONObject) obj);
                return Unit.INSTANCE;
            }

            public ReadContentNoExtend() {
                super(1);
            }

            public final void consume(@NotNull JSONObject it) {
                Intrinsics.checkNotNullParameter(it, "it");
            }
        }

        /**
         * Passed by the three-argument reportReadContent with a String id, which has no extend
         * parameter.
         */
        public static final class ReadContentKeyNoExtend extends Lambda implements Function1 {
            public static final ReadContentKeyNoExtend INSTANCE = new ReadContentKeyNoExtend();

            @Override
            public Object invoke(Object obj) {
                consume((JSONObject) obj);
                return Unit.INSTANCE;
            }

            public ReadContentKeyNoExtend() {
                super(1);
            }

            public final void consume(@NotNull JSONObject it) {
                Intrinsics.checkNotNullParameter(it, "it");
            }
        }

        /**
         * No-op extend for the int-id reportShareSuccess$default.
         */
        public static final class ShareSuccessDefault extends Lambda implements Function1 {
            public static final ShareSuccessDefault INSTANCE = new ShareSuccessDefault();

            @Override
            public Object invoke(Object obj) {
                consume((JSONObject) obj);
                return Unit.INSTANCE;
            }

            public ShareSuccessDefault() {
                super(1);
            }

            public final void consume(@NotNull JSONObject it) {
                Intrinsics.checkNotNullParameter(it, "it");
            }
        }

        /**
         * No-op extend for the String-id reportShareSuccess$default.
         */
        public static final class ShareSuccessKeyDefault extends Lambda implements Function1 {
            public static final ShareSuccessKeyDefault INSTANCE = new ShareSuccessKeyDefault();

            @Override
            public Object invoke(Object obj) {
                consume((JSONObject) obj);
                return Unit.INSTANCE;
            }

            public ShareSuccessKeyDefault() {
                super(1);
            }

            public final void consume(@NotNull JSONObject it) {
                Intrinsics.checkNotNullParameter(it, "it");
            }
        }

        public Companion() {
        }

        /**
         * Takes and ignores a marker so that the outer class can build the singleton as
         * Companion(null).
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /** The menu's more-settings page was left: opened says whether a setting in it was used. */
        public final void trackMoreSetting(boolean opened) {
            JSONObject json = new JSONObject();
            try {
                json.put("opened", opened);
            } catch (Exception e) {
                // a boolean always fits
            }
            // Sent even if the put failed. The event holds only the opened flag, with no pointId
            // or page fields.
            StatsReporter.track("more_setting", json);
        }

        /**
         * Sends chapter_read_time for chapterId, measured from the last startChapter or
         * endChapter. It does not reset that start itself; endChapter does.
         */
        public final void reportChapterReadTime(@NotNull String position, int bookId, int chapterId) {
            Intrinsics.checkNotNullParameter(position, "position");
            JSONObject json = new JSONObject();
            try {
                json.put("pointId", "1272");
                json.put("page", "阅读器");
                json.put("block", "None");
                json.put("page_key", bookId);
                json.put("page_type", "reading");
                json.put("position", position);
                json.put("cid", chapterId);
                // bookInfo is a one-element list whose BookInfo2 carries only the id, with the
                // other eight fields empty.
                json.put("bookInfo", BeldaVikKt.bookInfosToJson(kotlin.collections.CollectionsKt.arrayListOf(new BookInfo2(String.valueOf(bookId), "", "", "", "", "", "", "", ""))));
                // Elapsed ms since chapterStartTime; a start of 10000 and a current uptime of
                // 70000 give 60000. Uptime does not advance while the device is in deep sleep.
                json.put("chapter_read_time", SystemClock.uptimeMillis() - getChapterStartTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Tracked after the try, so a failed put still sends the fields that were filled
            // before it.
            StatsReporter.track("chapter_read_time", json);
        }

        // Bit 8 of the mask means the extend argument was omitted.
        public static void reportCatalogClick$default(Companion companion, String position, int bookId, ArrayList list, Function1 extend, int mask, Object marker) {
            if ((mask & 8) != 0) {
                // The int-id form uses NoOpExtendA; the String-id form below uses NoOpExtendB.
                extend = NoOpExtendA.INSTANCE;
            }
            companion.reportCatalogClick(position, bookId, list, extend);
        }

        /**
         * Converts the id with String.valueOf and delegates, so page_key is a String here and not
         * a number.
         */
        public final void reportCatalogClick(@NotNull String position, int bookId, @Nullable ArrayList<Contents> list, @NotNull Function1<? super JSONObject, Unit> extend) {
            Intrinsics.checkNotNullParameter(position, "position");
            Intrinsics.checkNotNullParameter(extend, "extend");
            reportCatalogClick(position, String.valueOf(bookId), list, extend);
        }

        /**
         * Builds click_catalog_page. A null bookId sets page_key to the integer 0 instead of a
         * String and omits bookInfo, and a null list omits contents.
         */
        public final void reportCatalogClick(@NotNull String position, @Nullable String bookId, @Nullable ArrayList<Contents> list, @NotNull Function1<? super JSONObject, Unit> extend) {
            Intrinsics.checkNotNullParameter(position, "position");
            Intrinsics.checkNotNullParameter(extend, "extend");
            JSONObject json = new JSONObject();
            try {
                json.put("pointId", "1279");
                json.put("page", "目录");
                json.put("block", "None");
                if (bookId != null) {
                    json.put("page_key", bookId);
                } else {
                    json.put("page_key", 0);
                }
                json.put("page_type", "reading");
                json.put("position", position);
                if (list != null) {
                    json.put("contents", BeldaVikKt.contentsToJson(list));
                }
                if (bookId != null) {
                    json.put("bookInfo", BeldaVikKt.bookInfosToJson(kotlin.collections.CollectionsKt.arrayListOf(new BookInfo2(bookId.toString(), "", "", "", "", "", "", "", ""))));
                }
                // Runs last so that extend can add fields or overwrite any set above. An exception
                // it throws is caught, and the event still goes out with whatever was set before
                // the throw.
                extend.invoke(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            StatsReporter.track("click_catalog_page", json);
        }

        public static void reportCatalogClick$default(Companion companion, String position, String bookId, ArrayList list, Function1 extend, int mask, Object marker) {
            if ((mask & 8) != 0) {
                extend = NoOpExtendB.INSTANCE;
            }
            companion.reportCatalogClick(position, bookId, list, extend);
        }

        /**
         * Here bit 2 marks extend as omitted, because extend is the second parameter. bookId is an
         * Integer and may be null.
         */
        public static void reportCatalogPage$default(Companion companion, Integer bookId, Function1 extend, int mask, Object marker) {
            if ((mask & 2) != 0) {
                extend = CatalogPageDefault.INSTANCE;
            }
            companion.reportCatalogPage(bookId, extend);
        }

        /**
         * Builds get_catalog_page. Unlike the click report it has no position field, and page_key
         * is the int value, or 0 when bookId is null.
         */
        public final void reportCatalogPage(@Nullable Integer bookId, @NotNull Function1<? super JSONObject, Unit> extend) {
            Intrinsics.checkNotNullParameter(extend, "extend");
            JSONObject json = new JSONObject();
            try {
                json.put("pointId", "1275");
                json.put("page", "目录");
                json.put("block", "None");
                if (bookId != null) {
                    json.put("page_key", bookId.intValue());
                } else {
                    json.put("page_key", 0);
                }
                json.put("page_type", "reading");
                if (bookId != null) {
                    bookId.intValue();
                    // The id comes from the Integer's toString; 42 gives id "42".
                    json.put("bookInfo", BeldaVikKt.bookInfosToJson(kotlin.collections.CollectionsKt.arrayListOf(new BookInfo2(bookId.toString(), "", "", "", "", "", "", "", ""))));
                }
                // extend sees the finished object last and may change any field.
                extend.invoke(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            StatsReporter.track("get_catalog_page", json);
        }

        /**
         * Companion's getters and setters call the outer static accessors, so both classes share
         * one timing state.
         */
        public final long getChapterStartTime() {
            return ReadingTracker.getChapterStartTime();
        }

        public final long getReadStartTime() {
            return ReadingTracker.getReadStartTime();
        }

        public final void setReadStartTime(long time) {
            ReadingTracker.setReadStartTime(time);
        }

        /**
         * Substitutes ReadContentClickDefault, then the int overload converts the id.
         */
        public static void reportReadContentClick$default(Companion companion, String position, int bookId, ArrayList contents, Function1 extend, int mask, Object marker) {
            if ((mask & 8) != 0) {
                extend = ReadContentClickDefault.INSTANCE;
            }
            companion.reportReadContentClick(position, bookId, contents, extend);
        }

        /**
         * Builds click_read_content. Unlike the lists in the other reports, contents is required
         * here and is always serialized. A null bookId gives page_key as the integer 0 and no
         * bookInfo.
         */
        public final void reportReadContentClick(@NotNull String position, @Nullable String bookId, @NotNull ArrayList<Contents> contents, @NotNull Function1<? super JSONObject, Unit> extend) {
            Intrinsics.checkNotNullParameter(position, "position");
            Intrinsics.checkNotNullParameter(contents, "contents");
            Intrinsics.checkNotNullParameter(extend, "extend");
            JSONObject json = new JSONObject();
            try {
                json.put("pointId", "1269");
                json.put("page", "阅读器");
                // block is lower-case "none" in this report and in reportReadContent, while the
                // other reports send "None".
                json.put("block", "none");
                if (bookId != null) {
                    json.put("page_key", bookId);
                } else {
                    json.put("page_key", 0);
                }
                json.put("page_type", "reading");
                json.put("position", position);
                json.put("contents", BeldaVikKt.contentsToJson(contents));
                if (bookId != null) {
                    json.put("bookInfo", BeldaVikKt.bookInfosToJson(kotlin.collections.CollectionsKt.arrayListOf(new BookInfo2(bookId, "", "", "", "", "", "", "", ""))));
                }
                // extend runs after every standard field, so it can override page_key or contents.
                extend.invoke(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            StatsReporter.track("click_read_content", json);
        }

        public static void reportReadContentClick$default(Companion companion, String position, String bookId, ArrayList contents, Function1 extend, int mask, Object marker) {
            if ((mask & 8) != 0) {
                // The String-id counterpart fills in ReadContentClickKeyDefault when extend was
                // omitted.
                extend = ReadContentClickKeyDefault.INSTANCE;
            }
            companion.reportReadContentClick(position, bookId, contents, extend);
        }

        public final void reportReadContentClick(@NotNull String position, int bookId, @NotNull ArrayList<Contents> contents) {
            Intrinsics.checkNotNullParameter(position, "position");
            Intrinsics.checkNotNullParameter(contents, "contents");
            // Three-argument forms take no extend, so a no-op singleton stands in.
            reportReadContentClick(position, String.valueOf(bookId), contents, NoOpExtendC.INSTANCE);
        }

        public final void reportReadContentClick(@NotNull String position, @Nullable String bookId, @NotNull ArrayList<Contents> contents) {
            Intrinsics.checkNotNullParameter(position, "position");
            Intrinsics.checkNotNullParameter(contents, "contents");
            // The event matches the int form's event, except that bookId may be null here.
            reportReadContentClick(position, bookId, contents, NoOpExtendD.INSTANCE);
        }

        public final int getCurrentChapterNum() {
            return ReadingTracker.getCurrentChapterNum();
        }

        /**
         * Sends leave_read_page with the time and the chapter distance since startReading. Neither
         * value is reset, so a second leave report measures from the same start.
         */
        public final void reportLeaveReadPage(@NotNull String position, int bookId, int chapterId) {
            Intrinsics.checkNotNullParameter(position, "position");
            JSONObject json = new JSONObject();
            try {
                json.put("pointId", "1272");
                json.put("page", "阅读器");
                json.put("block", "None");
                json.put("page_key", bookId);
                json.put("page_type", "reading");
                json.put("position", position);
                // Ms since startReading; starting at 5000 and leaving at 125000 gives 120000.
                json.put("readtime", SystemClock.uptimeMillis() - getReadStartTime());
                // Absolute distance between the current and starting chapter ids; a start of 5
                // gives 4 whether the reader leaves at 9 or at 1.
                json.put("read_chapter_num", Math.abs(chapterId - getCurrentChapterNum()));
                json.put("bookInfo", BeldaVikKt.bookInfosToJson(kotlin.collections.CollectionsKt.arrayListOf(new BookInfo2(String.valueOf(bookId), "", "", "", "", "", "", "", ""))));
            } catch (Exception e) {
                e.printStackTrace();
            }
            StatsReporter.track("leave_read_page", json);
        }

        /**
         * Substitutes PopWindowClickDefault and goes through the int overload.
         */
        public static void reportPopWindowClick$default(Companion companion, String position, int bookId, ArrayList list, Function1 extend, int mask, Object marker) {
            if ((mask & 8) != 0) {
                extend = PopWindowClickDefault.INSTANCE;
            }
            companion.reportPopWindowClick(position, bookId, list, extend);
        }

        /**
         * Builds click_window with only pointId, block and position, with no page, page_key or
         * page_type. A null list or bookId omits contents or bookInfo.
         */
        public final void reportPopWindowClick(@NotNull String position, @Nullable String bookId, @Nullable ArrayList<Contents> list, @NotNull Function1<? super JSONObject, Unit> extend) {
            Intrinsics.checkNotNullParameter(position, "position");
            Intrinsics.checkNotNullParameter(extend, "extend");
            JSONObject json = new JSONObject();
            try {
                json.put("pointId", "1274");
                json.put("block", "弹窗");
                json.put("position", position);
                if (list != null) {
                    json.put("contents", BeldaVikKt.contentsToJson(list));
                }
                if (bookId != null) {
                    json.put("bookInfo", BeldaVikKt.bookInfosToJson(kotlin.collections.CollectionsKt.arrayListOf(new BookInfo2(bookId.toString(), "", "", "", "", "", "", "", ""))));
                }
                // Applied last. A throw from extend is caught and the event is still sent.
                extend.invoke(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            StatsReporter.track("click_window", json);
        }

        public static void reportPopWindowClick$default(Companion companion, String position, String bookId, ArrayList list, Function1 extend, int mask, Object marker) {
            if ((mask & 8) != 0) {
                // The String-id counterpart uses PopWindowClickKeyDefault.
                extend = PopWindowClickKeyDefault.INSTANCE;
            }
            companion.reportPopWindowClick(position, bookId, list, extend);
        }

        public final void reportPopWindowClick(@NotNull String position, int bookId, @Nullable ArrayList<Contents> list, @NotNull Function1<? super JSONObject, Unit> extend) {
            Intrinsics.checkNotNullParameter(position, "position");
            Intrinsics.checkNotNullParameter(extend, "extend");
            // String.valueOf never yields null for an int, so int-id callers get bookInfo unless
            // an earlier put fails.
            reportPopWindowClick(position, String.valueOf(bookId), list, extend);
        }

        public final void setChapterStartTime(long time) {
            ReadingTracker.setChapterStartTime(time);
        }

        public final boolean isReading() {
            return ReadingTracker.isReading();
        }

        public final void setReading(boolean reading) {
            ReadingTracker.setReading(reading);
        }

        public final void setCurrentChapterNum(int chapterNum) {
            ReadingTracker.setCurrentChapterNum(chapterNum);
        }

        /**
         * Sends click_window, the event name reportPopWindowClick also uses, with page, cid,
         * window_type and window_name. JSONObject.put with a null value removes the key, so null
         * arguments are left out of the event.
         */
        public final void reportWindowClick(@Nullable String cid, @Nullable String windowType, @Nullable String windowName, @Nullable ArrayList<Contents> list) {
            JSONObject json = new JSONObject();
            try {
                json.put("page", "阅读器");
                json.put("cid", cid);
                json.put("window_type", windowType);
                json.put("window_name", windowName);
                if (list != null) {
                    json.put("contents", BeldaVikKt.contentsToJson(list));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Like reportWindowShow, and unlike the other reports, this also writes the error
                // to LOG.
                LOG.e(e);
            }
            StatsReporter.track("click_window", json);
        }

        /**
         * Sends pop_window, the event name reportPopWindowInfo also uses, with the same fields and
         * null handling as reportWindowClick.
         */
        public final void reportWindowShow(@Nullable String cid, @Nullable String windowType, @Nullable String windowName, @Nullable ArrayList<Contents> list) {
            JSONObject json = new JSONObject();
            try {
                json.put("page", "阅读器");
                json.put("cid", cid);
                json.put("window_type", windowType);
                json.put("window_name", windowName);
                if (list != null) {
                    json.put("contents", BeldaVikKt.contentsToJson(list));
                }
            } catch (Exception e) {
                e.printStackTrace();
                LOG.e(e);
            }
            StatsReporter.track("pop_window", json);
        }

        public static void reportPopWindowInfo$default(Companion companion, String position, int bookId, ArrayList list, Function1 extend, int mask, Object marker) {
            if ((mask & 8) != 0) {
                // The int-id form uses PopWindowInfoDefault, and the overload it calls converts
                // the id.
                extend = PopWindowInfoDefault.INSTANCE;
            }
            companion.reportPopWindowInfo(position, bookId, list, extend);
        }

        /**
         * Builds pop_window with pointId, block and position. A null list or bookId drops contents
         * or bookInfo.
         */
        public final void reportPopWindowInfo(@NotNull String position, @Nullable String bookId, @Nullable ArrayList<Contents> list, @NotNull Function1<? super JSONObject, Unit> extend) {
            Intrinsics.checkNotNullParameter(position, "position");
            Intrinsics.checkNotNullParameter(extend, "extend");
            JSONObject json = new JSONObject();
            try {
                json.put("pointId", "1273");
                json.put("block", "弹窗");
                json.put("position", position);
                if (list != null) {
                    json.put("contents", BeldaVikKt.contentsToJson(list));
                }
                if (bookId != null) {
                    json.put("bookInfo", BeldaVikKt.bookInfosToJson(kotlin.collections.CollectionsKt.arrayListOf(new BookInfo2(bookId.toString(), "", "", "", "", "", "", "", ""))));
                }
                extend.invoke(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            StatsReporter.track("pop_window", json);
        }

        public static void reportPopWindowInfo$default(Companion companion, String position, String bookId, ArrayList list, Function1 extend, int mask, Object marker) {
            if ((mask & 8) != 0) {
                extend = PopWindowInfoKeyDefault.INSTANCE;
            }
            companion.reportPopWindowInfo(position, bookId, list, extend);
        }

        public final void reportPopWindowInfo(@NotNull String position, int bookId, @Nullable ArrayList<Contents> list, @NotNull Function1<? super JSONObject, Unit> extend) {
            Intrinsics.checkNotNullParameter(position, "position");
            Intrinsics.checkNotNullParameter(extend, "extend");
            // As with the click form, the converted id is never null, so bookInfo is included
            // unless an earlier put fails.
            reportPopWindowInfo(position, String.valueOf(bookId), list, extend);
        }

        /**
         * Sends click_bookshelf_content with page_key fixed at 0 and no bookInfo, since no book id
         * is taken. A null list omits contents.
         */
        public final void reportBookshelfContentClick(@NotNull String position, @Nullable ArrayList<Contents> list) {
            Intrinsics.checkNotNullParameter(position, "position");
            JSONObject json = new JSONObject();
            try {
                json.put("pointId", "1587");
                json.put("page", "书架");
                json.put("block", "None");
                json.put("page_key", 0);
                json.put("page_type", "bookshelf");
                json.put("position", position);
                if (list != null) {
                    json.put("contents", BeldaVikKt.contentsToJson(list));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            StatsReporter.track("click_bookshelf_content", json);
        }

        /**
         * endChapter also restarts this timer, so after one start each endChapter measures the
         * chapter just finished.
         */
        public final void startChapter() {
            setChapterStartTime(SystemClock.uptimeMillis());
        }

        /**
         * Call this when reading begins, because reportLeaveReadPage subtracts both values, which
         * are 0 and -1 until this runs.
         */
        public final void startReading(int chapterId) {
            setReadStartTime(SystemClock.uptimeMillis());
            setCurrentChapterNum(chapterId);
        }

        /**
         * In the String-id $default, ReadContentKeyDefault stands in for an omitted extend.
         */
        public static void reportReadContent$default(Companion companion, String position, String bookId, ArrayList list, Function1 extend, int mask, Object marker) {
            if ((mask & 8) != 0) {
                extend = ReadContentKeyDefault.INSTANCE;
            }
            companion.reportReadContent(position, bookId, list, extend);
        }

        /**
         * This form takes no extend, so ReadContentKeyNoExtend is passed.
         */
        public final void reportReadContent(@NotNull String position, @Nullable String bookId, @Nullable ArrayList<Contents> list) {
            Intrinsics.checkNotNullParameter(position, "position");
            reportReadContent(position, bookId, list, ReadContentKeyNoExtend.INSTANCE);
        }

        public final void reportReadContent(@NotNull String position, int bookId, @Nullable ArrayList<Contents> list) {
            Intrinsics.checkNotNullParameter(position, "position");
            // The int id becomes its decimal String, so page_key is a String and bookInfo is set.
            reportReadContent(position, String.valueOf(bookId), list, ReadContentNoExtend.INSTANCE);
        }

        /**
         * Builds get_read_content. page_key holds the String id, or the integer 0 when bookId is
         * null, in which case bookInfo is left out as well.
         */
        public final void reportReadContent(@NotNull String position, @Nullable String bookId, @Nullable ArrayList<Contents> list, @NotNull Function1<? super JSONObject, Unit> extend) {
            Intrinsics.checkNotNullParameter(position, "position");
            Intrinsics.checkNotNullParameter(extend, "extend");
            JSONObject json = new JSONObject();
            try {
                json.put("pointId", "1256");
                json.put("page", "阅读器");
                json.put("block", "none");
                if (bookId != null) {
                    json.put("page_key", bookId);
                } else {
                    json.put("page_key", 0);
                }
                json.put("page_type", "reading");
                json.put("position", position);
                if (list != null) {
                    json.put("contents", BeldaVikKt.contentsToJson(list));
                }
                if (bookId != null) {
                    json.put("bookInfo", BeldaVikKt.bookInfosToJson(kotlin.collections.CollectionsKt.arrayListOf(new BookInfo2(bookId.toString(), "", "", "", "", "", "", "", ""))));
                }
                // extend runs after all standard fields and may overwrite them.
                extend.invoke(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            StatsReporter.track("get_read_content", json);
        }

        public static void reportReadContent$default(Companion companion, String position, int bookId, ArrayList list, Function1 extend, int mask, Object marker) {
            if ((mask & 8) != 0) {
                // In the int-id $default, ReadContentDefault fills in, then the int overload
                // converts the id.
                extend = ReadContentDefault.INSTANCE;
            }
            companion.reportReadContent(position, bookId, list, extend);
        }

        public final void reportReadContent(@NotNull String position, int bookId, @Nullable ArrayList<Contents> list, @NotNull Function1<? super JSONObject, Unit> extend) {
            Intrinsics.checkNotNullParameter(position, "position");
            Intrinsics.checkNotNullParameter(extend, "extend");
            reportReadContent(position, String.valueOf(bookId), list, extend);
        }

        /**
         * Closes the current chapter and starts timing the next one, so calls chain: each call
         * reports the time since the previous one.
         */
        public final void endChapter(int bookId, int chapterId) {
            // 0 means chapter timing never started, so the first call only starts the clock; calls
            // at 10000 and 70000 send one report of 60000 ms.
            if (getChapterStartTime() != 0) {
                // On this path position is the fixed "None".
                reportChapterReadTime("None", bookId, chapterId);
                // Reset only after reporting, because reportChapterReadTime reads the old start;
                // resetting first would send a time near 0.
                setChapterStartTime(SystemClock.uptimeMillis());
                return;
            }
            setChapterStartTime(SystemClock.uptimeMillis());
        }

        /**
         * Sends enter_read_page with theme, font, the auto-buy label and a bookInfo holding the id
         * and name. It has no pointId, and it sets the user name before tracking.
         */
        public final void reportEnterReadPage(int bookId, @NotNull String bookName) {
            Intrinsics.checkNotNullParameter(bookName, "bookName");
            JSONObject json = new JSONObject();
            try {
                json.put("back_colour", getBackgroundColorName());
                json.put("font", String.valueOf(ChapterStatTracker.getInstance().font));
                // is_autobuy gets one of two fixed labels, depending on the book's auto-buy
                // setting.
                if (AutoBuySettings.isAutoBuy(bookId)) {
                    json.put("is_autobuy", "是");
                } else {
                    json.put("is_autobuy", "否");
                }
                json.put("bookInfo", BeldaVikKt.bookInfosToJson(kotlin.collections.CollectionsKt.arrayListOf(new BookInfo2(String.valueOf(bookId), bookName, "", "", "", "", "", "", ""))));
                StatsReporter.setUserName(Account.getInstance().getUserName());
                // track and flush sit inside the try here. If any put or lookup above throws,
                // nothing is sent, unlike the reports that track after the try.
                StatsReporter.track("enter_read_page", json);
                // This method and reportBookDetail are the only callers of flush in this class.
                StatsReporter.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static void reportShareSuccess$default(Companion companion, String position, int bookId, ArrayList list, Function1 extend, int mask, Object marker) {
            if ((mask & 8) != 0) {
                // Int-id $default for share_success, using ShareSuccessDefault.
                extend = ShareSuccessDefault.INSTANCE;
            }
            companion.reportShareSuccess(position, bookId, list, extend);
        }

        /**
         * Builds share_success with no page_key. A null list or bookId leaves out contents or
         * bookInfo.
         */
        public final void reportShareSuccess(@NotNull String position, @Nullable String bookId, @Nullable ArrayList<Contents> list, @NotNull Function1<? super JSONObject, Unit> extend) {
            Intrinsics.checkNotNullParameter(position, "position");
            Intrinsics.checkNotNullParameter(extend, "extend");
            JSONObject json = new JSONObject();
            try {
                json.put("pointId", "1278");
                json.put("page", "阅读器");
                json.put("block", "None");
                json.put("page_type", "reading");
                json.put("position", position);
                if (list != null) {
                    json.put("contents", BeldaVikKt.contentsToJson(list));
                }
                if (bookId != null) {
                    json.put("bookInfo", BeldaVikKt.bookInfosToJson(kotlin.collections.CollectionsKt.arrayListOf(new BookInfo2(bookId.toString(), "", "", "", "", "", "", "", ""))));
                }
                extend.invoke(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            StatsReporter.track("share_success", json);
        }

        public static void reportShareSuccess$default(Companion companion, String position, String bookId, ArrayList list, Function1 extend, int mask, Object marker) {
            if ((mask & 8) != 0) {
                extend = ShareSuccessKeyDefault.INSTANCE;
            }
            companion.reportShareSuccess(position, bookId, list, extend);
        }

        public final void reportShareSuccess(@NotNull String position, int bookId, @Nullable ArrayList<Contents> list, @NotNull Function1<? super JSONObject, Unit> extend) {
            Intrinsics.checkNotNullParameter(position, "position");
            Intrinsics.checkNotNullParameter(extend, "extend");
            // The converted id is never null, so int callers get bookInfo unless an earlier put
            // fails.
            reportShareSuccess(position, String.valueOf(bookId), list, extend);
        }

        /**
         * Sends theme, font, position and the auto-buy label with a full BookInfo2 for bookId.
         * Every String argument must be non-null, or the checks below throw.
         */
        public final void reportBookDetail(int bookId, @NotNull String bookName, @NotNull String author, @NotNull String isbn, @NotNull String fileSize, @NotNull String fileType, @NotNull String wordCnt, @NotNull String chapterCnt, @NotNull String importSource) {
            Intrinsics.checkNotNullParameter(bookName, "bookName");
            Intrinsics.checkNotNullParameter(author, "author");
            Intrinsics.checkNotNullParameter(isbn, "isbn");
            Intrinsics.checkNotNullParameter(fileSize, "fileSize");
            Intrinsics.checkNotNullParameter(fileType, "fileType");
            Intrinsics.checkNotNullParameter(wordCnt, "wordCnt");
            Intrinsics.checkNotNullParameter(chapterCnt, "chapterCnt");
            Intrinsics.checkNotNullParameter(importSource, "importSource");
            JSONObject json = new JSONObject();
            try {
                json.put("back_colour", getBackgroundColorName());
                json.put("font", String.valueOf(ChapterStatTracker.getInstance().font));
                json.put("position", "none");
                if (AutoBuySettings.isAutoBuy(bookId)) {
                    json.put("is_autobuy", "是");
                } else {
                    json.put("is_autobuy", "否");
                }
                // This is the only report here that fills all nine BookInfo2 fields; the others
                // pass the id and at most the name.
                json.put("bookInfo", BeldaVikKt.bookInfosToJson(kotlin.collections.CollectionsKt.arrayListOf(new BookInfo2(String.valueOf(bookId), bookName, author, isbn, fileSize, fileType, wordCnt, chapterCnt, importSource))));
                StatsReporter.setUserName(Account.getInstance().getUserName());
                // Tracked under get_read_content, the event name reportReadContent also uses.
                StatsReporter.track("get_read_content", json);
                StatsReporter.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Sends click_systembackkey_content with fixed fields only, since it takes no book or
         * page.
         */
        public final void reportBackKeyClick() {
            JSONObject json = new JSONObject();
            try {
                json.put("pointId", "2138");
                json.put("block", "None");
                json.put("page_key", 0);
                json.put("position", "None");
            } catch (Exception e) {
                e.printStackTrace();
            }
            StatsReporter.track("click_systembackkey_content", json);
        }

        /**
         * Converts the int id and forwards to the String-id form that builds the event.
         */
        public final void reportReadContentClick(@NotNull String position, int bookId, @NotNull ArrayList<Contents> contents, @NotNull Function1<? super JSONObject, Unit> extend) {
            Intrinsics.checkNotNullParameter(position, "position");
            Intrinsics.checkNotNullParameter(contents, "contents");
            Intrinsics.checkNotNullParameter(extend, "extend");
            reportReadContentClick(position, String.valueOf(bookId), contents, extend);
        }

        // Preset themes report a fixed label; any other theme reports its background color.
        @NotNull
        public final String getBackgroundColorName() {
            // mUseTheme may be null. The switch is then skipped, and the theme lookup below
            // receives null.
            String theme = ConfigMgr.getInstance().getReadConfig().mUseTheme;
            if (theme != null) {
                // Switches on hashCode and confirms each case with equals, so a name that only
                // shares a hash falls through to the color path.
                switch (theme.hashCode()) {
                    case -948886667:
                        if (theme.equals("theme_bg_huyan")) {
                            return "背景色艾绿";
                        }
                        break;
                    case -157250099:
                        if (theme.equals("theme_pager")) {
                            return "背景色羊皮纸";
                        }
                        break;
                    case 17700118:
                        if (theme.equals("theme_bg1")) {
                            return "背景色淡黄";
                        }
                        break;
                    case 17700119:
                        if (theme.equals("theme_bg2")) {
                            return "背景色白";
                        }
                        break;
                    case 17700120:
                        if (theme.equals("theme_bg3")) {
                            return "背景色棕灰";
                        }
                        break;
                    default:
                        break;
                }
            }
            // For themes outside the preset list, the background color from the theme config is
            // formatted by Util.colorToString.
            String colorToString = Util.colorToString(ReadThemeConfig.getReadTheme(theme).bgColor);
            // Throws if colorToString returned null, so callers only ever get a non-null String.
            Intrinsics.checkNotNullExpressionValue(colorToString, "colorToString(readTheme.bgColor)");
            return colorToString;
        }
    }

    /**
     * Static accessors that Companion's getters and setters call. The fields are public, so code
     * can also read and write them directly.
     */
    public static final long getReadStartTime() {
        return readStartTime;
    }

    public static final void setReadStartTime(long time) {
        readStartTime = time;
    }

    public static final long getChapterStartTime() {
        return chapterStartTime;
    }

    /**
     * Written by startChapter and endChapter through Companion; endChapter treats 0 as not
     * started.
     */
    public static final void setChapterStartTime(long time) {
        chapterStartTime = time;
    }

    public static final boolean isReading() {
        return isReading;
    }

    public static final void setReading(boolean reading) {
        isReading = reading;
    }

    public static final int getCurrentChapterNum() {
        return currentChapterNum;
    }

    /**
     * Written by startReading; reportLeaveReadPage measures chapter distance from this value.
     */
    public static final void setCurrentChapterNum(int chapterNum) {
        currentChapterNum = chapterNum;
    }
}
