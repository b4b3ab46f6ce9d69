/*
 * Holds an in-memory flag that disables recommendations and, through the DateHelper companion, a
 * stored day on which recommendations were turned off. turnOffForToday stores today's date as a
 * yyyy-MM-dd string, and shouldShowRecommend compares it with the current day to keep
 * recommendations hidden on that day and the seven days after it.
 */
package app.bookshelf.sync;

import com.torbedor.iReader.DB.SPHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * 7d 内不再提醒
 */
public final class RecommendPrefs {

    /**
     * This flag is kept only in memory: unlike the turn-off day, it is not written to SPHelper,
     * and being static it resets when the process restarts.
     */
    public static boolean recommendDisabled;

    @NotNull
    public static final DateHelper Companion = new DateHelper();

    public static final boolean isRecommendDisabled() {
        return recommendDisabled;
    }

    public static final void setRecommendDisabled(boolean disabled) {
        recommendDisabled = disabled;
    }

    public static final class DateHelper {

        // 返回从 fromDate 到 toDate 相差的天数
        private final int daysBetween(Date toDate, Date fromDate) {
            Calendar to = Calendar.getInstance();
            to.setTime(toDate);
            Calendar from = Calendar.getInstance();
            from.setTime(fromDate);

            int toDay = to.get(Calendar.DAY_OF_YEAR);
            int fromDay = from.get(Calendar.DAY_OF_YEAR);
            int toYear = to.get(Calendar.YEAR);
            int fromYear = from.get(Calendar.YEAR);

            int diff = toDay - fromDay;
            // 不同年
            if (toYear != fromYear) {
                int startYear = fromYear;
                while (startYear < toYear) {
                    boolean isLeapYear = (startYear % 4 == 0 && startYear % 100 != 0) || (startYear % 400 == 0);
                    diff += isLeapYear ? 366 : 365;
                    startYear++;
                }
            }
            return diff;
        }

        private final String todayString() {
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        }

        private final Date parseDate(String dateStr) {
            try {
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                Date parse = fmt.parse(dateStr);
                return parse;
            } catch (Throwable thrown) {
                // A malformed stored string makes parse throw ParseException, which is rethrown
                // unchecked and propagates out of shouldShowRecommend.
                throw sneakyThrow(thrown);
            }
        }

        public final boolean isRecommendDisabled() {
            return RecommendPrefs.isRecommendDisabled();
        }

        public final boolean shouldShowRecommend() {
            // The default "-1" means no turn-off day was ever stored, so recommendations show.
            if (!SPHelper.getInstance().getString("TurnOffRecommendDay", "-1").equals("-1")) {
                Date current = parseDate(todayString());
                String string = SPHelper.getInstance().getString("TurnOffRecommendDay", "-1");
                Date last = parseDate(string);
                // A difference from 0 to 7 hides recommendations, so they stay off on the turn-off
                // day and the seven days after it; a stored day in the future also gives a value
                // of at most 7.
                if (daysBetween(current, last) <= 7) {
                    return false;
                }
            }
            return true;
        }

        public final void setRecommendDisabled(boolean disabled) {
            RecommendPrefs.setRecommendDisabled(disabled);
        }

        public final void turnOffForToday() {
            SPHelper.getInstance().setString("TurnOffRecommendDay", todayString());
        }

        public DateHelper() {
        }

        // 不声明受检异常而直接抛出
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is erased at runtime, so the original exception is thrown as-is
            // without a throws clause; the RuntimeException return type only lets callers write
            // throw.
            throw (T) thrown;
        }
    }
}
