/*
 * Decides whether the new book list is shown and passes the yes/no to a PluginRely callback.
 * fetchBookListAb checks login, SDK level, network type, teenager mode and the age of the stored
 * decision, in that order. The first check that applies answers through TaskRunner.post with
 * either a fixed false or the saved shelf flag. Only when no decision time is saved, or it is over
 * 24 hours old, does it send a signed POST to abCheckUrl; AbResponseListener then parses and
 * stores the reply.
 */
package app.util;

import android.os.Build;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import task.TaskRunner;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class BookListAbTest {

    /**
     * Set once in the static block; the trailing "?" lets the encoded query string be appended
     * directly.
     */
    @NotNull
    public static final String abCheckUrl;

    /**
     * Sent as the resourceIds value and used as the key into the reply's result object, so both
     * sides must stay equal.
     */
    @NotNull
    public static final String resourceId = "f_69ACEAFCA99A4BAE8C85DD8099917240";

    @NotNull
    public static final String disableNewBookList = "disable_newbooklist";

    @NotNull
    public static final String showNewBookListWithoutSquare = "show_newbooklist_without_square";

    @NotNull
    public static final String showNewBookListWithSquare = "show_newbooklist_with_square";
    @NotNull
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        public Companion() {
        }

        /** Whether more than 24 hours have passed since the given millisecond timestamp. */
        private final boolean isExpired(String str) {
            // Formatting then parsing cuts both times to whole seconds. Example: saved 1000000 ms
            // and now 90000000 ms gives 24.72 hours, so true; exactly 24 hours gives false. Only
            // ParseException is caught, so a non-numeric str throws NumberFormatException to the
            // caller.
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date parse = simpleDateFormat.parse(simpleDateFormat.format(Long.valueOf(Long.parseLong(str))));
                Date parse2 = simpleDateFormat.parse(simpleDateFormat.format(Long.valueOf(System.currentTimeMillis())));
                return ((((double) (parse2.getTime() - parse.getTime())) * 1.0d) / 3600000.0d) > 24.0d;
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void fetchBookListAb(@NotNull PluginRely.OnBookListAbSussesListener onBookListAbSussesListener) {
            Intrinsics.checkNotNullParameter(onBookListAbSussesListener, "onBookListAbSussesListener");
            final Ref.ObjectRef objectRef = new Ref.ObjectRef();
            // Saved decision time, or "-1" when none exists; the same holder is handed to
            // AbResponseListener for its fallback.
            objectRef.element = (Object) PluginRely.getSPString("needShowBookListTime", "-1");
            // First match wins: a logged-out user gets false even when a fresh decision is saved.
            if (!PluginRely.isLoginSuccess()) {
                TaskRunner.post(() -> reportNotLoggedIn(onBookListAbSussesListener));
            } else if (Build.VERSION.SDK_INT < 23) {
                TaskRunner.post(() -> reportOldSdk(onBookListAbSussesListener));
            } else if (Device.getNetType() == -1) {
                if (Intrinsics.areEqual(objectRef.element, (Object) "-1")) {
                    TaskRunner.post(() -> reportFirstRun(onBookListAbSussesListener));
                } else {
                    TaskRunner.post(() -> reportCachedFirstRun(onBookListAbSussesListener));
                }
            } else if (PluginRely.isCurrentTeenagersMode()) {
                TaskRunner.post(() -> reportTeenagerMode(onBookListAbSussesListener));
            } else if (Intrinsics.areEqual(objectRef.element, (Object) "-1") || isExpired((String) objectRef.element)) {
                // Reached when nothing is saved or the save is over 24 hours old; the "-1" test
                // runs first, so isExpired never parses it.
                PluginRely.IPluginHttpListener responseListener = new AbResponseListener(onBookListAbSussesListener, objectRef);
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("usr", PluginRely.getUserName());
                hashMap.put("resourceIds", BookListAbTest.resourceId);
                hashMap.put("timestamp", String.valueOf(System.currentTimeMillis()));
                // addSignParam gets the map after all three values are in and before it is
                // encoded, so whatever it adds reaches both the URL and the body.
                PluginRely.addSignParam(hashMap);
                String sb = new StringBuilder(abCheckUrl).append(Util.getUrledParamStr(hashMap, "")).toString();
                Intrinsics.checkNotNullExpressionValue(sb, "StringBuilder(AB_TEST_UR\u2026              .toString()");
                try {
                    // An exception here is only printed, and the listener then gets no answer from
                    // this call.
                    PluginRely.postUrlString(false, PluginRely.appendURLParam(sb), responseListener, null, Util.getUrledParamStr(hashMap, (String) null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Saved decision under 24 hours old: the saved shelf flag is reported without a
                // request.
                TaskRunner.post(() -> reportCachedExpired(onBookListAbSussesListener));
            }
        }

        /**
         * Posted callbacks, one per early branch of fetchBookListAb: four send a fixed false and
         * two send the saved shelf flag.
         */
        public static final void reportNotLoggedIn(PluginRely.OnBookListAbSussesListener onBookListAbSussesListener) {
            onBookListAbSussesListener.onBookListAbSusses(false);
        }

        public static final void reportOldSdk(PluginRely.OnBookListAbSussesListener onBookListAbSussesListener) {
            onBookListAbSussesListener.onBookListAbSusses(false);
        }

        public static final void reportFirstRun(PluginRely.OnBookListAbSussesListener onBookListAbSussesListener) {
            onBookListAbSussesListener.onBookListAbSusses(false);
        }

        public static final void reportCachedFirstRun(PluginRely.OnBookListAbSussesListener onBookListAbSussesListener) {
            onBookListAbSussesListener.onBookListAbSusses(PluginRely.getSPBoolean("needShowBookListInBookShelf", false));
        }

        public static final void reportTeenagerMode(PluginRely.OnBookListAbSussesListener onBookListAbSussesListener) {
            onBookListAbSussesListener.onBookListAbSusses(false);
        }

        public static final void reportCachedExpired(PluginRely.OnBookListAbSussesListener onBookListAbSussesListener) {
            onBookListAbSussesListener.onBookListAbSusses(PluginRely.getSPBoolean("needShowBookListInBookShelf", false));
        }
    }

    @NotNull
    public static final String getAbCheckUrl() {
        return abCheckUrl;
    }

    static {
        // Reads PluginRely.URL_BASE_PHP once, when this class is initialised.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(PluginRely.URL_BASE_PHP);
        stringBuilder.append("/zyboot/ab/check?");
        abCheckUrl = stringBuilder.toString();
    }
}
