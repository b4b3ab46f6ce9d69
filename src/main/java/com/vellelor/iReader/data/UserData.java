/*
 * Acts as one shared hub for application state: directory paths, reader, image and HTML settings
 * read from SharedPreferences, the book database handle and menu icon resource ids. A caller gets
 * the single instance from getInstance and calls initSettings(context) first. That call binds
 * prefs, starts the logger, creates each storage directory (falling back to the app data directory
 * when external creation fails), measures the screen and copies every stored preference into the
 * settings objects. loadSettings then builds the default-book table from resource arrays, copies
 * those books and covers to storage and inserts them into the database, at most once per
 * preference store, gated by the "HasInsertIntoDB4" flag. saveSettings writes the in-memory
 * settings back out in the same XML map layout that SharedPreferences uses. Every getter returns
 * its default and every setter does nothing while prefs is null, so calls made before initSettings
 * see only defaults.
 */
package com.vellelor.iReader.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;

import com.vellelor.iReader.book.BookData;
import com.vellelor.iReader.book.BookInfo;
import com.vellelor.iReader.book.ReaderDebugFlags;
import com.vellelor.iReader.db.BookDatabase;
import com.vellelor.iReader.engine.layout.LayoutFlags;
import com.vellelor.iReader.engine.parser.CacheFlags;
import com.vellelor.iReader.engine.parser.ParserFlags;
import com.vellelor.iReader.engine.parser.ReaderFlags;
import com.vellelor.iReader.ui.extension.view.BookView;
import com.vellelor.iReader.util.TextUtils2;
import com.vellelor.iReaderFree.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import vellelor.book.core.BookRenderFlags;

/**
 * Final, with a package-private constructor, so code outside this package reaches it only through
 * getInstance and the static helpers.
 */
public final class UserData {
	public static String defaultFileScheme = "file";

	/** 单例 */
	static UserData instance = null;
	public static boolean initialized = false;

	/**
	 * Creates the singleton if needed and builds the logger on first use; initLogger returns early
	 * once the shared "iReader" logger already has a handler, so repeated calls never stack file
	 * handlers.
	 */
	public static Logger getLogger() {
		final UserData userData = UserData.getInstance();
		if (userData.logger == null) {
			userData.initLogger();
		}
		return userData.logger;
	}

	/**
	 * Lazily creates the one instance on the first call; the constructor it runs switches off the
	 * debug flags of several engine classes, so that happens once, when the singleton first
	 * appears.
	 */
	public static UserData getInstance() {
		if (instance == null) {
			instance = new UserData();
		}
		return instance;
	}

	/**
	 * Uses the static chapDir, not the instance chapDirPath that initSettings may redirect; mkdir
	 * creates only the last level, so the parent books directory must already exist. Example:
	 * index 3, total 10 gives chapDir + "3_10.chap".
	 */
	public static String getChapPath(final int index, final int total) {
		final File dir = new File(chapDir);

		if (!dir.exists()) {
			dir.mkdir();
		}

		final String chapPath = new String(chapDir + index + "_" + total + ".chap");
		return chapPath;
	}

	/** 把输入流写入文件 */
	private static boolean copyStreamToFile(final InputStream rawRes, final String filePath) {
		// Stays false unless every byte has been copied and the output closed without an
		// IOException; the input stream belongs to the caller, which closes it.
		boolean succeeded = false;
		try {
			// 判断文件是否存在
			final File newFile = new File(filePath);
			// An existing file is deleted and the FileOutputStream below creates it anew; a
			// missing file is created empty first, so both branches end with an empty file at
			// filePath.
			if (newFile.exists()) {
				newFile.delete();
			} else {
				newFile.createNewFile();
			}
			final OutputStream out = new FileOutputStream(
					filePath);
			try {
				// Reads up to 1024 bytes at a time and writes only the numRead bytes actually
				// filled; read returns -1 at end of stream, which ends the loop.
				byte[] buff = new byte[1024];
				int numRead = rawRes.read(buff);

				while (numRead != -1) {
					out.write(buff, 0, numRead);
					numRead = rawRes.read(buff);
				}
			} finally {
				// Closing in finally releases the file handle even when a write throws; that
				// IOException is then caught below and the method returns false.
				out.close();
			}
			succeeded = true;
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return succeeded;
	}

	/** bit 方式写入 int类型的设置值 */
	public static final void writeIntSetting(final OutputStream os, final String key,
			final int value)
					throws IOException {
		// Emits one line of the SharedPreferences XML form, e.g. key "TextFontSize" with 18 gives
		// <int name="TextFontSize" value="18" />; the key is inserted as given and the bytes use
		// the platform default charset.
		String s = String.format("<int name=\"%s\" value=\"%d\" />\n", key, value);
		os.write(s.getBytes());
	}

	/** bit 方式写入 String类型的设置值 */
	public static final void writeStringSetting(final OutputStream os, final String key,
			final String value)
					throws IOException {
		// The value goes between the tags with its markup characters escaped.
		String s = String.format("<string name=\"%s\">%s</string>\n", key,
				value == null ? value : android.text.TextUtils.htmlEncode(value));
		// A null value is not encoded, and String.format prints it as the text "null", which is
		// what ends up between the tags.
		os.write(s.getBytes());
	}

	/** bit 方式写入 boolean类型的设置值 */
	public static final void writeBooleanSetting(final OutputStream os, final String key,
			final boolean value)
					throws IOException {
		// The value goes in an attribute as the literal "true" or "false", matching what
		// SharedPreferences reads back as a boolean entry.
		String s = String.format("<boolean name=\"%s\" value=\"%s\" />\n", key,
				value ? "true" : "false");
		os.write(s.getBytes());
	}

	/** 判断是否是旧版本的sdk（1.5） */
	public static final boolean isOldSdk() {
		// Compares the string form of the API level exactly, so only "3" matches; values such as
		// "30" or "13" do not.
		return (Build.VERSION.SDK != null && Build.VERSION.SDK.equals("3")); // CUPCAKE
	}

	/** sdcard的内部目录 */
	public final String getTmpDir() {
		// Returns the instance cacheDir, which initSettings may have moved under appDataDir, and
		// recreates it on every call if it has been removed; the value already ends with a slash.
		final File dir = new File(cacheDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return cacheDir;
	}

	public final String getCoverDir() {
		// Same pattern as getTmpDir for the cover cache; callers get whichever path initSettings
		// settled on.
		final File dir = new File(coverCacheDir);

		if (!dir.exists()) {
			dir.mkdirs();
		}
		return coverCacheDir;
	}

	/** HTML目录的缓存文件 */
	public final String getHhcPath() {
		// cacheDir already ends with "/", so the string carries a doubled separator
		// (".../tmp//._hhc"); java.io.File collapses repeated separators when the path is used.
		final File dir = new File(cacheDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return cacheDir + "/" + "._hhc";
	}

	/** HTML文件的缓存文件 */
	public final String getStreamPath() {
		// No separator is added here, so the result is cacheDir directly followed by "._stream",
		// e.g. ".../tmp/._stream".
		final File dir = new File(cacheDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return cacheDir + "._stream";
	}

	/** HTML索引的缓存文件 */
	public final String getIndexPath() {
		// Like getHhcPath, this adds an extra "/" after cacheDir; the file still resolves inside
		// the cache directory.
		final File dir = new File(cacheDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return cacheDir + "/" + "._index";
	}

	public final String getCacheFilePath() {
		// Ensures the cache directory exists before handing out the "._cache" path, so callers can
		// open the file for writing without creating parents.
		final File dir = new File(cacheDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return cacheDir + "/" + "._cache";
	}

	public static final boolean hasUserCache(final String mdFileName) {
		// Builds the same name as getUserCachePath: the static tmpDir, then "u_", then the hash of
		// mdFileName. It reports only whether that file exists; the instance cacheDir fallback is
		// not consulted.
		final String cachePath = new StringBuilder().append(UserData.tmpDir)
				.append("u_").append(TextUtils2.getHashName(mdFileName)).toString();
		final File cacheFile = new File(cachePath);
		return cacheFile.exists();
	}

	public static final String getUserCachePath(final String mdFileName) {
		// Must produce exactly the path that hasUserCache tests; changing one without the other
		// breaks the existence check.
		final String cachePath = new StringBuilder().append(UserData.tmpDir)
				.append("u_").append(TextUtils2.getHashName(mdFileName)).toString();
		return cachePath;
	}

	public static final String getCachePath(final String mdFileName, final String InfoSecName) {
		// InfoSecName is appended right after the hash with no separator, so hash H and section
		// "toc" give tmpDir + "cache_Htoc"; distinct sections must differ in their suffix to get
		// distinct files.
		return new StringBuilder().append(UserData.tmpDir).append("cache_")
				.append(TextUtils2.getHashName(mdFileName)).append(InfoSecName).toString();
	}

	public static final void debugPrint(final String s) {
		// Prints to standard output only while the static debugPrint flag, which shares this
		// method's name, is true.
		if (debugPrint) {
			System.out.println(s);
		}
	}

	/** sdcard的内部目录 */
	public String cacheDir = tmpDir;
	/**
	 * Instance copies of the static directory constants. Static fields are initialised before any
	 * instance exists, so these start as the external-storage paths, and initSettings replaces a
	 * field with an appDataDir subpath when that directory cannot be created. booksNoMediaFile
	 * starts as the .nomedia path inside the cover directory.
	 */
	public String coverCacheDir = coverDir;
	public String backupDirPath = backupDir;
	public String booksDirPath = booksDir;
	public String fontsDirPath = fontsDir;
	public String booksNoMediaFile = coverNoMediaPath;
	public String logDirPath = logDir;
	public String skinsDirFull = skinsDir;
	public String chapDirPath = chapDir;

	/**
	 * Root for every fallback directory chosen in initSettings and initLogger; it ends with a
	 * slash, so subdirectory names are appended directly.
	 */
	public static final String appDataDir = new String("/data/data/com.vellelor.iReaderFree15/");
	public static final String prefsFilePath = new String(
			"/shared_prefs/com.vellelor.iReaderFree_preferences.xml");

	/**
	 * Computed once at class initialisation. "iReader/..." is appended directly to
	 * NetworkConfig.getSdcardPath(), so each constant here is well formed only when that path ends
	 * with a separator.
	 */
	public static final String tmpDir = new StringBuilder()
			.append(com.torbedor.iReader.online.config.NetworkConfig.getSdcardPath())
			.append("iReader/tmp/").toString();

	public static final String backupDir = new StringBuilder()
			.append(com.torbedor.iReader.online.config.NetworkConfig.getSdcardPath())
			.append("iReader/backup/").toString();

	public static final String booksDir = new StringBuilder()
			.append(com.torbedor.iReader.online.config.NetworkConfig.getSdcardPath())
			.append("iReader/books/").toString();

	public static final String coverDir = new StringBuilder()
			.append(com.torbedor.iReader.online.config.NetworkConfig.getSdcardPath())
			.append("iReader/cover/").toString();

	public static final String fontsDir = new StringBuilder()
			.append(com.torbedor.iReader.online.config.NetworkConfig.getSdcardPath())
			.append("iReader/fonts/").toString();

	public static final String logDir = new StringBuilder()
			.append(com.torbedor.iReader.online.config.NetworkConfig.getSdcardPath())
			.append("iReader/log/").toString();

	/**
	 * This .nomedia marker sits in the iReader root, not in the books directory; initSettings
	 * creates it as an empty file.
	 */
	public static final String booksNoMediaPath = new StringBuilder()
			.append(com.torbedor.iReader.online.config.NetworkConfig.getSdcardPath())
			.append("iReader/.nomedia").toString();

	/**
	 * Derived from coverDir, so it always names the .nomedia file inside the cover directory; it
	 * seeds the instance field booksNoMediaFile.
	 */
	public static final String coverNoMediaPath = new StringBuilder().append(coverDir)
			.append(".nomedia").toString();

	public static final String skinsDir = new StringBuilder()
			.append(com.torbedor.iReader.online.config.NetworkConfig.getSdcardPath())
			.append("iReader/skins/").toString();

	public static final String pageCacheDir = new StringBuilder()
			.append(com.torbedor.iReader.online.config.NetworkConfig.getSdcardPath())
			.append("iReader/pagecache/").toString();

	/**
	 * Holds the same text as skinsDir; the instance field skinsDirFull is seeded from skinsDir.
	 */
	public static final String skinsDirPath = new StringBuilder()
			.append(com.torbedor.iReader.online.config.NetworkConfig.getSdcardPath())
			.append("iReader/skins/").toString();

	/**
	 * A hidden directory under books; getChapPath builds chapter file names inside it.
	 */
	public static final String chapDir = new StringBuilder()
			.append(com.torbedor.iReader.online.config.NetworkConfig.getSdcardPath())
			.append("iReader/books/.chap/").toString();
	int sleepDelay = 50;
	/**
	 * String.hashCode is defined by the language, so this file name is the same on every run and
	 * device; a negative hash gives a name with a leading minus sign.
	 */
	public static final String dbFileName = new StringBuilder().append("iReader_user".hashCode())
			.append(".db").toString();

	public int maxCacheSize = 64;
	public int minCacheSize = 0;

	/**
	 * Filled by loadSettings with one row per default book; the six columns are file path, title,
	 * author, encoding, file type as a decimal string and cover path. It starts empty, so
	 * insertBooksIntoDb inserts nothing before loadSettings has run.
	 */
	private static String[][] bookInfoTable = new String[0][];
	/**
	 * Parallel to bookTitles and the cover list: loadSettings reads entry i of all three for the
	 * same book, so the cover and title arrays must be at least as long as this one or an
	 * ArrayIndexOutOfBoundsException ends loading.
	 */
	private static String[] bookFileNames = new String[0];
	private static String[] coverFileNames = new String[0];
	public static String[] bookTitles = new String[0];

	/** logger */
	Logger logger;
	public static boolean debugPrint = false;
	/** Settings */
	SharedPreferences prefs = null;
	boolean ready = false;
	public boolean showHints = false;
	public boolean settingsChanged = false;

	/**
	 * initSettings fills these objects field by field rather than replacing them, so a reference
	 * taken earlier sees the loaded values afterwards.
	 */
	public ReaderSettings readerSettings = new ReaderSettings();
	public ImageSettings imageSettings = new ImageSettings();
	public HtmlSettings htmlSettings = new HtmlSettings();
	public SystemSettings systemSettings = new SystemSettings();
	public FileMenuSettings fileMenuSettings = new FileMenuSettings();
	public CacheManager cacheManager = new CacheManager();
	public int defaultIconRes = R.drawable.default_icon;

	/** 书籍数据库 */
	public BookDatabase bookDatabase;
	public List bookList;
	public BookData currentBook;

	public static int pendingCount = 0;

	public int defaultSelection = -1;
	public int pageLimit = 20;
	/**
	 * Set by initSettings from the shorter screen side and capped at 100; pageMarginBottom is kept
	 * at 79 percent of it.
	 */
	public int pageMargin;
	public int pageMarginBottom;
	boolean isDenseScreen;
	/**
	 * Defaults of 320 by 480 hold until initSettings reads the real display; isLargeScreen
	 * compares their product against the product of these defaults.
	 */
	public int screenWidth = 320;
	public int screenHeight = 480;
	public boolean flagIconShown = false;

	/**
	 * com.vellelor.iReader.data package constructor
	 * Debug Default Off
	 */
	UserData() {
		// Debug Default Off
		ReaderFlags.debug = false;
		// These static flags are reset only while the singleton is being constructed, so a flag
		// turned on later by other code stays on.
		ParserFlags.debug = false;
		LayoutFlags.debug = false;
		CacheFlags.debug = false;
		BookRenderFlags.debug = false;
		ReaderDebugFlags.debug = false;
		BookView.mIsDebug = false;
	}

	/**
	 * Copies each named book into the static booksDir and each cover into the static coverDir from
	 * classpath entries under "/res/raw/". The result is true when the loops finish without an
	 * IOException; a single file that copyStreamToFile fails on does not change it.
	 */
	private boolean copyRawResources() {
		boolean succeeded = false;
		final String bookDirTemp = booksDir;
		final String coverDirTemp = coverDir;

		final File bookDir = new File(bookDirTemp);
		// Only the books directory is created here; if it neither exists nor can be made, nothing
		// is copied and false is returned. The cover directory is expected to exist already.
		if (bookDir.exists() || bookDir.mkdirs()) {
			try {
				InputStream rawRes = null;
				String fileOut;
				// 拷贝书到 SD 卡
				for (int i = 0; i < bookFileNames.length; i++) {
					fileOut = bookDirTemp + bookFileNames[i];
					// The previous resource stream is closed before the next is opened, so at most
					// one is open at a time and the last is closed after both loops.
					if (rawRes != null) {
						rawRes.close();
					}
					rawRes = getClass().getResourceAsStream("/res/raw/" + bookFileNames[i]);
					copyStreamToFile(rawRes, fileOut);
				}
				// 拷贝封面图片到 SD 卡
				for (int i = 0; i < coverFileNames.length; i++) {
					fileOut = coverDirTemp + coverFileNames[i];
					if (rawRes != null) {
						rawRes.close();
					}
					rawRes = getClass().getResourceAsStream("/res/raw/" + coverFileNames[i]);
					copyStreamToFile(rawRes, fileOut);
				}

				rawRes.close();
				succeeded = true;
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		return succeeded;
	}

	/**
	 * 将默认的书籍信息存入到{@link BookDatabase}中
	 */
	private void insertBooksIntoDb() {
		// Runs only while the "HasInsertIntoDB4" flag is unset; the flag is stored after the loop,
		// so the defaults are inserted once per preference store. clearSettings wipes the flag,
		// and the next loadSettings copies and inserts the defaults again; while prefs is null the
		// flag is never stored and every call inserts again.
		if (!isDbInserted()) {
			int i = 0;
			bookDatabase.open();
			for (i = 0; i < bookInfoTable.length; i++) {
				final BookInfo bookInfo = new BookInfo();
				bookInfo.setFilePath(bookInfoTable[i][0]);
				bookInfo.title = bookInfoTable[i][1];
				bookInfo.author = bookInfoTable[i][2];
				bookInfo.encoding = bookInfoTable[i][3];
				// Column 4 was written with String.valueOf of an int in loadSettings, so parseInt
				// reads back the same file-type number.
				bookInfo.fileType = Integer.parseInt(bookInfoTable[i][4]);
				bookInfo.coverPath = bookInfoTable[i][5];
				bookInfo.initFileInfo();
				bookDatabase.insertBook(bookInfo);
			}
			if (prefs != null) {
				final SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("HasInsertIntoDB4", true);
				editor.commit();
			}
		}
	}

	/**
	 * 从Settings中读取一个int类型的值
	 * @param key 关键字
	 * @param defaultValue 默认值
	 * @return
	 */
	public final int getIntSetting(final String key, final int defaultValue) {
		// Returns defaultValue when initSettings has not yet bound prefs. SharedPreferences.getInt
		// throws ClassCastException when the key holds a non-int entry, which the BatteryType read
		// in initSettings relies on.
		if (prefs != null) {
			return prefs.getInt(key, defaultValue);
		}
		return defaultValue;
	}

	/**
	 * 从Settings中读取一个String类型的值
	 * @param key 关键字
	 * @param defaultValue 默认值
	 * @return
	 */
	public final String getStringSetting(final String key, final String defaultValue) {
		// Same null-prefs fallback as getIntSetting; most numeric settings are stored as strings
		// and read through here, then parsed by the caller.
		if (prefs != null) {
			return prefs.getString(key, defaultValue);
		}

		return defaultValue;
	}
	/**
	 * 载入配置信息。这里配置信息包括：默认书籍信息，默认书籍拷贝，默认书籍加载
	 * @param context 上下文
	 */
	public final void loadSettings(final Context context) {
		try {
			// Obtains String.class through reflection so that Array.newInstance can build the
			// table; the only checked exception it declares is the ClassNotFoundException caught
			// below.
			final Class<String> idClassName = (Class<String>) Class.forName("java.lang.String");
			coverFileNames = context.getResources().getStringArray(R.array.default_book_covers);
			bookFileNames = context.getResources().getStringArray(R.array.default_book_files);
			bookTitles = context.getResources().getStringArray(R.array.default_book_titles);
			final int[] size = { bookFileNames.length, 6 };
			// Creates an n by 6 array of String, every cell null until the loop below fills it; n
			// is the number of default book files.
			bookInfoTable = (String[][]) Array.newInstance(idClassName, size);
			// 设置书籍信息
			for (int i = 0; i < size[0]; i++) {
				// The path is built from the literal "/sdcard/iReader/books/" rather than
				// booksDir, and every default book gets encoding "UTF-16LE" and an empty author.
				bookInfoTable[i][0] = "/sdcard/iReader/books/" +
						bookFileNames[i];
				bookInfoTable[i][1] = bookTitles[i];
				bookInfoTable[i][2] = "";
				bookInfoTable[i][3] = "UTF-16LE";
				// 根据扩展名判断文件类型
				final File bookFile = new File(bookFileNames[i]);
				// The extension is the text after the last dot; a name with no dot keeps its whole
				// name, so "readme" falls through to type 0, while "Book.TXT" becomes "txt" and
				// type 2.
				String ext = bookFile.getName();
				int dotIndex = ext.lastIndexOf('.');
				if (-1 != dotIndex) {
					dotIndex++;
					ext = ext.substring(dotIndex);
				}
				ext = ext.toLowerCase();
				int fileType;
				// Maps lower-cased extensions to file-type numbers: htm or html 3, chm 1, txt or
				// text 2, epub 10, ebk2 12, ebk3 14 or 15, anything else 0.
				if (ext.equals("htm") || ext.equals("html")) {
					fileType = 3;
				} else if (ext.equals("chm")) {
					fileType = 1;
				} else if (ext.equals("txt") || ext.equals("text")) {
					fileType = 2;
				} else if (ext.equals("epub")) {
					fileType = 10;
				} else if (ext.equalsIgnoreCase("ebk2")) {
					fileType = 12;
				} else if (ext.equalsIgnoreCase("ebk3")) {
					final String lowerName = bookFile.getName().toLowerCase();
					// For ebk3 the result is 15 when the lower-cased name contains "oo" and 14
					// otherwise, since both remaining branches give 14; "book.ebk3" gets 15 and
					// "novel.ebk3" gets 14.
					fileType = lowerName.indexOf("oo") >= 0 ? 15 : lowerName.indexOf("ff") >= 0 ? 14 : 14;
				} else {
					fileType = 0;
				}
				bookInfoTable[i][4] = String.valueOf(fileType);
				bookInfoTable[i][5] = "/sdcard/iReader/cover/" +
						coverFileNames[i];
			}

			// Copies the default files and inserts the database rows on first run. The repeated
			// check after the catch covers the case where the try block threw before reaching this
			// point; once the flag is stored, the second check finds it set and does nothing.
			if (!isDbInserted()) {
				copyRawResources();
				insertBooksIntoDb();
			}
		} catch (final ClassNotFoundException e) {
			e.printStackTrace();
		}
		if (!isDbInserted()) {
			copyRawResources();
			insertBooksIntoDb();
		}
	}

	public final void initSettings(final Context context, final boolean forceReload) {
		// A non-null prefs marks initialisation as done, so later calls return at once unless
		// forceReload is true; a forced reload repeats every step, including directory creation
		// and the reading of every setting.
		if (!forceReload && prefs != null) {
			return;
		}
		int rawPosition;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// The logger is set up before the directory checks so that their logMessage calls on
		// failure have a destination.
		initLogger();

		boolean isExist;
		// Each directory follows one pattern: try the external path, switch the instance field to
		// an appDataDir subpath if mkdirs fails, try again, and log SEVERE if that fails too. The
		// field keeps the fallback path even when the second attempt fails. Example: an unwritable
		// card leaves cacheDir as appDataDir + "tmp/".
		File dirFile = new File(cacheDir);
		if (!dirFile.exists()) {
			isExist = dirFile.mkdirs();
			if (!isExist) {
				cacheDir = appDataDir + "tmp/";
				dirFile = null;
				dirFile = new File(cacheDir);
				if (!dirFile.exists()) {
					isExist = dirFile.mkdirs();
					if (!isExist) {
						this.logMessage(Level.SEVERE, "Create cache dir failed:" + cacheDir);
					}
				}
			}
		}

		dirFile = null;
		dirFile = new File(backupDirPath);
		if (!dirFile.exists()) {
			isExist = dirFile.mkdirs();
			if (!isExist) {
				// The fallback directory name here is "buckup/"; code looking for backups must use
				// backupDirPath, not rebuild the name.
				backupDirPath = appDataDir + "buckup/";
				dirFile = null;
				dirFile = new File(backupDirPath);
				if (!dirFile.exists()) {
					isExist = dirFile.mkdirs();
					if (!isExist) {
						this.logMessage(Level.SEVERE, "Create cache dir failed:" + backupDirPath);
					}
				}
			}
		}
		dirFile = null;
		dirFile = new File(coverCacheDir);
		if (!dirFile.exists()) {
			isExist = dirFile.mkdirs();
			if (!isExist) {
				coverCacheDir = appDataDir + "cover/";
				dirFile = null;
				dirFile = new File(coverCacheDir);
				if (!dirFile.exists()) {
					isExist = dirFile.mkdirs();
					if (!isExist) {
						logMessage(Level.SEVERE, "Create cover dir failed:" + coverCacheDir);
					}
				}
			}
		}

		dirFile = null;
		// Creates the .nomedia marker inside the cover directory after the cover step, so its
		// parent normally exists; createNewFile fails with an IOException when the parent is
		// missing, and that failure is only logged.
		dirFile = new File(booksNoMediaFile);
		if (!dirFile.exists()) {
			try {
				dirFile.createNewFile();
			} catch (final IOException e) {
				this.logMessage(Level.SEVERE, "Create nomedia file failed:" + booksNoMediaFile);
			}
		}

		// Second marker, in the iReader root, which exists once any external subdirectory has been
		// created; any exception here is logged and loading continues.
		final File coverFile = new File(booksNoMediaPath);

		if (!coverFile.exists()) {
			try {
				coverFile.createNewFile();
			} catch (final Exception e) {
				this.logMessage(Level.SEVERE, "Create nomedia file failed:" + booksNoMediaFile);
			}
		}

		// Unlike the other steps, this reuses a separate File for the fallback path, but the
		// fallback and logging pattern is the same.
		final File fontDir = new File(fontsDirPath);
		if (!fontDir.exists()) {
			isExist = fontDir.mkdirs();
			if (!isExist) {
				fontsDirPath = appDataDir + "fonts/";
				final File fontFile = new File(fontsDirPath);
				if (!fontFile.exists()) {
					isExist = fontFile.mkdirs();
					if (!isExist) {
						logMessage(Level.SEVERE, "Create cover dir failed:" + fontsDirPath);
					}
				}
			}
		}

		dirFile = null;
		// Moves booksDirPath under appDataDir only when the external books directory cannot be
		// made; copyRawResources and getChapPath still use the static booksDir and chapDir.
		dirFile = new File(booksDirPath);
		if (!dirFile.exists()) {
			isExist = dirFile.mkdirs();
			if (!isExist) {
				booksDirPath = appDataDir + "books/";
				dirFile = null;
				dirFile = new File(booksDirPath);
				if (!dirFile.exists()) {
					isExist = dirFile.mkdirs();
					if (!isExist) {
						logMessage(Level.SEVERE, "Create cover dir failed:" + booksDirPath);
					}
				}
			}
		}

		dirFile = null;
		// The chapter fallback is nested under the fallback books directory, appDataDir +
		// "books/.chap/"; mkdirs creates both levels.
		dirFile = new File(chapDirPath);
		if (!dirFile.exists()) {
			isExist = dirFile.mkdirs();
			if (!isExist) {
				chapDirPath = appDataDir + "books/.chap/";
				dirFile = null;
				dirFile = new File(chapDirPath);
				if (!dirFile.exists()) {
					isExist = dirFile.mkdirs();
					if (!isExist) {
						logMessage(Level.SEVERE, "Create chap dir failed:" + chapDirPath);
					}
				}
			}
		}

		// A density above 1.0 marks a dense screen, which later picks an 18 rather than 13 default
		// for the info bar font size.
		isDenseScreen = context.getResources().getDisplayMetrics().density > 1.0f;

		// 设置屏幕长宽
		final WindowManager windowMgr = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// getWidth and getHeight give the size in the current orientation, so the margins below
		// depend on how the device is held at this moment.
		final Display display = windowMgr.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// The margin is one sixth of the shorter side minus 5, in integer arithmetic: 320 by 480
		// gives 53 - 5 = 48, and the bottom margin 48 * 79 / 100 = 37. At 1080 by 1920 the margin
		// would be 175, so the cap sets 100 and 79.
		pageMargin = screenWidth < screenHeight ? screenWidth / 6 - 5 : screenHeight / 6 - 5;
		pageMarginBottom = pageMargin * 79 / 100;
		if (pageMargin > 100) {
			pageMargin = 100;
			pageMarginBottom = 79;
		}

		// 设置默认书籍信息
		if (bookDatabase == null) {
			// The database is created once, with AppContext.context rather than the context passed
			// in, and is opened again on every initialisation.
			bookDatabase = new BookDatabase(AppContext.context);
		}
		bookDatabase.open();

		final ReaderSettings rs = readerSettings;
		if (isLargeScreen()) {
		}
		// Values stored as strings are parsed with Integer.parseInt; a stored value that is not a
		// decimal integer throws NumberFormatException and aborts the rest of initSettings.
		rs.pageTurningEffect = Integer.parseInt(getStringSetting("TextPageTurningEffect", "5"));
		// 翻页效果时长
		rs.pageTurningTime = Integer.parseInt(getStringSetting("TextPageTurningTime", "1000"));
		rs.pageSeparator = getBooleanSetting("TextPageSeparator", false);

		rs.showLastLineOfPrePage = getBooleanSetting("TextShowLastLineOfPrePage", false);
		rs.useNightTheme = getBooleanSetting("TextUseNightTheme", false);

		rs.autoScrollMode = Integer.parseInt(getStringSetting("TextAutoScrollMode", "0"));
		// Read as an int, unlike its string-stored neighbours; saveSettings writes it with
		// writeIntSetting, and load and save must keep the same type or getInt throws
		// ClassCastException.
		rs.autoScrollInterval = getIntSetting("TextAutoScrollInterval", 40);
		rs.autoScrollPixels = Integer.parseInt(getStringSetting("TextAutoScrollPixels", "1"));
		rs.autoScrollIntervalStep = Integer.parseInt(getStringSetting("TextAutoScrollIntervalStep", "50"));

		rs.autoScrollCover = getBooleanSetting("TextAutoScrollCover", true);
		rs.startWithBackSearch = getBooleanSetting("TextStartWithBackSearch", false);
		rs.searchCaseSensitive = getBooleanSetting("TextSearchWithCasesensitive", false);

		String rawPosition2 = getStringSetting("TextLineIndentType", "1");
		rs.lineIndentType = Integer.parseInt(rawPosition2);
		rawPosition2 = getStringSetting("TextLineIndentCount", "2");
		rs.lineIndentCount = Integer.parseInt(rawPosition2);

		rs.lineIndent = getBooleanSetting("TextIsLineIndent", true);
		rs.showBlankLine = getBooleanSetting("TextIsShowBlankLine", false);
		rs.pageTurningContinue = getBooleanSetting("TextIsPageTurningContinue", true);
		rs.twoPage = getBooleanSetting("TextIsTwoPage", true);
		rs.twoPageLRPadding = getIntSetting("TextTwoPageLRPadding", 20);
		rs.twoPageTBPadding = getIntSetting("TextTwoPageTBPadding", 20);
		rs.twoPageCenterPadding = getIntSetting("TextTwoPageCenterPadding", 40);

		rs.enableVolumeKey = getBooleanSetting("TextVolumeKey", true);
		rs.enableCameraKey = getBooleanSetting("TextEnableCameraKey", true);
		rs.enableSpaceKey = getBooleanSetting("TextEnableSpaceKey", true);
		rs.enablePadUpDown = getBooleanSetting("TextEnablePadUpDown", true);
		rs.enablePadLeftRight = getBooleanSetting("TextEnablePadLeftRight", false);
		rs.enablePadCenter = getBooleanSetting("TextEnablePadCenter", true);
		final TapAreaSettings ts = rs.tapArea;

		// Text reader tap actions, each stored as a numeric string; the defaults differ between
		// the text, image and HTML tap areas.
		ts.topTap = Integer.parseInt(getStringSetting("TextTScreenTap", "1"));
		ts.bottomTap = Integer.parseInt(getStringSetting("TextBScreenTap", "2"));
		ts.leftTap = Integer.parseInt(getStringSetting("TextLScreenTap", "1"));
		ts.rightTap = Integer.parseInt(getStringSetting("TextRScreenTap", "2"));
		ts.centerTap = Integer.parseInt(getStringSetting("TextCScreenTap", "21"));

		ts.leftTopTap = Integer.parseInt(getStringSetting("TextLTScreenTap", "1"));
		ts.leftBottomTap = Integer.parseInt(getStringSetting("TextLBScreenTap", "1"));
		ts.rightTopTap = Integer.parseInt(getStringSetting("TextRTScreenTap", "2"));
		ts.rightBottomTap = Integer.parseInt(getStringSetting("TextRBScreenTap", "2"));

		ts.topLongTap = Integer.parseInt(getStringSetting("TextTScreenLTap", "12"));
		ts.bottomLongTap = Integer.parseInt(getStringSetting("TextBScreenLTap", "10"));
		ts.leftLongTap = Integer.parseInt(getStringSetting("TextLScreenLTap", "9"));
		ts.rightLongTap = Integer.parseInt(getStringSetting("TextRScreenLTap", "20"));
		ts.centerLongTap = Integer.parseInt(getStringSetting("TextCScreenLTap", "21"));

		ts.leftTopLongTap = Integer.parseInt(getStringSetting("TextLTScreenLTap", "0"));
		ts.leftBottomLongTap = Integer.parseInt(getStringSetting("TextLBScreenLTap", "21"));
		ts.rightTopLongTap = Integer.parseInt(getStringSetting("TextRTScreenLTap", "0"));
		ts.rightBottomLongTap = Integer.parseInt(getStringSetting("TextRBScreenLTap", "0"));

		// 滑动手势不从设置读取
		ts.slideLeftUpDown = 0;
		// saveSettings writes these slide fields back out, but this method resets them to 0 on
		// every load.
		ts.slideLeftDownUp = 0;
		ts.slideRightUpDown = 0;
		ts.slideRightDownUp = 0;
		ts.slideCenterUpDown = 0;
		ts.slideCenterDownUp = 0;
		ts.slideTopRightLeft = 0;
		ts.slideTopLeftRight = 0;
		ts.slideBottomRightLeft = 0;
		ts.slideBottomLeftRight = 0;

		ts.doubleClickCenter = Integer.parseInt(getStringSetting("TextDBClickeCenter", "0"));
		ts.xScale = Integer.parseInt(getStringSetting("TextXScale", "3"));
		ts.yScale = Integer.parseInt(getStringSetting("TextYScale", "3"));
		// Scales below 3 are raised to 3, so a stored "1" becomes 3; larger values pass through
		// unchanged.
		if (ts.xScale < 3) {
			ts.xScale = 3;
		}

		if (ts.yScale < 3) {
			ts.yScale = 3;
		}

		// 用户设置的字体
		final FontSettings fs = rs.font;
		// Font family and path default to font 0 from TextUtils2 and the Constants default path
		// when the keys are missing.
		fs.family = getStringSetting("TextFontFamily", TextUtils2.getFontName(0));
		fs.path = getStringSetting("TextFontPath", Constants.defaultFontPath);
		fs.style = getIntSetting("TextFontStyle", 0);
		fs.size = getIntSetting("TextFontSize", Defaults.fontSize);
		// 用户设置的字体阴影
		final FontShadowSettings fss = rs.fontShadow;
		// getColorSetting forces the alpha byte to 0xFF, so a stored shadow color is always read
		// back opaque.
		fss.color = getColorSetting("TextFontShdowColor", 0xFF000000);

		fss.shadowX = getIntSetting("TextFontShadowX", 0);
		fss.shadowY = getIntSetting("TextFontShadowY", 0);
		fss.shadowRadius = getIntSetting("TextFontShadowR", 0);

		// 排版
		final LayoutSettings ls = rs.layout;
		ls.lineSpace = getIntSetting("TextLineSpace", 2);
		ls.topPadding = getIntSetting("TextTopPadding", 5);
		ls.bottomPadding = getIntSetting("TextBottomPadding", 5);
		ls.leftPadding = getIntSetting("TextLeftPadding", 15);
		ls.rightPadding = getIntSetting("TextRightPadding", 15);
		ls.alignment = getIntSetting("TextAlignment", 3);
		ls.cjkJustify = getBooleanSetting("TextIsCJKJustify", true);
		// InfoBar
		final InfoBarSettings infoBarSettings = rs.infoBar;
		// Serves only as the default; a stored InforBarFontSize wins regardless of screen density.
		final int inforBarFontSize = isDenseScreen ? 18 : 13;
		infoBarSettings.show = getBooleanSetting("InforBarShow", true);
		infoBarSettings.fontName = getStringSetting("InforBarFontName", TextUtils2.getFontName(0));
		infoBarSettings.fontPath = getStringSetting("InforBarFontPath", Constants.defaultFontPath);
		infoBarSettings.fontSize = getIntSetting("InforBarFontSize", inforBarFontSize);
		infoBarSettings.shadowColor = getColorSetting("InforBarFontShadowColor", 0xFF000000);
		infoBarSettings.shadowX = getIntSetting("InforBarFontShadowX", 0);
		infoBarSettings.shadowY = getIntSetting("InforBarFontShadowY", 0);
		infoBarSettings.shadowRadius = getIntSetting("InforBarFontShadowR", 0);
		infoBarSettings.position = getIntSetting("InforBarPosition", 1);
		try {
			// 值可能以字符串形式保存
			infoBarSettings.batteryType = getIntSetting("BatteryType", 1);
		} catch (final Exception ex) {
			// getInt throws ClassCastException for a string entry; reading the same key as a
			// string and parsing it gives, for example, "2" -> 2. A non-numeric string throws
			// NumberFormatException out of initSettings.
			final String rawData = getStringSetting("BatteryType", "1");
			final int rawPosition1 = Integer.parseInt(rawData);
			infoBarSettings.batteryType = rawPosition1;
		}

		infoBarSettings.fontBold = getBooleanSetting("InforBarIsFontBold", false);
		infoBarSettings.onlyShowInFullScreen = getBooleanSetting("InforBarOnlyShowInFS", false);
		// DayNightSettings背景颜色
		if (rs.useNightTheme) {
			// Only the active theme's colors are loaded into rs.dayNight; saveSettings loads both
			// themes separately into a fresh object.
			rs.dayNight.loadNight(this, false);
		} else {
			rs.dayNight.loadDay(this, false);
		}

		// Image Reader
		final ImageSettings is = imageSettings;

		try {

			// Accepts the listed names in any letter case; "none" also gives white, and anything
			// else must be a decimal int such as "-1", which gives 0xFFFFFFFF. An int-typed entry
			// makes getString throw ClassCastException, and the catch reads it through
			// getColorSetting instead.
			String color = getStringSetting("ImageBGColor", "white").toLowerCase();
			if (color.equals("white")) {
				is.bgColor = 0xFFFFFFFF;
			} else if (color.equals("red")) {
				is.bgColor = 0xFFFF0000;
			} else if (color.equals("black")) {
				is.bgColor = 0xFF000000;
			} else if (color.equals("blue")) {
				is.bgColor = 0xFF0000FF;
			} else if (color.equals("green")) {
				is.bgColor = 0xFF00FF00;
			} else if (color.equals("yellow")) {
				is.bgColor = 0xFFFFFF00;
			} else if (color.equals("cyan")) {
				is.bgColor = 0xFF00FFFF;
			} else if (color.equals("darkgray")) {
				is.bgColor = 0xFF444444;
			} else if (color.equals("gray")) {
				is.bgColor = 0xFF888888;
			} else if (color.equals("lightgray")) {
				is.bgColor = 0xFFCCCCCC;
			} else if (color.equals("magenta")) {
				is.bgColor = 0xFFFF00FF;
			} else if (color.equals("none")) {
				is.bgColor = 0xFFFFFFFF;
			} else {
				is.bgColor = Integer.parseInt(color);
			}
		} catch (final ClassCastException e) {
			// An int-typed entry is read as a color with its alpha forced to opaque; a non-numeric
			// unknown name is not caught here and throws NumberFormatException.
			is.bgColor = getColorSetting("ImageBGColor", 0xFFFFFFFF);
		}
		// rawPosition is only a staging variable; the parsed value is copied into the image
		// settings on the next line.
		rawPosition = Integer.parseInt(getStringSetting("ImageHintWinPos", "7"));
		is.hintWinPos = rawPosition;

		is.hintWinEnable = getBooleanSetting("ImageHintWinEnable", true);
		is.position = getIntSetting("ImagePosition", 1);
		is.enableVolumeKey = getBooleanSetting("ImageEnableVolumeKey", true);
		is.enableCameraKey = getBooleanSetting("ImageEnableCameraKey", true);
		is.enableSpaceKey = getBooleanSetting("ImageEnableSpaceKey", true);
		is.enableTrackBallKey = getBooleanSetting("ImageEnableTrackBallKey", true);

		// Image tap actions use their own keys and defaults; for example, the top long tap
		// defaults to "0" here but to "12" in the text reader.
		final TapAreaSettings ts2 = is.tapArea;

		ts2.topTap = Integer.parseInt(getStringSetting("ImageTScreenTap", "1"));
		ts2.bottomTap = Integer.parseInt(getStringSetting("ImageBScreenTap", "2"));
		ts2.leftTap = Integer.parseInt(getStringSetting("ImageLScreenTap", "1"));
		ts2.rightTap = Integer.parseInt(getStringSetting("ImageRScreenTap", "2"));
		ts2.centerTap = Integer.parseInt(getStringSetting("ImageCScreenTap", "21"));

		ts2.leftTopTap = Integer.parseInt(getStringSetting("ImageLTScreenTap", "1"));
		ts2.leftBottomTap = Integer.parseInt(getStringSetting("ImageLBScreenTap", "1"));
		ts2.rightTopTap = Integer.parseInt(getStringSetting("ImageRTScreenTap", "2"));
		ts2.rightBottomTap = Integer.parseInt(getStringSetting("ImageRBScreenTap", "2"));

		ts2.topLongTap = Integer.parseInt(getStringSetting("ImageTScreenLTap", "0"));
		ts2.bottomLongTap = Integer.parseInt(getStringSetting("ImageBScreenLTap", "10"));
		ts2.leftLongTap = Integer.parseInt(getStringSetting("ImageLScreenLTap", "9"));
		ts2.rightLongTap = Integer.parseInt(getStringSetting("ImageRScreenLTap", "20"));
		ts2.centerLongTap = Integer.parseInt(getStringSetting("ImageCScreenLTap", "21"));

		ts2.leftTopLongTap = Integer.parseInt(getStringSetting("ImageLTScreenLTap", "0"));
		ts2.leftBottomLongTap = Integer.parseInt(getStringSetting("ImageLBScreenLTap", "21"));
		ts2.rightTopLongTap = Integer.parseInt(getStringSetting("ImageRTScreenLTap", "0"));
		ts2.rightBottomLongTap = Integer.parseInt(getStringSetting("ImageRBScreenLTap", "0"));

		ts2.doubleClickCenter = Integer.parseInt(getStringSetting("ImageDBClickeCenter", "0"));
		ts2.xScale = Integer.parseInt(getStringSetting("ImageXScale", "4"));
		ts2.yScale = Integer.parseInt(getStringSetting("ImageYScale", "7"));
		// Unlike the text and HTML readers, values below 3 are replaced by this reader's defaults,
		// 4 and 7, rather than by 3: a stored "2" for the x scale becomes 4.
		if (ts2.xScale < 3) {
			ts2.xScale = 4;
		}

		if (ts2.yScale < 3) {
			ts2.yScale = 7;
		}

		int rawPosition2x;

		// Html Reader
		final HtmlSettings hs = htmlSettings;

		// HTML numeric settings are also stored as strings and parsed, so saveSettings writes them
		// with writeStringSetting to keep the types matching.
		rawPosition2x = Integer.parseInt(getStringSetting("HtmlFontSize", "16"));
		hs.fontSize = rawPosition2x;

		rawPosition2x = Integer.parseInt(getStringSetting("HtmlHintWinPos", "7"));
		hs.hintWinPos = rawPosition2x;

		hs.zoomEnable = getBooleanSetting("HtmlZoomEnable", true);
		hs.pageLayoutEnable = getBooleanSetting("HtmlPageLayoutEnable", false);

		rawPosition2x = Integer.parseInt(getStringSetting("HtmlAutoScrollSize", "10"));
		hs.autoScrollSize = rawPosition2x;

		rawPosition2x = Integer.parseInt(getStringSetting("HtmlAutoScrollInterval", "10"));
		hs.autoScrollInterval = rawPosition2x;

		hs.hintWinEnable = getBooleanSetting("HtmlHintWinEnable", true);
		hs.enableVolumeKeys = getBooleanSetting("HtmlEnableVolumeKeys", true);
		hs.enableCameraKey = getBooleanSetting("HtmlEnableCameraKey", true);
		hs.enableSpaceKey = getBooleanSetting("HtmlEnableSpaceKey", true);
		hs.enableTrackBallKey = getBooleanSetting("HtmlEnableTrackBallKey", true);
		hs.enableBackKey = getBooleanSetting("HtmlEnableBackKey", false);

		final TapAreaSettings hts = hs.tapArea;

		hts.topTap = Integer.parseInt(getStringSetting("HtmlTScreenTap", "1"));
		hts.bottomTap = Integer.parseInt(getStringSetting("HtmlBScreenTap", "2"));
		hts.leftTap = Integer.parseInt(getStringSetting("HtmlLScreenTap", "0"));
		hts.rightTap = Integer.parseInt(getStringSetting("HtmlRScreenTap", "0"));
		hts.centerTap = Integer.parseInt(getStringSetting("HtmlCScreenTap", "23"));

		hts.leftTopTap = Integer.parseInt(getStringSetting("HtmlLTScreenTap", "0"));
		hts.leftBottomTap = Integer.parseInt(getStringSetting("HtmlLBScreenTap", "0"));
		hts.rightTopTap = Integer.parseInt(getStringSetting("HtmlRTScreenTap", "0"));
		hts.rightBottomTap = Integer.parseInt(getStringSetting("HtmlRBScreenTap", "0"));

		hts.topLongTap = Integer.parseInt(getStringSetting("HtmlTScreenLTap", "0"));
		hts.bottomLongTap = Integer.parseInt(getStringSetting("HtmlBScreenLTap", "10"));
		hts.leftLongTap = Integer.parseInt(getStringSetting("HtmlLScreenLTap", "9"));
		hts.rightLongTap = Integer.parseInt(getStringSetting("HtmlRScreenLTap", "20"));
		hts.centerLongTap = Integer.parseInt(getStringSetting("HtmlCScreenLTap", "21"));

		hts.leftTopLongTap = Integer.parseInt(getStringSetting("HtmlLTScreenLTap", "0"));
		hts.leftBottomLongTap = Integer.parseInt(getStringSetting("HtmlLBScreenLTap", "21"));
		hts.rightTopLongTap = Integer.parseInt(getStringSetting("HtmlRTScreenLTap", "0"));
		hts.rightBottomLongTap = Integer.parseInt(getStringSetting("HtmlRBScreenLTap", "0"));

		// The HTML double-click default is "16", whereas the text and image readers default to
		// "0".
		hts.doubleClickCenter = Integer.parseInt(getStringSetting("HtmlDBClickeCenter", "16"));
		hts.xScale = Integer.parseInt(getStringSetting("HtmlXScale", "3"));
		hts.yScale = Integer.parseInt(getStringSetting("HtmlYScale", "3"));
		if (hts.xScale < 3) {
			hts.xScale = 3;
		}

		if (hts.yScale < 3) {
			hts.yScale = 3;
		}

		// Receives this instance after prefs and the other groups are set, so its reads go through
		// the same getters and defaults.
		systemSettings.load(this, context);

		final FileMenuSettings ms = fileMenuSettings;
		ms.newFolderEnable = getBooleanSetting("FileMenuNewFolderEnable", true);
		ms.openEnable = getBooleanSetting("FileMenuOpenEnable", true);
		ms.deleteEnable = getBooleanSetting("FileMenuDeleteEnable", true);
		ms.deleteAllEnable = getBooleanSetting("FileMenuDeleteAllEnable", true);
		ms.copyEnable = getBooleanSetting("FileMenuCopyEnable", true);
		ms.cutEnable = getBooleanSetting("FileMenuCutEnable", true);
		ms.pasteEnable = getBooleanSetting("FileMenuPasteEnable", true);
		ms.pasteInFolderEnable = getBooleanSetting("FileMenuPasteInFolderEnable", true);
		ms.renameEnable = getBooleanSetting("FileMenuRenameEnable", true);
		ms.propertyEnable = getBooleanSetting("FileMenuPropertyEnable", true);

		cacheManager.init();

		rawPosition = systemSettings.menuStyle;

		// 菜单图标资源
		iconSearch = R.drawable.menu_icon_search;
		iconPause = R.drawable.menu_icon_pause;
		iconStop = R.drawable.menu_icon_stop;
		iconEdit = R.drawable.menu_icon_edit;
		iconFilter = R.drawable.menu_icon_filter;

		iconBrush = R.drawable.menu_icon_brush;
		iconCamera = R.drawable.menu_icon_camera;
		iconVolume = R.drawable.menu_icon_volume;
		iconPlay = R.drawable.menu_icon_play;
		iconLink = R.drawable.menu_icon_link;

		iconTag = R.drawable.menu_icon_tag;
		iconStar = R.drawable.menu_icon_star;
		iconUnlock = R.drawable.menu_icon_unlock;
		iconBattery = R.drawable.menu_icon_battery;
		iconClock = R.drawable.menu_icon_clock;

		iconCalendar = R.drawable.menu_icon_calendar;
		iconList = R.drawable.menu_icon_list;
		iconMail = R.drawable.menu_icon_mail;
		iconPen = R.drawable.menu_icon_pen;
		iconTitle = R.drawable.menu_icon_title;

		iconSettings = R.drawable.menu_icon_settings;
		iconFont = R.drawable.menu_icon_font;
		iconBrightness = R.drawable.menu_icon_brightness;
		iconTheme = R.drawable.menu_icon_theme;
		iconZoomIn = R.drawable.menu_icon_zoom_in;

		iconZoomOut = R.drawable.menu_icon_zoom_out;
		iconFolder = R.drawable.menu_icon_folder;
		iconFile = R.drawable.menu_icon_file;
		iconCopy = R.drawable.menu_icon_copy;
		iconCut = R.drawable.menu_icon_cut;

		iconPaste = R.drawable.menu_icon_paste;
		iconDelete = R.drawable.menu_icon_delete;
		iconRename = R.drawable.menu_icon_rename;
		iconProperty = R.drawable.menu_icon_property;
		iconRefresh = R.drawable.menu_icon_refresh;

		iconHome = R.drawable.menu_icon_home;
		iconBack = R.drawable.menu_icon_back;
		iconForward = R.drawable.menu_icon_forward;
		iconSave = R.drawable.menu_icon_save;
		iconClose = R.drawable.menu_icon_close;

		// iconOpen is given the same drawable as iconTheme; every icon field stays 0 until
		// initSettings reaches this point.
		iconOpen = R.drawable.menu_icon_theme;
		iconShare = R.drawable.menu_icon_share;
		iconGrid = R.drawable.menu_icon_grid;
		iconSort = R.drawable.menu_icon_sort;
		iconLock = R.drawable.menu_icon_lock;

		iconInfo = R.drawable.menu_icon_info;
		iconPhone = R.drawable.menu_icon_phone;
		iconMusic = R.drawable.menu_icon_music;
		iconPrevPage = R.drawable.menu_icon_prev_page;
		iconHelp = R.drawable.menu_icon_help;

		iconWifi = R.drawable.menu_icon_wifi;
		iconNextPage = R.drawable.menu_icon_next_page;
		iconBookmark = R.drawable.menu_icon_bookmark;
		iconMenu = R.drawable.menu_icon_menu;
	}

	/**
	 * Commits synchronously and drops the write while prefs is null; a null value throws
	 * NullPointerException from booleanValue.
	 */
	public final void setBooleanSetting(final String key, final Boolean value) {
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(key, value.booleanValue());
			editor.commit();
		}
	}

	/**
	 * Logger.getLogger returns one shared logger per name, so the handler check makes this
	 * idempotent across calls. With a count of 10 and no %g in the pattern, FileHandler appends
	 * the generation number, rotating "log.0" to "log.9" at about 1 MB each, in append mode.
	 */
	private void initLogger() {
		logger = Logger.getLogger("iReader");
		if (logger.getHandlers().length > 0) {
			return;
		}
		final File logDir = new File(logDirPath);

		if (!logDir.exists()) {
			final boolean isExist = logDir.mkdirs();
			if (!isExist) {
				// When the external log directory cannot be made, logging moves under appDataDir +
				// "tmp/log/"; the result of that mkdirs call is ignored, and a later FileHandler
				// failure is handled below.
				logDirPath = appDataDir + "tmp/log/";
				new File(logDirPath).mkdirs();
			}
		}

		try {
			// Create new FileHandler
			final FileHandler fh = new FileHandler(logDirPath + "log", 1024000, 10, true);
			logger.addHandler(fh);

			// Don't use console handlers. don't print this logger message on
			// console
			logger.setUseParentHandlers(false);

			final SimpleFormatter formatter = new SimpleFormatter();
			fh.setFormatter(formatter);
		} catch (final java.io.IOException e) {
			// Reached before setUseParentHandlers(false) has run, so this record still goes to the
			// parent handlers and the logger keeps no file handler.
			logger.log(Level.SEVERE, "IOException for logger", e);
		}

	}

	/**
	 * Silently drops the message when the logger has not been created yet.
	 */
	public final void logMessage(final Level level, final String s) {
		if (this.logger != null) {
			this.logger.log(level, s);
		}
	}

	/**
	 * Serialises the settings into an XML map laid out like a SharedPreferences file. Each key is
	 * written with the type initSettings reads it as: string for values parsed with
	 * Integer.parseInt, int for getIntSetting and getColorSetting keys, boolean otherwise. The
	 * result is true only when every write and the close succeed.
	 */
	public final boolean saveSettings(final String configFileName) {
		boolean succeeded = false;
		BufferedOutputStream bfos = null;
		try {
			bfos = new BufferedOutputStream(
					new FileOutputStream(configFileName));

			// The header opens the map element that szIniTail closes; systemSettings.save writes
			// its own entries between them, before all others.
			final String szIniHeader = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n";
			bfos.write(szIniHeader.getBytes());

			systemSettings.save(bfos);

			//File Browser
			FileMenuSettings ms = fileMenuSettings;
			writeBooleanSetting(bfos, "FileMenuNewFolderEnable", ms.newFolderEnable);
			writeBooleanSetting(bfos, "FileMenuOpenEnable", ms.openEnable);
			writeBooleanSetting(bfos, "FileMenuDeleteEnable", ms.deleteEnable);
			writeBooleanSetting(bfos, "FileMenuDeleteAllEnable", ms.deleteAllEnable);
			writeBooleanSetting(bfos, "FileMenuCopyEnable", ms.copyEnable);
			writeBooleanSetting(bfos, "FileMenuCutEnable", ms.cutEnable);
			writeBooleanSetting(bfos, "FileMenuPasteEnable", ms.pasteEnable);
			writeBooleanSetting(bfos, "FileMenuPasteInFolderEnable", ms.pasteInFolderEnable);
			writeBooleanSetting(bfos, "FileMenuRenameEnable", ms.renameEnable);
			writeBooleanSetting(bfos, "FileMenuPropertyEnable", ms.propertyEnable);

			//TextReader
			final ReaderSettings rs = readerSettings;
			// Numbers written through writeStringSetting become decimal strings so that
			// initSettings can read them with getStringSetting and parseInt.
			writeStringSetting(bfos, "TextPageTurningEffect", String.format("%d", rs.pageTurningEffect));
			writeStringSetting(bfos, "TextPageTurningTime", String.format("%d", rs.pageTurningTime));
			writeBooleanSetting(bfos, "TextPageSeparator", rs.pageSeparator);
			writeBooleanSetting(bfos, "TextVolumeKey", rs.enableVolumeKey);
			writeBooleanSetting(bfos, "TextEnableCameraKey", rs.enableCameraKey);
			writeBooleanSetting(bfos, "TextEnableSpaceKey", rs.enableSpaceKey);
			writeBooleanSetting(bfos, "TextShowLastLineOfPrePage", rs.showLastLineOfPrePage);
			writeBooleanSetting(bfos, "TextEnablePadUpDown", rs.enablePadUpDown);
			writeBooleanSetting(bfos, "TextEnablePadLeftRight", rs.enablePadLeftRight);
			writeBooleanSetting(bfos, "TextEnablePadCenter", rs.enablePadCenter);
			writeBooleanSetting(bfos, "TextUseNightTheme", rs.useNightTheme);
			writeStringSetting(bfos, "TextAutoScrollMode", String.format("%d", rs.autoScrollMode));
			writeBooleanSetting(bfos, "TextAutoScrollCover", rs.autoScrollCover);
			writeIntSetting(bfos, "TextAutoScrollInterval", rs.autoScrollInterval);
			writeStringSetting(bfos, "TextAutoScrollPixels", String.format("%d", rs.autoScrollPixels));
			writeStringSetting(bfos, "TextAutoScrollIntervalStep", String.format("%d", rs.autoScrollIntervalStep));
			writeBooleanSetting(bfos, "TextStartWithBackSearch", rs.startWithBackSearch);
			writeBooleanSetting(bfos, "TextSearchWithCasesensitive", rs.searchCaseSensitive);
			writeStringSetting(bfos, "TextLineIndentType", String.format("%d", rs.lineIndentType));
			writeStringSetting(bfos, "TextLineIndentCount", String.format("%d", rs.lineIndentCount));
			writeBooleanSetting(bfos, "TextIsLineIndent", rs.lineIndent);
			writeBooleanSetting(bfos, "TextIsShowBlankLine", rs.showBlankLine);
			writeBooleanSetting(bfos, "TextIsPageTurningContinue", rs.pageTurningContinue);
			writeBooleanSetting(bfos, "TextIsTwoPage", rs.twoPage);

			writeIntSetting(bfos, "TextTwoPageLRPadding", rs.twoPageLRPadding);
			writeIntSetting(bfos, "TextTwoPageTBPadding", rs.twoPageTBPadding);
			writeIntSetting(bfos, "TextTwoPageCenterPadding", rs.twoPageCenterPadding);

			final FontSettings fs = rs.font;
			writeStringSetting(bfos, "TextFontFamily", fs.family);
			writeStringSetting(bfos, "TextFontPath", fs.path);
			writeIntSetting(bfos, "TextFontStyle", fs.style);
			writeIntSetting(bfos, "TextFontSize", fs.size);
			final LayoutSettings ls = rs.layout;
			writeIntSetting(bfos, "TextLineSpace", ls.lineSpace);
			writeIntSetting(bfos, "TextTopPadding", ls.topPadding);
			writeIntSetting(bfos, "TextBottomPadding", ls.bottomPadding);
			writeIntSetting(bfos, "TextLeftPadding", ls.leftPadding);
			writeIntSetting(bfos, "TextRightPadding", ls.rightPadding);
			writeIntSetting(bfos, "TextAlignment", ls.alignment);
			writeBooleanSetting(bfos, "TextIsCJKJustify", ls.cjkJustify);
			final FontShadowSettings fss = rs.fontShadow;
			// The full ARGB int is written; on load getColorSetting keeps only the low 24 bits and
			// sets alpha to 0xFF.
			writeIntSetting(bfos, "TextFontShdowColor", fss.color);
			writeIntSetting(bfos, "TextFontShadowX", fss.shadowX);
			writeIntSetting(bfos, "TextFontShadowY", fss.shadowY);
			writeIntSetting(bfos, "TextFontShadowR", fss.shadowRadius);

			final InfoBarSettings infoBarSettings = rs.infoBar;
			writeBooleanSetting(bfos, "InforBarShow", infoBarSettings.show);
			writeStringSetting(bfos, "InforBarFontName", infoBarSettings.fontName);
			writeStringSetting(bfos, "InforBarFontPath", infoBarSettings.fontPath);
			writeIntSetting(bfos, "InforBarFontSize", infoBarSettings.fontSize);
			writeIntSetting(bfos, "InforBarFontShadowColor", infoBarSettings.shadowColor);
			writeIntSetting(bfos, "InforBarFontShadowX", infoBarSettings.shadowX);
			writeIntSetting(bfos, "InforBarFontShadowY", infoBarSettings.shadowY);
			writeIntSetting(bfos, "InforBarFontShadowR", infoBarSettings.shadowRadius);
			writeIntSetting(bfos, "InforBarPosition", infoBarSettings.position);
			// Written as an int, which is the form getIntSetting reads directly without falling
			// back to the string parse.
			writeIntSetting(bfos, "BatteryType", infoBarSettings.batteryType);
			writeBooleanSetting(bfos, "InforBarIsFontBold", infoBarSettings.fontBold);
			writeBooleanSetting(bfos, "InforBarOnlyShowInFS", infoBarSettings.onlyShowInFullScreen);

			final TapAreaSettings ts = rs.tapArea;

			writeStringSetting(bfos, "TextTScreenTap", "" + ts.topTap);
			writeStringSetting(bfos, "TextBScreenTap", "" + ts.bottomTap);
			writeStringSetting(bfos, "TextLScreenTap", "" + ts.leftTap);
			writeStringSetting(bfos, "TextRScreenTap", "" + ts.rightTap);
			writeStringSetting(bfos, "TextCScreenTap", "" + ts.centerTap);

			writeStringSetting(bfos, "TextLTScreenTap", "" + ts.leftTopTap);
			writeStringSetting(bfos, "TextLBScreenTap", "" + ts.leftBottomTap);
			writeStringSetting(bfos, "TextRTScreenTap", "" + ts.rightTopTap);
			writeStringSetting(bfos, "TextRBScreenTap", "" + ts.rightBottomTap);

			writeStringSetting(bfos, "TextTScreenLTap", "" + ts.topLongTap);
			writeStringSetting(bfos, "TextBScreenLTap", "" + ts.bottomLongTap);
			writeStringSetting(bfos, "TextLScreenLTap", "" + ts.leftLongTap);
			writeStringSetting(bfos, "TextRScreenLTap", "" + ts.rightLongTap);
			writeStringSetting(bfos, "TextCScreenLTap", "" + ts.centerLongTap);

			writeStringSetting(bfos, "TextLTScreenLTap", "" + ts.leftTopLongTap);
			writeStringSetting(bfos, "TextLBScreenLTap", "" + ts.leftBottomLongTap);
			writeStringSetting(bfos, "TextRTScreenLTap", "" + ts.rightTopLongTap);
			writeStringSetting(bfos, "TextRBScreenLTap", "" + ts.rightBottomLongTap);

			writeStringSetting(bfos, "TextSlideLVScreenEUD", "" + ts.slideLeftUpDown);
			writeStringSetting(bfos, "TextSlideLVScreenEDU", "" + ts.slideLeftDownUp);
			writeStringSetting(bfos, "TextSlideRVScreenEUD", "" + ts.slideRightUpDown);
			writeStringSetting(bfos, "TextSlideRVScreenEDU", "" + ts.slideRightDownUp);
			writeStringSetting(bfos, "TextSlideCVScreenUD", "" + ts.slideCenterUpDown);

			writeStringSetting(bfos, "TextSlideCVScreenDU", "" + ts.slideCenterDownUp);
			writeStringSetting(bfos, "TextSlideTHScreenRL", "" + ts.slideTopRightLeft);
			writeStringSetting(bfos, "TextSlideTHScreenLR", "" + ts.slideTopLeftRight);
			writeStringSetting(bfos, "TextSlideBHScreenRL", "" + ts.slideBottomRightLeft);
			writeStringSetting(bfos, "TextSlideBHScreenLR", "" + ts.slideBottomLeftRight);

			writeStringSetting(bfos, "TextDBClickeCenter", "" + ts.doubleClickCenter);
			writeStringSetting(bfos, "TextXScale", "" + ts.xScale);
			writeStringSetting(bfos, "TextYScale", "" + ts.yScale);

			// Day
			DayNightSettings dns = new DayNightSettings();
			// The day and night values come from the stored preferences through a fresh object,
			// not from readerSettings.dayNight, so unsaved in-memory theme changes are not
			// included.
			dns.loadDay(getInstance(), false);
			writeIntSetting(bfos, "TextDayFontColor", dns.fontColor);
			writeIntSetting(bfos, "TextDayBGColor", dns.bgColor);
			writeIntSetting(bfos, "TextDaySearchTextFontColor", dns.searchText.fontColor);
			writeIntSetting(bfos, "TextDaySearchTextBgColor", dns.searchText.bgColor);
			writeIntSetting(bfos, "InforBarDayFgColor", dns.infoBarFgColor);
			writeIntSetting(bfos, "InforBarDayBgColor", dns.infoBarBgColor);
			writeIntSetting(bfos, "TextDayScrBrightness", dns.scrBrightness);
			writeBooleanSetting(bfos, "TextDayEnableBgImg", dns.enableBgImg);
			writeStringSetting(bfos, "TextDayBgImgPath", dns.bgImgPath);

			// Night
			dns.loadNight(getInstance(), false);
			// The same object is reloaded with night values before writing; the reading style is
			// written only in this night section.
			writeIntSetting(bfos, "TextReadingStyle", dns.readingStyle);
			writeIntSetting(bfos, "TextNightFontColor", dns.fontColor);
			writeIntSetting(bfos, "TextNightBGColor", dns.bgColor);
			writeIntSetting(bfos, "TextNightSearchTextFontColor", dns.searchText.fontColor);
			writeIntSetting(bfos, "TextNightSearchTextBgColor", dns.searchText.bgColor);
			writeIntSetting(bfos, "InforBarNightFgColor", dns.infoBarFgColor);
			writeIntSetting(bfos, "InforBarNightBgColor", dns.infoBarBgColor);
			writeIntSetting(bfos, "TextNightScrBrightness", dns.scrBrightness);
			writeBooleanSetting(bfos, "TextNightEnableBgImg", dns.enableBgImg);
			writeStringSetting(bfos, "TextNightBgImgPath", dns.bgImgPath);

			//Image
			final ImageSettings is = imageSettings;

			// Inverse of the color parsing in initSettings: the 11 known colors become names,
			// white is written as "white" and never as "none", and any other color is written as
			// its signed decimal, e.g. 0xFFFFFFFF would be "-1" if it were not named.
			String sz = "";
			if (is.bgColor == 0xFFFFFFFF) {
				sz = "white";
			} else if (is.bgColor == 0xFFFF0000) {
				sz = "red";
			} else if (is.bgColor == 0xFF000000) {
				sz = "black";
			} else if (is.bgColor == 0xFF0000FF) {
				sz = "blue";
			} else if (is.bgColor == 0xFF00FF00) {
				sz = "green";
			} else if (is.bgColor == 0xFFFFFF00) {
				sz = "yellow";
			} else if (is.bgColor == 0xFF00FFFF) {
				sz = "cyan";
			} else if (is.bgColor == 0xFF444444) {
				sz = "darkgray";
			} else if (is.bgColor == 0xFF888888) {
				sz = "gray";
			} else if (is.bgColor == 0xFFCCCCCC) {
				sz = "lightgray";
			} else if (is.bgColor == 0xFFFF00FF) {
				sz = "magenta";
			} else {
				sz = String.valueOf(is.bgColor);
			}
			writeStringSetting(bfos, "ImageBGColor", sz);
			writeBooleanSetting(bfos, "ImageHintWinEnable", is.hintWinEnable);
			writeStringSetting(bfos, "ImageHintWinPos", String.format("%d", is.hintWinPos));
			writeIntSetting(bfos, "ImagePosition", is.position);

			writeBooleanSetting(bfos, "ImageEnableVolumeKey", is.enableVolumeKey);
			writeBooleanSetting(bfos, "ImageEnableCameraKey", is.enableCameraKey);
			writeBooleanSetting(bfos, "ImageEnableSpaceKey", is.enableSpaceKey);
			writeBooleanSetting(bfos, "ImageEnableTrackBallKey", is.enableTrackBallKey);

			final TapAreaSettings imageTapSst = is.tapArea;

			writeStringSetting(bfos, "ImageTScreenTap", "" + imageTapSst.topTap);
			writeStringSetting(bfos, "ImageBScreenTap", "" + imageTapSst.bottomTap);
			writeStringSetting(bfos, "ImageLScreenTap", "" + imageTapSst.leftTap);
			writeStringSetting(bfos, "ImageRScreenTap", "" + imageTapSst.rightTap);
			writeStringSetting(bfos, "ImageCScreenTap", "" + imageTapSst.centerTap);

			writeStringSetting(bfos, "ImageLTScreenTap", "" + imageTapSst.leftTopTap);
			writeStringSetting(bfos, "ImageLBScreenTap", "" + imageTapSst.leftBottomTap);
			writeStringSetting(bfos, "ImageRTScreenTap", "" + imageTapSst.rightTopTap);
			writeStringSetting(bfos, "ImageRBScreenTap", "" + imageTapSst.rightBottomTap);

			writeStringSetting(bfos, "ImageTScreenLTap", "" + imageTapSst.topLongTap);
			writeStringSetting(bfos, "ImageBScreenLTap", "" + imageTapSst.bottomLongTap);
			writeStringSetting(bfos, "ImageLScreenLTap", "" + imageTapSst.leftLongTap);
			writeStringSetting(bfos, "ImageRScreenLTap", "" + imageTapSst.rightLongTap);
			writeStringSetting(bfos, "ImageCScreenLTap", "" + imageTapSst.centerLongTap);

			writeStringSetting(bfos, "ImageLTScreenLTap", "" + imageTapSst.leftTopLongTap);
			writeStringSetting(bfos, "ImageLBScreenLTap", "" + imageTapSst.leftBottomLongTap);
			writeStringSetting(bfos, "ImageRTScreenLTap", "" + imageTapSst.rightTopLongTap);
			writeStringSetting(bfos, "ImageRBScreenLTap", "" + imageTapSst.rightBottomLongTap);

			writeStringSetting(bfos, "ImageDBClickeCenter", "" + imageTapSst.doubleClickCenter);
			writeStringSetting(bfos, "ImageXScale", "" + imageTapSst.xScale);
			writeStringSetting(bfos, "ImageYScale", "" + imageTapSst.yScale);
			//Html
			final HtmlSettings hs = htmlSettings;

			writeBooleanSetting(bfos, "HtmlZoomEnable", hs.zoomEnable);
			writeStringSetting(bfos, "HtmlFontSize", String.format("%d", hs.fontSize));

			writeBooleanSetting(bfos, "HtmlHintWinEnable", hs.hintWinEnable);
			writeStringSetting(bfos, "HtmlHintWinPos", String.format("%d", hs.hintWinPos));

			writeBooleanSetting(bfos, "HtmlPageLayoutEnable", hs.pageLayoutEnable);
			writeStringSetting(bfos, "HtmlAutoScrollSize", String.format("%d", hs.autoScrollSize));
			writeStringSetting(bfos, "HtmlAutoScrollInterval", String.format("%d", hs.autoScrollInterval));

			writeBooleanSetting(bfos, "HtmlEnableVolumeKeys", hs.enableVolumeKeys);
			writeBooleanSetting(bfos, "HtmlEnableCameraKey", hs.enableCameraKey);
			writeBooleanSetting(bfos, "HtmlEnableSpaceKey", hs.enableSpaceKey);
			writeBooleanSetting(bfos, "HtmlEnableTrackBallKey", hs.enableTrackBallKey);
			writeBooleanSetting(bfos, "HtmlEnableBackKey", hs.enableBackKey);

			final TapAreaSettings htmlTapSettings = hs.tapArea;

			writeStringSetting(bfos, "HtmlTScreenTap", "" + htmlTapSettings.topTap);
			writeStringSetting(bfos, "HtmlBScreenTap", "" + htmlTapSettings.bottomTap);
			writeStringSetting(bfos, "HtmlLScreenTap", "" + htmlTapSettings.leftTap);
			writeStringSetting(bfos, "HtmlRScreenTap", "" + htmlTapSettings.rightTap);
			writeStringSetting(bfos, "HtmlCScreenTap", "" + htmlTapSettings.centerTap);

			writeStringSetting(bfos, "HtmlLTScreenTap", "" + htmlTapSettings.leftTopTap);
			writeStringSetting(bfos, "HtmlLBScreenTap", "" + htmlTapSettings.leftBottomTap);
			writeStringSetting(bfos, "HtmlRTScreenTap", "" + htmlTapSettings.rightTopTap);
			writeStringSetting(bfos, "HtmlRBScreenTap", "" + htmlTapSettings.rightBottomTap);

			writeStringSetting(bfos, "HtmlTScreenLTap", "" + htmlTapSettings.topLongTap);
			writeStringSetting(bfos, "HtmlBScreenLTap", "" + htmlTapSettings.bottomLongTap);
			writeStringSetting(bfos, "HtmlLScreenLTap", "" + htmlTapSettings.leftLongTap);
			writeStringSetting(bfos, "HtmlRScreenLTap", "" + htmlTapSettings.rightLongTap);
			writeStringSetting(bfos, "HtmlCScreenLTap", "" + htmlTapSettings.centerLongTap);

			writeStringSetting(bfos, "HtmlLTScreenLTap", "" + htmlTapSettings.leftTopLongTap);
			writeStringSetting(bfos, "HtmlLBScreenLTap", "" + htmlTapSettings.leftBottomLongTap);
			writeStringSetting(bfos, "HtmlRTScreenLTap", "" + htmlTapSettings.rightTopLongTap);
			writeStringSetting(bfos, "HtmlRBScreenLTap", "" + htmlTapSettings.rightBottomLongTap);

			writeStringSetting(bfos, "HtmlDBClickeCenter", "" + htmlTapSettings.doubleClickCenter);
			writeStringSetting(bfos, "HtmlXScale", "" + htmlTapSettings.xScale);
			writeStringSetting(bfos, "HtmlYScale", "" + htmlTapSettings.yScale);

			// Carries the first-run flag into the file, so restoring it does not trigger another
			// copy and insert of the default books.
			boolean isInsetInto = getBooleanSetting("HasInsertIntoDB4", false);
			writeBooleanSetting(bfos, "HasInsertIntoDB4", isInsetInto);

			String szIniTail = "</map>";
			bfos.write(szIniTail.getBytes());
			// Closed here so a failed flush reaches the catch; the close in finally then covers
			// the paths where an exception skipped this line.
			bfos.close();

			succeeded = true;
		} catch (final IOException e) {
			logger.log(Level.SEVERE, "UserData:saveSettings failed. exception:", e);
		} finally {
			if (bfos != null) {
				try {
					bfos.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}

		return succeeded;
	}

	/**
	 * Returns defaultValue while prefs is null; SharedPreferences.getBoolean also returns the
	 * default for a missing key.
	 */
	public final boolean getBooleanSetting(final String key, final boolean defaultValue) {
		if (prefs != null) {
			return prefs.getBoolean(key, defaultValue);
		}

		return defaultValue;
	}

	/**
	 * Committed synchronously; while prefs is null the value is dropped and not kept in memory
	 * either.
	 */
	public final void setIntSetting(final String key, final int value) {
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(key, value);
			editor.commit();
		}
	}

	/**
	 * Same synchronous commit and null-prefs behaviour as setIntSetting, for string entries.
	 */
	public final void setStringSetting(final String key, final String value) {
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}

	/**
	 * 获取某个颜色的上次保存值
	 * @param key
	 *            关键字
	 * @param defaultValue
	 *            默认值
	 * @return 返回最终合成的颜色值
	 */
	public final int getColorSetting(final String key, final int defaultValue) {
		// Masking applies to a default used for a missing key too: default 0x80FFFFFF comes back
		// as 0xFFFFFFFF when prefs is bound, but unchanged when prefs is null. A stored 0x00336699
		// is read as 0xFF336699.
		if (prefs != null) {
			// 颜色值以Int保存，与0x00FFFFFF后或上0xFF000000，得到不透明的颜色值
			return 0xFF000000 | prefs.getInt(key, defaultValue) & 0x00FFFFFF;
		}
		return defaultValue;
	}

	public final boolean isLargeScreen() {
		// 153600 is 320 * 480, so the default screen size is not large while 480 by 800 (384000)
		// is; the product does not change with orientation.
		return screenWidth * screenHeight > 153600;
	}

	public final boolean isDenseScreen() {
		return isDenseScreen;
	}

	/**
	 * Uses skinsDirFull with no fallback directory; returns true when the directory already
	 * existed or was created, and logs SEVERE otherwise.
	 */
	public final boolean createSkinsDir() {
		final File dir = new File(skinsDirFull);
		boolean created;
		if (!dir.exists() && !dir.mkdirs()) {
			logMessage(Level.SEVERE, "Create skins dir failed:" + skinsDirFull);
			created = false;
		} else {
			created = true;
		}

		return created;
	}

	/**
	 * Reports false while prefs is null, so loadSettings called before initSettings treats the
	 * defaults as not yet inserted.
	 */
	public final boolean isDbInserted() {
		boolean hasInsertIntoDB = false;
		if (prefs != null) {
			hasInsertIntoDB = prefs.getBoolean("HasInsertIntoDB4", false);
		}

		return hasInsertIntoDB;
	}

	/**
	 * Binds prefs from AppContext.context when needed, then removes every key including
	 * "HasInsertIntoDB4". The settings objects in memory keep their values until initSettings runs
	 * again with forceReload.
	 */
	public final void clearSettings() {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.context);

		}
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			editor.commit();
		}
	}
	public static boolean debugEnabled = false;
	public static String lastBookPath = "";
	public static String lastFontPath = "";
	public static String lastSkinPath = "";

	public long sessionStartTime;
	/**
	 * Drawable resource ids that initSettings fills in; each is 0 before that.
	 */
	public int iconSearch, iconSettings;
	public int iconFont, iconBrightness;
	public int iconTheme;
	public int iconZoomIn, iconZoomOut;
	public int iconFolder, iconFile;
	public int iconCopy, iconCut, iconPaste;
	public int iconDelete, iconRename;
	public int iconProperty, iconRefresh;
	public int iconHome, iconBack, iconForward;
	public int iconOpen, iconShare, iconClose, iconSave;
	public int iconInfo;
	public int iconHelp;
	public int iconTitle;
	public int iconList;
	public int iconGrid;
	public int iconSort;
	public int iconFilter;
	public int iconEdit;
	public int iconPlay, iconPause, iconStop;
	public int iconLink;
	public int iconTag;
	public int iconStar;
	public int iconLock, iconUnlock;
	public int iconCamera;
	public int iconVolume;
	public int iconBrush;
	public int iconPen;
	public int iconWifi;
	public int iconBattery;
	public int iconClock;
	public int iconCalendar;
	public int iconMail, iconPhone;
	public int iconMusic;
	public int iconPrevPage;
	public int iconNextPage;
	public int iconBookmark;
	public int iconMenu;

	/** 服务器认可了本机（AuthenticationThread 设） */
	public boolean verified;
	/** 下载完还没打开过的书（文件路径） */
	public static final java.util.Set<String> newBooks = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());

	/**
	 * Returns the verified field, which this class never sets itself.
	 */
	public final boolean isVerified() {
		return verified;
	}

	/**
	 * One lookup on the synchronized set, so it is safe alongside concurrent additions; the match
	 * is exact, so callers must pass the same path form that was added.
	 */
	public static boolean isNewBook(final String fileName) {
		return newBooks.contains(fileName);
	}
}
