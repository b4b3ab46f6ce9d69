/*
 * Tracks how many minutes a user reads one book and persists them per calendar day as a 180-byte
 * bitmap with one bit per minute. Wall time is advanced by `SystemClock.elapsedRealtime` deltas
 * from a checkpoint, so later wall-clock changes do not skew it. The page lifecycle callbacks and
 * page turns all funnel into `updateReadTime`, which credits the span since the checkpoint, sets
 * minute bits, stores the day record through `ReadTimeDao` and adds to `readTotalMinutes`.
 * `uploadIfNeeded` then posts every stored day record of the last 30 days and deletes the posted
 * rows on success. For book type, the percent ranges of pages read in a chapter are collected, and
 * on leaving the chapter their merged length is measured on a background task.
 */
package app.readtime;

import android.annotation.SuppressLint;
import android.os.SystemClock;

import account.login.AccountRequest;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

import app.util.BytesDecoder;
import app.util.NetworkState;
import util.StringUtil;

import com.torbedor.ReadComponent.ReadModule.statistic.bean.ReadCountInfo;
import com.torbedor.ReadComponent.ReadModule.statistic.bean.ReadTimeInfo;
import com.torbedor.diagnosis.Diagnosis;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.statistic.ReadTimeBean;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import task.TaskRunner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dao.ReadCountDao;
import dao.ReadTimeDao;

import prefs.PreferenceManager2;

import upload.UploadConfig;

public class ReadTimeTracker
{

	/**
	 * The `L` suffix keeps the product in long arithmetic: 30 × 24 × 3600 × 1000 = 2,592,000,000,
	 * which is above `Integer.MAX_VALUE`. `buildReadTimeData` deletes records dated at or before
	 * now minus this span.
	 */
	public static final long THIRTY_DAYS_MS = 30L * 24 * 3600 * 1000;
	public static final int ONE_MINUTE_MS = 60 * 1000;
	/**
	 * A page shown longer than this counts as dwelled on (idle) in `updateReadTime`. A shorter gap
	 * between turns counts as continuous flipping. Book type uses 1 s; other types use
	 * `OTHER_PAGE_INTERVAL_MS`.
	 */
	public static final int BOOK_PAGE_INTERVAL_MS = 1000;
	/**
	 * Three minutes. After a longer pause on one page, book type is credited only up to last turn
	 * plus this; `maxIdleMs` gives other types no cap.
	 */
	public static final int MAX_IDLE_MS = 180000;
	public static final int OTHER_PAGE_INTERVAL_MS = 5000;
	public static final byte UNSET_BYTE = (byte) 0xff;
	public static final int MAX_IDLE_OTHER_MS = 180000;
	/**
	 * Upload states. `uploadIfNeeded` starts a new time upload when the state is failed, idle or
	 * done, so only a running upload blocks it, unless the page is closing.
	 */
	public static final int UPLOAD_STATE_FAILED = -1;
	public static final int UPLOAD_STATE_IDLE = 0;
	public static final int UPLOAD_STATE_RUNNING = 1;
	public static final int UPLOAD_STATE_DONE = 2;
	public static final int MIN_UPLOAD_PAGES = 3;
	/**
	 * `onPageTurn` uploads once this many minutes are pending and the page reaches half the
	 * chapter.
	 */
	public static final int PAGE_TURN_UPLOAD_MINUTES = 3;
	/**
	 * `onReadPaused` uploads for non-book types when more than this many minutes are pending.
	 */
	public static final int MIN_UPLOAD_MINUTES = 5;
	public static final int SESSION_MAX_MS = 300000;
	public static final int PAGE_IDLE_MS = 120000;

	/**
	 * `normalizeType` maps types 24 and 5 onto `TYPE_BOOK`. Only `TYPE_BOOK` enables chapter and
	 * range tracking.
	 */
	public static final int TYPE_ALL = 9999;
	public static final int TYPE_BOOK = 1;
	public static final int TYPE_AND_BOOK = 9;
	public static final int TYPE_26 = 26;
	public static final int TYPE_27 = 27;
	public static final int TYPE_28 = 28;

	/**
	 * Stored exactly as passed to the constructor. `isSameBook` normalizes only its argument.
	 */
	public int bookType;
	public int bookId;
	public String userName = PluginRely.getUserName();
	/**
	 * Fractions in [0, 1] of the chapter that the current page spans, updated on each page turn.
	 */
	public float pageMaxPercent;
	public float pageMinPercent;

	/**
	 * The elapsed-realtime clock at the last checkpoint. `readTimeMs` is the wall time matching
	 * that clock, so the current wall time is `readTimeMs + now - readStartClock`.
	 */
	public long readStartClock;
	public long readTimeMs;
	/**
	 * The last millisecond of `readTimeMs`'s local day. A credited span ending past it is split at
	 * midnight.
	 */
	public long dayEndMs;

	/**
	 * Integer percent ranges [min, max] of pages read in chapter `rangeChapterId`. `currentRange`
	 * is the page on screen, moved into the list only if the reader dwelled on it.
	 */
	public List<int[]> pageRanges;
	public int[] currentRange;
	public volatile int rangeChapterId = -1;
	/**
	 * The chapter at the last page-turn upload. A turn into a different chapter can trigger an
	 * upload after just one minute.
	 */
	public volatile int lastUploadChapter;
	/**
	 * Volatile because the HTTP listener callbacks write these states.
	 */
	public volatile int countUploadState;
	public volatile int timeUploadState;

	/**
	 * Minutes credited since the last successful time upload. On success this moves into
	 * `readTotalSinceOpen` and is reset to 0.
	 */
	public int readTotalMinutes;
	/**
	 * Set once `uploadIfNeeded` runs with `isClose`. After that `isEnabled` is false and most
	 * callbacks return at once.
	 */
	public boolean paused;

	/**
	 * The elapsed clock at the last page turn or checkpoint, used to measure how long the current
	 * page has been shown.
	 */
	public long readPageStartClock;
	public int readTotalSinceOpen;

	/**
	 * 1440 bits for the minutes of the day, most significant bit first. Bit n set means minute n
	 * has been credited, so a minute is never counted twice.
	 */
	public byte[] dayBits;
	public ReadTimeInfo readTimeInfo;
	/**
	 * True when the day's record came from storage. When false, `updateReadTime` runs a one-time
	 * check against the last stored end time.
	 */
	public boolean dayLoaded;
	/**
	 * 13 bytes hold 104 bits, enough for percent indices 0..99 of one chapter.
	 */
	public byte[] chapterBits;
	public ReadCountInfo readCountInfo;

	/**
	 * @param bookType
	 *            阅读类型
	 * @param bookId
	 *            书籍的ID
	 * @param chapterId
	 *            当前章节的ID
	 */
	public ReadTimeTracker(int bookType, int bookId, int chapterId)
	{
		// Passes min and max as 0, so `max > min` fails and range tracking waits for the first
		// qualifying page turn.
		this(bookType, bookId, chapterId, -1, 0, 0);
	}

	/**
	 *
	 * @param bookType
	 *            阅读类型
	 * @param bookId
	 *            书籍的ID
	 * @param chapterId
	 *            当前章节的ID
	 * @param chapterIndex
	 *            未使用
	 * @param minPercent
	 *            加载章节的最小百分比 [0f~1f]
	 * @param maxPercent
	 *            加载章节的最大百分比 [0f~1f]
	 */
	public ReadTimeTracker(int bookType, int bookId, int chapterId, int chapterIndex, float minPercent,
			float maxPercent)
	{
		this.bookType = bookType;
		this.bookId = bookId;
		if (!isEnabled())
			return;
		logInfo("" + userName + ", bookId=" + bookId);
		this.paused = false;
		this.pageMinPercent = minPercent;
		this.pageMaxPercent = maxPercent;
		// The wall-time anchor paired with `readStartClock` set just below. From here on, time
		// moves forward only by elapsed-clock deltas.
		this.readTimeMs = DATE.getFixedTimeStamp();
		if (TYPE_BOOK == bookType)
		{
			BookRecommendData.getInstance().init();
		}
		// Loads or creates the record for today's date and resets `dayBits` if the stored data is
		// missing or the wrong size.
		loadReadTimeRecord(readTimeMs);
		this.dayEndMs = endOfDay(readTimeMs);
		this.readPageStartClock = nowElapsed();
		this.readStartClock = this.readPageStartClock;
		if (bookType == TYPE_BOOK)
		{
			// Opening at chapter 0 with a zero-width position sets -1. With -1, turning pages
			// inside chapter 0 still differs from `lastUploadChapter`, whose default of 0 would
			// otherwise match.
			if (chapterId == 0 && minPercent == maxPercent && maxPercent < 100)
				lastUploadChapter = -1;

			// Example: minPercent 0.123 and maxPercent 0.156 give min 12 and max ceil(15.6) = 16.
			// The same conversion is used in `onPageTurn`.
			int min = (int) (minPercent * 100);
			int max = (int) Math.ceil(maxPercent * 100);
			// Tracking starts only with a valid chapter and a non-empty range. Otherwise
			// `rangeChapterId` stays -1 and `updateReadTime` initializes it later.
			if (chapterId >= 0 && max > min)
			{
				rangeChapterId = chapterId;
				pageRanges = new ArrayList<int[]>();
				currentRange = new int[] { min, max };
			}
		}
		logInternal(true, "" + DATE.getDateYMDHMS(new Date(readTimeMs)));
	}

	/**
	 * 类型 24 和 5 按书籍类型处理
	 *
	 * @param bookType
	 *            阅读类型
	 */
	public static int normalizeType(int bookType)
	{
		if ((24 == bookType || 5 == bookType))
		{
			return TYPE_BOOK;
		}
		else
		{
			return bookType;
		}
	}

	/**
	 * Uses the default calendar's time zone and returns 23:59:59.999 of the day containing `now`.
	 */
	private long endOfDay(long now)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(now);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		return cal.getTimeInMillis();
	}

	/**
	 * Returns 00:00:01.001 rather than midnight. `minuteOfDay` of that instant is 0 × 60 + 0 + 1 −
	 * 1 = 0, so the new day starts at bit 0.
	 */
	private long startOfDay(long now)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(now);
		cal.set(Calendar.HOUR_OF_DAY, 00);
		cal.set(Calendar.MINUTE, 00);
		cal.set(Calendar.SECOND, 01);
		cal.set(Calendar.MILLISECOND, 01);
		return cal.getTimeInMillis();
	}

	private String formatDate(long now)
	{
		Date date = new Date(now);
		return Util.getTimeFormatStr(date, "");
	}

	/**
	 * Seconds above zero round the minute up before subtracting 1; milliseconds are ignored.
	 * Examples: 10:05:30 gives 605 + 1 − 1 = 605, and 10:05:00.500 gives 605 + 0 − 1 = 604.
	 * Midnight exactly gives −1.
	 */
	public static int minuteOfDay(long now)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(now);
		int minute = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE) + (cal.get(Calendar.SECOND) > 0 ? 1 : 0);
		return minute - 01;
	}

	/**
	 * Compares the two times as formatted by `DATE.getDateYMDHM`. Either time being 0 or negative,
	 * such as a missing preference, yields false.
	 */
	private boolean isSameDay(long time1, long time2)
	{
		if (time1 > 0 && time2 > 0)
		{
			String date1 = DATE.getDateYMDHM(time1);
			String date2 = DATE.getDateYMDHM(time2);
			return date1.equals(date2);
		} else
		{
			return false;
		}
	}

	/**
	 * Byte holding bit `chapOff`. For example, offset 13 lies in byte 1.
	 */
	public static int bitIndex(int chapOff)
	{
		return chapOff >> 3;
	}

	public static int bitCount(byte b)
	{
		return Integer.bitCount(b & 0xFF);
	}

	/**
	 * ORs `mask` into one byte and returns how many bits were newly set. Example: 0b10100000 with
	 * mask 0xF0 goes from 2 set bits to 4 and returns 2. A null array or an index out of range
	 * returns 0 and changes nothing.
	 */
	public static int markBitsAndCount(byte[] bits, int index, int mask)
	{
		if (bits == null || index < 0 || index >= bits.length)
			return 0;
		int before = bitCount(bits[index]);
		bits[index] |= mask;
		int after = bitCount(bits[index]);
		return after - before;
	}

	/**
	 * Sets the bits in the half-open range [start, end), first bit as the most significant bit of
	 * byte 0, and returns only the newly set count, so re-marking costs nothing. Example: start 3,
	 * end 12 gives startMask 0xFF >>> 3 = 0x1F on byte 0 and endMask 0xFF << 4 on byte 1, whose
	 * low byte 0xF0 covers bits 8..11. Returns 0 if end exceeds the bitmap.
	 */
	public static int countBitsInRange(byte[] bits, int start, int end)
	{
		if (bits == null)
			return 0;
		if (start < 0 || end < start)
			return 0;
		if (bits.length * 8 < end)
			return 0;
		int startIndex = bitIndex(start);
		int endIndex = bitIndex(end - 1);
		int startMask = 0xFF >>> (start - startIndex * 8);
		int endMask = 0xFF << (8 - (end - endIndex * 8));
		int sum = 0;
		if (startIndex == endIndex)
		{
			int mask = startMask & endMask;
			sum += markBitsAndCount(bits, startIndex, mask);
		} else
		{
			sum += markBitsAndCount(bits, startIndex, startMask);
			for (int i = startIndex + 1; i < endIndex; i++)
			{
				sum += markBitsAndCount(bits, i, 0xFF);
			}
			sum += markBitsAndCount(bits, endIndex, endMask);
		}
		return sum;
	}

	/**
	 * Clamps to 0..99. Example: 0.456 gives 45, and 1.0 gives 99, which keeps the inclusive end
	 * index inside `chapterBits`.
	 */
	private int percentToIndex(float percent)
	{
		if (percent < 0)
		{
			return 0;
		} else if (percent >= 1.0f)
		{
			return 99;
		} else
		{
			return (int) (percent * 100);
		}
	}

	private String readTimeKey(int bookType, int bookId)
	{
		String key = "readTime" + "_" + userName + "_" + bookId;
		if (TYPE_BOOK != bookType)
		{
			key += "_" + bookType;
		}
		return key;
	}

	/**
	 * A preference key per user and book. Non-book types get a type suffix so equal ids of
	 * different types do not share a value.
	 */
	private String lastTimeKey(int bookType, int bookId)
	{
		String key = "readTime" + "_lastTime" + "_" + userName + "_" + bookId;
		if (TYPE_BOOK != bookType)
		{
			key += "_" + bookType;
		}
		return key;
	}

	/**
	 * Requires `loadChapterCount` to have filled `readCountInfo` and `chapterBits`. Marks percent
	 * indices min..max inclusive only if the previous page was shown longer than the page
	 * interval.
	 */
	private void saveChapterRecord(boolean pageTurn, int chapterId, int charCount)
	{
		if (TYPE_BOOK != bookType)
			return;
		long now = nowElapsed();
		boolean needDebug = now - readPageStartClock > pageIntervalMs();
		if (needDebug)
		{
			int min = percentToIndex(pageMinPercent);
			int max = percentToIndex(pageMaxPercent) + 1;
			int count = countBitsInRange(chapterBits, min, max);
			logInternal(false, "" + count + "" + pageMinPercent + "" + pageMaxPercent + "");
		}
		// Saves on a plain checkpoint or when the chapter changes. It tries an update first and
		// inserts when the record has no id or the update touched no row.
		if (!pageTurn || readCountInfo.mChapId != chapterId)
		{
			readCountInfo.mData = BASE64.encode(chapterBits);
			boolean insert = !(readCountInfo.mId > -1 && ReadCountDao.getInstance().update(readCountInfo) > 0);
			if (insert)
			{
				readCountInfo.mId = ReadCountDao.getInstance().insert(readCountInfo);
			}
		}
		// Loads the new chapter only after the old one is saved, because loading replaces both
		// `readCountInfo` and `chapterBits`.
		if (pageTurn && readCountInfo.mChapId != chapterId)
		{
			loadChapterCount(chapterId, charCount);
		}
	}

	private int maxIdleMs()
	{
		return TYPE_BOOK == bookType ? MAX_IDLE_MS : Integer.MAX_VALUE;
	}

	private int pageIntervalMs()
	{
		return TYPE_BOOK == bookType ? BOOK_PAGE_INTERVAL_MS : OTHER_PAGE_INTERVAL_MS;
	}

	/**
	 * Monotonic, and keeps counting during deep sleep, so a screen-off gap appears as a long idle
	 * span.
	 */
	private long nowElapsed()
	{
		return SystemClock.elapsedRealtime();
	}

	private void loadChapterCount(int chapterId, int charCount)
	{
		if (TYPE_BOOK != bookType)
			return;
		readCountInfo = ReadCountDao.getInstance().query(bookType, bookId, userName, chapterId);
		chapterBits = null;
		if (null == readCountInfo)
		{
			readCountInfo = new ReadCountInfo();
			readCountInfo.mType = bookType;
			readCountInfo.mBookId = bookId;
			readCountInfo.mUserName = userName;
			readCountInfo.mChapId = chapterId;
			readCountInfo.mChapWordCount = charCount;
		} else
		{
			chapterBits = BASE64.decode(readCountInfo.mData);
		}
		// Any stored bitmap that is not exactly 13 bytes, or no record at all, restarts the
		// chapter with empty coverage.
		if (null != chapterBits && chapterBits.length == 13)
		{
			// ok
		} else
		{
			chapterBits = new byte[13];
		}
		logInternal(false, "" + chapterId);
	}

	private void loadReadTimeRecord(long now)
	{
		String userName = this.userName;
		// The record key is the formatted local date, so each day has its own row per type, book
		// and user.
		String date = formatDate(now);
		readTimeInfo = ReadTimeDao.getInstance().query(bookType, bookId, userName, date);
		dayBits = null;
		if (null == readTimeInfo)
		{
			readTimeInfo = new ReadTimeInfo();
			readTimeInfo.mType = bookType;
			readTimeInfo.mBookId = bookId;
			readTimeInfo.mUserName = userName;
			readTimeInfo.mFormatDate = date;
			dayLoaded = false;
		} else
		{
			dayBits = BASE64.decode(readTimeInfo.mData);
			dayLoaded = true;
		}
		// 24 × 60 / 8 = 180 bytes. A bitmap of any other size is replaced by an empty one.
		if (null != dayBits && dayBits.length == 24 * 60 / 8)
		{
			// ok
		} else
		{
			dayBits = new byte[24 * 60 / 8];
		}
	}

	/**
	 * 本地没有记录时，查询服务端的总时长
	 */
	private void fetchServerTotal(final int type, final int bookId)
	{
		// Only asks for a valid book id with no local day records for this type, book and user.
		if (bookId <= 0)
			return;
		int count = ReadTimeDao.getInstance().count(type, bookId, userName);
		if (count > 0)
			return;
		writeLog(type, "");
		HttpRequest req = new HttpRequest();
		req.setListener(new HttpEventListener()
		{
			@Override
			public void onHttpEvent(HttpEvent event, int tag, Object result)
			{
				// On code 0 the `body` field is read as the server total and handed to
				// `reportReadIfNeeded`. Parse errors are ignored.
				if (tag == HttpEvent.EVENT_STRING)
				{
					try
					{
						JSONObject json = new JSONObject((String) result);
						int code = json.optInt("code");
						if (code == 0)
						{
							int count = json.optInt("body");
							logStatic(type, "服务端返回总时长=" + count + "" + getStoredTotal(type, bookId));
							reportReadIfNeeded(ReadTimeTracker.this, type, bookId, count);
						}
					} catch (Exception e)
					{
					}
				}
			}
		});
	}

	private void reportReadTotal(int type, int bookId, int count)
	{
		if (count > 0)
		{
			count += getStoredTotal(type, bookId);
		}
	}

	/**
	 * Synchronized so two callers cannot build and send overlapping payloads. Offline or with
	 * nothing to send, the state becomes failed, which lets the next `uploadIfNeeded` retry.
	 */
	private synchronized void uploadReadTime(final boolean isClose)
	{
		timeUploadState = UPLOAD_STATE_RUNNING;
		if (NetworkState.isOffline())
		{
			timeUploadState = UPLOAD_STATE_FAILED;
			return;
		}
		final UploadPayload payload = buildReadTimeData();
		if (payload == null || payload.json == null)
		{
			timeUploadState = UPLOAD_STATE_FAILED;
			return;
		}
		final HttpRequest req = new HttpRequest();
		req.setListener(new HttpEventListener()
		{
			@Override
			public void onHttpEvent(HttpEvent event, int tag, Object result)
			{
				if (tag == HttpEvent.EVENT_ERROR)
				{
					timeUploadState = UPLOAD_STATE_FAILED;
				} else if (tag == HttpEvent.EVENT_STRING)
				{
					// Set to failed first, so a parse error or a non-zero code leaves the upload
					// retryable. Only the full success path below sets done.
					timeUploadState = UPLOAD_STATE_FAILED;
					try
					{
						JSONObject json = new JSONObject((String) result);
						int code = json.optInt("code");
						if (code == 0)
						{
							// Deletes exactly the rows that built this payload. Rows written after
							// the payload was built stay for the next upload.
							if (null != payload.readTimeInfos)
							{
								for (ReadTimeInfo info : payload.readTimeInfos)
								{
									ReadTimeDao.getInstance().delete(info);
								}
							}
							writeLogWith(ReadTimeTracker.this, true, "" + isClose + "" + bookId);
							try
							{
								ReadTimeBean bean = BookRecommendData.getInstance().getReadTimeBean();
								JSONObject infoJson = new JSONObject();
								infoJson.put("bookId=", bookId);
								infoJson.put("type=", typeLabel(bookType));
								infoJson.put("mCurReadTotalTimeSinceOpenBook=", getTotalSinceOpen(ReadTimeTracker.this));
								infoJson.put("mCurReadTotalTime=", getReadTotal(ReadTimeTracker.this));
								infoJson.put("readTimeData", bean.toString());
								Diagnosis.codeLog(infoJson.toString(), 4);
							} catch (Exception e)
							{
								LOG.e(e);
							}
							// Moves the pending minutes into the since-open total and zeroes the
							// pending count, so `getCurrentReadMinutes` starts again from the new
							// local rows.
							addTotalSinceOpen(ReadTimeTracker.this, getReadTotal(ReadTimeTracker.this));
							setReadTotal(ReadTimeTracker.this, 0);
							APP.mNeedRefreshReadTime = true;
							timeUploadState = UPLOAD_STATE_DONE;
						}
					} catch (Exception e)
					{
						LOG.E("uploadReadTime_error", e.getMessage());
					}
				}
			}
		});
		// Builds the user name and data entries and passes them to `AccountRequest.signParams`.
		// The same map is serialized once for logging and once for the request body.
		Map<String, String> params = buildUploadParams(payload.json);
		HashMap<String, String> map = new HashMap<String, String>(params);
		JSONObject json = new JSONObject(map);
		LOG.D(typeSuffix(bookType), "上传阅读时长 " + json.toString());
		logInternal(true, "上传, isClose=" + isClose + ", data=" + json.toString());
		try
		{
			JSONObject obj = new JSONObject(map);
			// The JSON text is encoded as UTF-8 and passed through `BytesDecoder.convert` before
			// posting.
			byte[] bytes = obj.toString().getBytes("UTF-8");
			bytes = BytesDecoder.convert(bytes);
			String url = URL.appendURLParam(URL.URL_UPLOAD_READ_TIME);
			req.post(url, bytes);
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty string when there are no chapter rows, which makes `uploadReadCount` stop.
	 * `words` carries each chapter's Base64 coverage bitmap.
	 */
	private String buildChapterJson()
	{
		List<ReadCountInfo> dataList = ReadCountDao.getInstance().queryList(bookType, bookId, userName);
		if (null == dataList || dataList.size() == 0)
		{
			return "";
		}
		JSONObject json = new JSONObject();
		try
		{
			json.put("bookId", String.valueOf(bookId));
			JSONArray array = new JSONArray();
			for (int i = 0, size = dataList.size(); i < size; i++)
			{
				JSONObject subJson = new JSONObject();
				subJson.put("chapterId", dataList.get(i).mChapId);
				subJson.put("chapterNum", dataList.get(i).mChapWordCount);
				subJson.put("words", dataList.get(i).mData);
				array.put(subJson);
			}
			json.put("chapters", array);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json.toString();
	}

	private void uploadReadCount(final boolean isClose)
	{
		if (TYPE_BOOK != bookType)
			return;
		if (NetworkState.isOffline())
			return;
		String data = buildChapterJson();
		logInternal(false, "上传, isClose=" + isClose + ", data=" + data);
		if (StringUtil.isEmpty(data))
			return;
		countUploadState = UPLOAD_STATE_RUNNING;
		HttpRequest req = new HttpRequest();
		req.setListener(new HttpEventListener()
		{
			@Override
			public void onHttpEvent(HttpEvent event, int tag, Object result)
			{
				// As in `uploadReadTime`, only a code-0 reply sets done, and then all chapter rows
				// of this book and user are deleted.
				if (tag == HttpEvent.EVENT_ERROR)
				{
					countUploadState = UPLOAD_STATE_FAILED;
				} else if (tag == HttpEvent.EVENT_STRING)
				{
					countUploadState = UPLOAD_STATE_FAILED;
					try
					{
						JSONObject json = new JSONObject((String) result);
						int code = json.optInt("code");
						if (code == 0)
						{
							writeLogWith(ReadTimeTracker.this, false, "" + isClose);
							countUploadState = UPLOAD_STATE_DONE;
							ReadCountDao.getInstance().deleteAll(getBookType(ReadTimeTracker.this), getBookId(ReadTimeTracker.this), getUserName(ReadTimeTracker.this));
						}
					} catch (Exception e)
					{
					}
				}
			}
		});
	}

	@VersionCode(10400)
	public int getCurrentReadMinutes()
	{
		int count = getStoredTotal(bookType, bookId);
		long now = nowElapsed();
		long endTs;
		if (now - readPageStartClock <= pageIntervalMs())
		{
			// 翻页累加
			if (readPageStartClock > readStartClock)
			{
				endTs = readTimeMs + now - readStartClock;
			} else
			{
				endTs = 0;
			}
		} else if (now - readPageStartClock > maxIdleMs())
		{
			// 翻页超过闲置停留，则认为是累加计时到超过闲置计时，
			// +
			// 后续的计时相当于无缝挂接，所以累加的值还是等于挂起前的值+闲置最大值，而不是开启的值+闲置最大值
			endTs = readTimeMs + readPageStartClock - readStartClock + maxIdleMs();
		} else
		{
			endTs = readTimeMs + now - readStartClock;
		}
		if (endTs > readTimeMs)
		{
			// The start is floored to its minute and the end rolled up by setting second 60.
			// Example: 10:05:40 to 10:07:10 gives 10:05:00 to 10:08:00, which is 3 minutes.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(readTimeMs);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			long minute1 = cal.getTimeInMillis();
			cal.setTimeInMillis(endTs);
			cal.set(Calendar.SECOND, 60);
			cal.set(Calendar.MILLISECOND, 0);
			long minute2 = cal.getTimeInMillis();
			long deltaMinute = (minute2 - minute1) / (60 * 1000);
			long lastTs = PreferenceManager2.getInstance().getLong(lastTimeKey(bookType, bookId), 0);
			// If the last stored end time matches the anchor under `isSameDay`, one minute was
			// already counted and is taken off.
			boolean same = isSameDay(readTimeMs, lastTs);
			if (same)
			{
				deltaMinute -= 1;
			}
			if (deltaMinute > 0)
			{
				count += deltaMinute;
			}
		}
		return count;
	}

	/**
	 * Only positive counts are added. For book type, the span also goes to `BookRecommendData`,
	 * and `isCross` marks the part closed at midnight.
	 */
	private void saveReadTime(int bookType, int bookId, int count, long startTs, long endTs, boolean isCross)
	{
		if (count > 0)
		{
			getStoredTotal(bookType, bookId);
			readTotalMinutes += count;
			if (TYPE_BOOK == bookType)
			{
				BookRecommendData.getInstance().addReadTime(startTs, endTs, isCross);
			}
			logInternal(true, "本次阅读了：" + readTotalMinutes );
		}
	}

	public boolean isSameBook(int bookType, int bookId)
	{
		return this.bookType == normalizeType(bookType) && this.bookId == bookId;
	}

	public boolean isSameUser(String userName)
	{
		// A null name never matches.
		return userName != null && userName.equals(this.userName);
	}

	private boolean isEnabled()
	{
		return !paused;
	}

	/**
	 * These static bridges let the anonymous listener and runnable classes reach private members.
	 */
	public static void writeLogWith(ReadTimeTracker readTimeTracker, boolean saveLog, String s){readTimeTracker.logInternal(saveLog, s);}
	public static String formatDateOf(ReadTimeTracker readTimeTracker, long time){return readTimeTracker.formatDate(time);}

	public void logInfo(String str)
	{
		writeLog(bookType, str);
	}

	private void logInternal(boolean saveLogToDb, String str)
	{
		writeLogDetail(bookType, saveLogToDb, str);
	}

	public static String typeSuffix(int type)
	{
		String suffix = "";
		switch (type)
		{
			case TYPE_BOOK:
				suffix = "";
				break;
			case TYPE_ALL:
				suffix = "";
				break;
			case TYPE_26:
				suffix = "";
				break;
			case TYPE_27:
				suffix = "";
				break;
			case TYPE_28:
				suffix = "";
				break;
			default:
				suffix = "";
				break;
		}
		return suffix + "";
	}

	@VersionCode(10800)
	public void onReadStopped()
	{
		// Records the time read so far without a page turn and without uploading.
		if (!isEnabled())
			return;
		logInfo("");
		updateReadTime(false, bookId, 0, 0, 0, false);
	}

	/**
	 * 阅读页面暂停
	 */
	public void onReadPaused()
	{
		if (!isEnabled())
			return;
		logInfo("");
		updateReadTime(false, bookId, 0, 0, 0, false);
		// Non-book types have no page turns to trigger uploads, so pausing triggers one once more
		// than 5 minutes are pending.
		if (TYPE_BOOK != bookType && getStoredTotal(bookType, bookId) > MIN_UPLOAD_MINUTES)
		{
			logInternal(true, "");
			uploadIfNeeded(false, false);
		}
	}

	/**
	 * 阅读页面重新打开可见
	 */
	public void onReadResumed()
	{
		if (!isEnabled())
			return;
		long now = nowElapsed();
		// Moves the anchor over the time away without crediting it, so time in the background is
		// skipped. Example: paused at 23:50 and resumed 20 minutes later, the anchor becomes 00:10
		// past `dayEndMs`, and the next day's record is loaded.
		readTimeMs += now - readStartClock;
		if (readTimeMs > dayEndMs)
		{
			loadReadTimeRecord(readTimeMs);
		}
		dayEndMs = endOfDay(readTimeMs);
		readStartClock = now;
		readPageStartClock = now;
		logInternal(true, "重新可见，开始计时=" + DATE.getDateYMDHMS(new Date(readTimeMs)));
	}

	/**
	 * 退出阅读页面
	 */
	public void onReadClosed()
	{
		// Has no `isEnabled` check, so it still records time after a closing upload has set
		// `paused`.
		logInternal(true, "");
		updateReadTime(false, bookId, 0, 0, 0, false);
	}

	public void onPageTurn(int chapId, int chapOffStart, boolean isLast, float chapPercentMin, float chapPercentMax)
	{
		if (!isEnabled())
			return;
		logInfo("" + chapId + "， isLastIndex=" + isLast + ", " + chapPercentMin + "" + chapPercentMax);
		int min = (int) (chapPercentMin * 100);
		int max = (int) Math.ceil(chapPercentMax * 100);
		// Must run before `readPageStartClock` and the page percents are replaced, because it
		// judges dwell on the previous page by the old start clock.
		updateReadTime(true, bookId, chapId, min, max, isLast);
		this.pageMinPercent = chapPercentMin;
		this.pageMaxPercent = chapPercentMax;
		this.readPageStartClock = nowElapsed();
		logInfo("翻页，lastUploadChapter=" + lastUploadChapter + "， chapId=" + chapId + ", mCurReadTotalTime=" + readTotalMinutes
				+ ",  pageMaxPercent=" + chapPercentMax);

		// `&&` binds tighter than `||`. The first alternative needs max ≥ 0.5 plus either a new
		// chapter with at least 1 minute or at least 3 minutes. The second is any local book with
		// at least 1 minute pending.
		if (((lastUploadChapter != chapId && readTotalMinutes >= 1) || readTotalMinutes >= PAGE_TURN_UPLOAD_MINUTES) && chapPercentMax >= 0.5f
				|| Util.isLocalBookByBookId(String.valueOf(bookId)) && readTotalMinutes >= 1)
		{
			lastUploadChapter = chapId;
			// `forceUpdate` is true because the checkpoint was just taken above.
			uploadIfNeeded(false, true);
		}
	}

	public void uploadIfNeeded(boolean isClose, boolean forceUpdate)
	{
		if (!isEnabled())
			return;
		logInfo("" + isClose);
		// Closing disables this tracker for good. Its later callbacks, apart from `onReadClosed`,
		// do nothing.
		if (isClose)
		{
			paused = true;
		}
		// A running upload blocks a new one unless the page is closing, when the final data is
		// always sent.
		if (timeUploadState <= UPLOAD_STATE_IDLE || UPLOAD_STATE_DONE == timeUploadState || isClose)
		{
			if (!forceUpdate)
			{
				updateReadTime(false, bookId, 0, 0, 0, false);
			}
			uploadReadTime(isClose);
		}
	}

	private Map<String, String> buildUploadParams(String data)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("", userName);
		params.put("data", data);
		AccountRequest.signParams(params);
		return params;
	}

	private String typeName(int type)
	{
		String name = "";
		switch (type)
		{
			case TYPE_BOOK:
				name = "";
				break;
			case TYPE_ALL:
				name = "";
				break;
			case TYPE_26:
				name = "";
				break;
			case TYPE_27:
				name = "";
				break;
			case TYPE_28:
				name = "";
				break;
			default:
				name = "";
				break;
		}
		return name;
	}

	/**
	 * Holds the request JSON together with the rows it came from, so the success callback can
	 * delete exactly those.
	 */
	public static class UploadPayload
	{
		public String json;
		public List<ReadTimeInfo> readTimeInfos;

		public UploadPayload(String json, List<ReadTimeInfo> readTimeInfos)
		{
			this.json = json;
			this.readTimeInfos = readTimeInfos;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private UploadPayload buildReadTimeData()
	{
		// Queries every book of this type for the user, not only this book, so one upload carries
		// all pending days and books.
		List<ReadTimeInfo> list = ReadTimeDao.getInstance().queryList(bookType, userName);
		if (null == list || list.size() == 0)
		{
			return null;
		}

		long now = DATE.getFixedTimeStamp();
		long valid = now - THIRTY_DAYS_MS;
		try
		{
			SimpleDateFormat format = new SimpleDateFormat("");
			for (Iterator<ReadTimeInfo> iterator = list.iterator(); iterator.hasNext();)
			{
				ReadTimeInfo info = iterator.next();
				Date date = format.parse(info.mFormatDate);
				// Rows older than 30 days are deleted both from storage and from the list. If none
				// remain, null is returned and the upload counts as failed.
				if (date.getTime() <= valid)
				{
					ReadTimeDao.getInstance().delete(info);
					iterator.remove();
				}
			}
			if (list.size() == 0)
				return null;
			// Groups rows by date string. The JSON maps each date to an array with one entry per
			// book.
			HashMap<String, List<ReadTimeInfo>> map = new HashMap<String, List<ReadTimeInfo>>();
			for (ReadTimeInfo item : list)
			{
				List<ReadTimeInfo> subList = map.get(item.mFormatDate);
				if (subList == null)
				{
					subList = new ArrayList<ReadTimeInfo>();
					map.put(item.mFormatDate, subList);
				}
				subList.add(item);
			}
			JSONObject json = new JSONObject();
			Set<Map.Entry<String, List<ReadTimeInfo>>> set = map.entrySet();
			for (Map.Entry<String, List<ReadTimeInfo>> entry : set)
			{
				JSONArray array = new JSONArray();
				for (ReadTimeInfo info : entry.getValue())
				{
					JSONObject subJson = new JSONObject();
					subJson.put("", info.mBookId);
					subJson.put("res", typeName(info.mType));
					subJson.put("", info.mData);
					array.put(subJson);
				}
				json.put(entry.getKey(), array);
			}
			return new UploadPayload(json.toString(), list);
		} catch (Exception e)
		{
			LOG.E("getReadTimeUploadData", e.getMessage());
			return null;
		}
	}

	@VersionCode(10400)
	public String getReadTimeText()
	{
		int count = getCurrentReadMinutes();
		return intToText(count);
	}

	@VersionCode(10400)
	public String intToText(int count)
	{
		return String.valueOf(count);
	}

	/**
	 * Minutes from successful uploads since this tracker was created.
	 */
	public int getTotalTime()
	{
		return readTotalSinceOpen;
	}

	public static int addTotalSinceOpen(ReadTimeTracker readTimeTracker, int i){return readTimeTracker.readTotalSinceOpen += i;}
	public static int getReadTotal(ReadTimeTracker readTimeTracker){return readTimeTracker.readTotalMinutes; }
	public static int getTotalSinceOpen(ReadTimeTracker readTimeTracker){return readTimeTracker.readTotalSinceOpen; }
	public static void logStatic(int bookType, String str){writeLog(bookType, str);}
	public static void writeLogDetail(int bookType, boolean saveLogToDb, String str){return;}    //阅读时长更新，输入的log信息暂无任何作用
	public static void writeLog(int bookType, String str){}//阅读时长更新，输入的log信息暂无任何作用
	public static void reportReadIfNeeded(ReadTimeTracker readTimeTracker, int bookType, int bookId, int count) {readTimeTracker.reportReadTotal(bookType, bookId, count);}
	public static String typeLabel(int bookType){return typeSuffix(bookType);}
	public static int getBookType(ReadTimeTracker readTimeTracker){return readTimeTracker.bookType;}
	public static int getBookId(ReadTimeTracker readTimeTracker){return readTimeTracker.bookId;}
	public static String getUserName(ReadTimeTracker readTimeTracker){return readTimeTracker.userName;}
	public static int setReadTotal(ReadTimeTracker readTimeTracker, int nums) {return readTimeTracker.readTotalMinutes = nums;}
	public static int setCountUploadState(ReadTimeTracker readTimeTracker, int state){return readTimeTracker.countUploadState = state;}
	public static int setTimeUploadStatus(ReadTimeTracker readTimeTracker, int state) {return readTimeTracker.timeUploadState = state;}

	/**
	 * 返回本次累计的阅读分钟数，参数未使用
	 */
	public int getStoredTotal(int bookType, int bookId) {
		int total = readTotalMinutes;
		return total;
	}

	/**
	 * The same estimate as `getCurrentReadMinutes`, read straight from `readTotalMinutes`.
	 */
	public int updateReadMinutes() {
		int current = readTotalMinutes;
		long now = nowElapsed();
		long endTs;
		if (now - readPageStartClock <= pageIntervalMs())//翻页累加
		{
			//当前时间点 - 本次阅读开始的时间点
			if (readPageStartClock > readStartClock) {
				endTs = readTimeMs + now - readStartClock;
			} else {
				endTs = 0;
			}
		} else if (now - readPageStartClock > maxIdleMs()) {
			//翻页超过闲置停留，则认为是累加计时到超过闲置计时，
			// + 后续的计时相当于无缝挂接，所以累加的值还是等于挂起前的值+闲置最大值，而不是开启的值+闲置最大值
			endTs = readTimeMs + readPageStartClock - readStartClock + maxIdleMs();
		} else {
			endTs = readTimeMs + now - readStartClock;
		}
		if (endTs > readTimeMs) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(readTimeMs);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			long minute1 = cal.getTimeInMillis();
			cal.setTimeInMillis(endTs);
			cal.set(Calendar.SECOND, 60);
			cal.set(Calendar.MILLISECOND, 0);
			long minute2 = cal.getTimeInMillis();
			long deltaMinute = (minute2 - minute1) / (60 * 1000);
			long lastTs = PreferenceManager2.getInstance().getLong(lastTimeKey(bookType, bookId), 0);
			boolean same = isSameDay(readTimeMs, lastTs);
			if (same) {
				deltaMinute -= 1;
			}
			if (deltaMinute > 0) {
				current += deltaMinute;
			}
		}
		return current;
	}


	/**
	 * The central checkpoint. It updates page-range tracking on page turns and decides the end of
	 * the span to credit. It marks those minutes in `dayBits`, stores the record and moves the
	 * checkpoint forward. The return value counts newly marked minutes, including any before a
	 * midnight split.
	 */
	private int updateReadTime(boolean pageTurn, int bookId, int chapterId, int min, int max, boolean isLastIndex)
	{
		long now = nowElapsed();
		// True when the previous page stayed longer than the page interval, so it counts as read
		// and not flipped past.
		boolean isIdle = now - readPageStartClock > pageIntervalMs();
		if (pageTurn && bookType == TYPE_BOOK)
		{
			// Pages flipped past faster than the interval are not added as read ranges.
			if (isIdle && currentRange != null && pageRanges != null)
			{
				// 记录上一页的阅读范围
				logInternal(true, "" + rangeChapterId + ", " + currentRange[0] + "" + currentRange[1]);
				pageRanges.add(currentRange);
			}
			currentRange = null;
			if (rangeChapterId == -1 && chapterId >= 0 && max > min)
			{
				// 初始化
				rangeChapterId = chapterId;
				pageRanges = new ArrayList<int[]>();
				currentRange = new int[] { min, max };
			} else if (chapterId == -1)
			{
				// 无章节，上报已记录的范围
				uploadPageRanges(pageRanges, rangeChapterId, bookId);
				rangeChapterId = -1;
				pageRanges = null;
			} else if (isLastIndex && max == 100)
			{
				// 读到章节末尾
				if (pageRanges != null)
				{
					pageRanges.add(new int[] { min, max });
				}
				uploadPageRanges(pageRanges, rangeChapterId, bookId);
				rangeChapterId = chapterId;
				pageRanges = new ArrayList<int[]>();
				currentRange = new int[] { min, max };
			} else if (rangeChapterId == -1 || rangeChapterId == chapterId)
			{
				// 当前章
				currentRange = new int[] { min, max };
			} else
			{
				// 中途跳章
				uploadPageRanges(pageRanges, rangeChapterId, bookId);
				rangeChapterId = chapterId;
				pageRanges = new ArrayList<int[]>();
				currentRange = new int[] { min, max };
			}
		}
		long endTs = 0;
		// When flipping fast, time counts only if a turn happened since the checkpoint, meaning
		// the reader has kept turning pages. Otherwise `endTs` stays 0.
		if (!isIdle)
		{
			logInternal(true, "mReadPageStartClock:" + readPageStartClock + " mReadStartClock:" + readStartClock);
			//翻页累加
			if (readPageStartClock > readStartClock)
			{
				endTs = readTimeMs + now - readStartClock;
			}

		} else if (now - readPageStartClock > maxIdleMs())
		{
			endTs = readTimeMs + readPageStartClock - readStartClock + maxIdleMs();
			logInternal(true, "pageMinPercent " + min + "pageMaxPercent:" + max + "endTimeStamp1:" + endTs);

		} else if (!pageTurn && now - readStartClock >= 20000)
		{
			endTs = readTimeMs + now - readStartClock;
			logInternal(true, "pageMinPercent " + min + "pageMaxPercent:" + max + "endTimeStamp2:" + endTs);

		} else if (min <= 50 && max >= 50 && now - readStartClock >= ONE_MINUTE_MS)
		{
			endTs = readTimeMs + now - readStartClock;
			logInternal(true, "pageMinPercent " + min + "pageMaxPercent:" + max + "endTimeStamp3:" + endTs);
		}
		int count = 0;
		// With no credit, the checkpoint is not moved, so the span keeps growing toward the next
		// call.
		if (endTs > 0)
		{
			// The real current wall time. The checkpoint moves here even when `endTs` was capped,
			// which drops the idle excess.
			long clockMs = readTimeMs + now - readStartClock;
			// The span is split at midnight. Minutes up to 1439 go to the old day's record, which
			// is saved. Then the new day's record is loaded, and counting restarts at minute 0 of
			// that day.
			if (endTs > dayEndMs)
			{
				logInternal(true, "");
				count += countBitsInRange(dayBits, minuteOfDay(readTimeMs), minuteOfDay(dayEndMs) + 1);
				saveReadTime(bookType, bookId, count, readTimeMs, dayEndMs, true);
				readTimeInfo.mData = BASE64.encode(dayBits);
				if (readTimeInfo.mId > -1)
				{
					ReadTimeDao.getInstance().update(readTimeInfo);
				} else
				{
					readTimeInfo.mId = ReadTimeDao.getInstance().insert(readTimeInfo);
				}
				loadReadTimeRecord(endTs);//将数据保存在另外一条记录上
				readTimeMs = startOfDay(endTs);
			}
			boolean sameDay = false;
			if (!dayLoaded)
			{
				//当天没有本地记录时，若上次记录的时间点与本次起点处于同一分钟，则扣除重复的一分钟
				dayLoaded = true;
				long lastTs = PreferenceManager2.getInstance().getLong(lastTimeKey(bookType, bookId), 0);
				sameDay = isSameDay(lastTs, readTimeMs);
				logInternal(true, "" + sameDay);
			}
			// Example: anchor 10:05:30 and end 10:08:10 mark bits 605..608. A minute already set
			// by the previous checkpoint adds 0, so boundary minutes are not counted twice.
			int deltaMinutes = countBitsInRange(dayBits, minuteOfDay(readTimeMs), minuteOfDay(endTs) + 1);
			count += deltaMinutes;
			// Saves the end time for the one-minute deduction made when a later day record is
			// first created.
			PreferenceManager2.getInstance().putLong(lastTimeKey(bookType, bookId), endTs);
			saveReadTime(bookType, bookId, deltaMinutes - (sameDay ? 1 : 0), readTimeMs, endTs, false);
			logInternal(true, "" + getStoredTotal(bookType, bookId));
			// Storage is written only when new bits were set.
			if (deltaMinutes >= 1)
			{
				readTimeInfo.mData = BASE64.encode(dayBits);
				boolean insert = !(readTimeInfo.mId > -1 && ReadTimeDao.getInstance().update(readTimeInfo) > 0);
				if (insert)
				{
					readTimeInfo.mId = ReadTimeDao.getInstance().insert(readTimeInfo);
				}
			}
			readTimeMs = clockMs;
			dayEndMs = endOfDay(readTimeMs);
			readStartClock = now;
			readPageStartClock = now;
		}
		return count;
	}



	private void uploadPageRanges(final List<int[]> ranges, final int chapterId, final int bookId)
	{
		// Skips an invalid book id, an empty list, the ad-free case, and a disabled
		// `UploadConfig`.
		if (bookId <= 0 || ranges == null || ranges.isEmpty())
			return;
		if (PluginRely.isFreeAd())
			return;
		if (!UploadConfig.isEnabled())
			return;
		TaskRunner.execute(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs on a `TaskRunner` thread and sorts the list passed in. The caller has
				// already replaced its own list, so nothing else uses it.
				Collections.sort(ranges, new Comparator<int[]>()
				{
					@Override
					public int compare(int[] lhs, int[] rhs)
					{
						return lhs[0] - rhs[0];
					}
				});
				int count = 0;
				int[] last = null;
				for (int i = 0; i < ranges.size(); i++)
				{
					int min = ranges.get(i)[0];
					int max = ranges.get(i)[1];
					// Adds up the length of the union of ranges. Merging happens in a fresh array,
					// so the stored ranges stay unchanged. Example: [10,30], [20,40] and [50,60]
					// give 20 + 10 + 10 = 40.
					if (last == null || last[1] < min)
					{
						count += (max - min);
						last = new int[] { min, max };
					} else
					{
						if (max > last[1])
						{
							count += (max - last[1]);
							last[1] = max;
						}
					}
				}
				writeLogWith(ReadTimeTracker.this, true, "" + count);
				// A merged coverage of at least 80 percent points records today's date with the
				// chapter and book.
				if (count >= 80)
				{
					String time = formatDateOf(ReadTimeTracker.this,DATE.getFixedTimeStamp());
					UploadConfig.record(time, chapterId, bookId);
				}
			}
		});
	}



}
