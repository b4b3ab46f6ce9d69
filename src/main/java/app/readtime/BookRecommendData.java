package app.readtime;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.statistic.ReadTimeBean;
import com.torbedor.iReader.tools.DATE;

/**
 * Today's and the total reading time of books, in seconds, kept across starts. The day rolls over
 * when a read span is added on a later day than the stored one.
 */
public class BookRecommendData {
	private static final String KEY_DAY = "read_time_day";
	private static final String KEY_TODAY = "read_time_today";
	private static final String KEY_TOTAL = "read_time_total";

	private static final BookRecommendData INSTANCE = new BookRecommendData();

	private final ReadTimeBean bean = new ReadTimeBean();
	private long day;

	public static BookRecommendData getInstance() {
		return INSTANCE;
	}

	/** Loads the stored times; a stored day other than today starts today's time from 0. */
	public synchronized void init() {
		SPHelper sp = SPHelper.getInstance();
		day = sp.getLong(KEY_DAY, 0);
		bean.totalReadTime = sp.getInt(KEY_TOTAL, 0);
		bean.todayReadTime = DATE.isSameDayOfMillis(day, System.currentTimeMillis()) ? sp.getInt(KEY_TODAY, 0) : 0;
	}

	public synchronized ReadTimeBean getReadTimeBean() {
		return bean;
	}

	/**
	 * Adds the span from startTs to endTs (milliseconds). When the span crosses midnight only the
	 * part after it counts for today.
	 */
	public synchronized void addReadTime(long startTs, long endTs, boolean isCross) {
		if (endTs <= startTs) {
			return;
		}
		long dayBegin = DATE.getDayBegin(endTs);
		if (!DATE.isSameDayOfMillis(day, endTs)) {
			bean.todayReadTime = 0;
			day = endTs;
		}
		int seconds = (int) ((endTs - startTs) / 1000);
		int todaySeconds = isCross && startTs < dayBegin ? (int) ((endTs - dayBegin) / 1000) : seconds;
		bean.todayReadTime += todaySeconds;
		bean.totalReadTime += seconds;
		SPHelper sp = SPHelper.getInstance();
		sp.setLong(KEY_DAY, day);
		sp.setInt(KEY_TODAY, bean.todayReadTime);
		sp.setInt(KEY_TOTAL, bean.totalReadTime);
	}
}
