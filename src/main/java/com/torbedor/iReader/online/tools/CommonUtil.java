/*
 * Static helpers that pick a storage root for the book library, report network state and APN name,
 * derive cover-image paths from book paths, keep favourites and download records in
 * SharedPreferences, and put a downloaded file onto the shelf by its type. getExtendsCardPath()
 * fills the shared copyDir field from mounted external storage and persists it through
 * saveCopyDir(), so getCopyDir() can supply it later when no card is mounted. Cover paths come
 * from getCoverFileDir() plus Tool.urlToNum of the file name, and favourites are keyed by
 * Tool.urlToNum of their download URL. Saving, lookup and cover checks therefore rely on that same
 * mapping.
 */
package com.torbedor.iReader.online.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.DateFormat;
import android.util.Log;

import com.vellelor.iReader.a.PdbShelfBook;
import com.vellelor.iReader.a.ChmShelfBook;
import com.vellelor.iReader.a.Ebk2ShelfBook;
import com.vellelor.iReader.a.ShelfBook;
import com.vellelor.iReader.a.TextShelfBook;
import com.vellelor.iReader.a.Ebk3ShelfBook;
import com.vellelor.iReader.a.UmdShelfBook;
import com.vellelor.iReader.a.HtmlShelfBook;
import com.vellelor.iReader.a.BookFormatException;
import com.vellelor.iReader.d.BookFile;
import com.torbedor.iReader.online.activity.MainApp;
import com.torbedor.iReader.online.datastruts.CollectionDS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.logging.Level;

public class CommonUtil {

	/**
	 * 缓存的扩展卡目录
	 */
	public static String copyDir = null;
	/**
	 * Name of the file holding the persisted card directory; saveCopyDir and getCopyDir both join
	 * it to the same fixed app-data path, so they must stay in step.
	 */
	public static final String VAULE_COPY_DIR = "copy_dir.txt";

	// 将扩展卡目录保存到文件中
	public static void saveCopyDir(String value) {
		// Any exception is discarded, so the caller gets no signal when the directory is not
		// persisted.
		try {
			Tool.writeToFile("/data/data/com.vellelor.iReaderFree15/" + VAULE_COPY_DIR, value
					.getBytes("UTF-8"));
		} catch (Exception e) {

		}
	}

	/**
	 * Returns null when the read yields null or throws; the bytes are decoded as UTF-8 to match
	 * saveCopyDir.
	 */
	public static String getCopyDir() {
		String dir = null;
		try {
			byte[] value = Tool.readFileByByte("/data/data/com.vellelor.iReaderFree15/"
					+ VAULE_COPY_DIR);
			if (value != null) {
				dir = new String(value, "UTF-8");
			}
		} catch (Exception e) {

		}
		return dir;
	}

	/**
	 * On Wi-Fi this returns the network type name; on mobile it returns the mobile network's extra
	 * info unless that is null or contains '#'. In those cases a non-empty proxy in the current
	 * APN setting gives "ctwap", otherwise "ctnet".
	 */
	public static String getApnType(Context context) {
		String apn = null;
		String keyName = null;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// With no active network, info is null and this throws; the catch leaves keyName and
			// apn null, so the method returns "ctnet".
			String typeName = info.getTypeName();
			if (typeName.toLowerCase().equals("wifi")) {
				keyName = typeName;
			} else {
				apn = APNUtil.getCurrentAPNFromSetting(context).proxy;
				keyName = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
						.getExtraInfo();
			}

		} catch (Exception e) {
			Log.e("tag", "CommonUtil:getApnType apn Error");
		}
		// 网络名称可用时直接返回，否则按是否有代理区分 wap/net
		if (keyName != null && keyName.indexOf("#") < 0) {
			return keyName;
		}
		if (apn != null && apn.length() > 0) {
			return "ctwap";
		}
		return "ctnet";
	}

	public static boolean isNetWorkOpen(Context context) {
		// Starts as true, so a failure in the lookup reports the network as open. Having no
		// active network reports it as closed.
		boolean isOpen = true;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			isOpen = info != null && info.isAvailable();
		} catch (Exception e) {
			Log.e("isNetWorkOpen", e.toString());
		}

		return isOpen;
	}

	/**
	 * 判断字符串是否为空与“”
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.equals("");
	}

	/**
	 * 获取SD卡的状态
	 * 
	 * @return
	 */
	public static boolean getSDCardState() {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		}
		// When external storage is not mounted, an existing /flash/ directory still counts as a
		// card being present.
		File flashDir = new File("/flash/");
		return flashDir.exists();
	}

	/**
	 * 获得SD卡目录的全路径
	 * 
	 * @return
	 */
	public static String getExtendsCardPath() {
		// There are three outcomes. Mounted storage gives its path with a trailing slash. An
		// existing /flash/ gives "/flash/". Otherwise the result is copyDir, loaded from the file
		// on the first such call, or "/sdcard/" when nothing was saved.
		String extendsPath = null;
		if (getSDCardState()) {
			if (Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				extendsPath = Environment.getExternalStorageDirectory()
						.getPath() + "/";
				if (copyDir == null) {
					// Only the first call made while storage is mounted records the path; a later
					// mount at a different path keeps the first value in copyDir.
					copyDir = extendsPath;
					saveCopyDir(extendsPath);
				}
			} else {
				extendsPath = "/flash/";
			}
		} else {

			/** 读取文件中的目录 **/
			if (copyDir == null) {
				copyDir = getCopyDir();
				if (copyDir != null) {
					extendsPath = copyDir;

				} else {
					// copyDir stays null here, so the saved file is read again on the next call.
					extendsPath = "/sdcard/";
				}

			} else {
				extendsPath = copyDir;
			}
		}
		return extendsPath;
	}

	/**
	 * 获取SDCard可用空间的大小
	 * 
	 * @return
	 */
	public static long getAviableSpaceOfSdcard() {
		if (!getSDCardState())
			return 0;
		String path = getExtendsCardPath();
		StatFs statfs = new StatFs(path);
		long size = statfs.getBlockSize();
		long nAvailableCount = statfs.getAvailableBlocks();
		// Converts blocks times block size into whole megabytes: for example 2560 blocks of 4096
		// bytes give 10485760 bytes, which is 10 MB. Both factors are long, so the product does
		// not overflow int.
		long mAvailable = nAvailableCount * size / 1024 / 1024;

		return mAvailable;

	}

	/**
	 * 给小图书的绝对路径返回他的cover的文件名
	 * 
	 * @param path
	 * @return
	 */
	public static String getBookCoverByPath(String path) {
		String cover = createCoverPath(path);

		cover = new File(cover).exists() ? cover : null;
		return cover;
	}

	/**
	 * 由文件名产生封面图片路径
	 * 
	 * @param path
	 * @return
	 */
	public static String createCoverPath(String path) {
		String adssysCover = getCoverFileDir();
		String name = "";
		// Only the last path segment goes through Tool.urlToNum, so /a/x.txt and /b/x.txt map to
		// the same cover file.
		if (path.indexOf(File.separator) < 0) {
			adssysCover = adssysCover + Tool.urlToNum(path) + ".jpg";
		} else {
			name = path.substring(path.lastIndexOf(File.separator) + 1);
			adssysCover = adssysCover + Tool.urlToNum(name) + ".jpg";
		}
		return adssysCover;
	}

	public static String getBookName(String bookName) {
		// Strips only the last extension: "a.b.txt" becomes "a.b", ".txt" becomes "", and a name
		// without a dot is returned unchanged.
		int posDot = bookName.lastIndexOf('.');
		if (posDot >= 0) {
			bookName = bookName.substring(0, posDot);
		}
		return bookName;
	}

	/**
	 *转码制作封面图
	 * @param context
	 * @param tmp
	 */
	public static void createThumnail(Context context, String tmp) {
		// Decodes the image at tmp, scales it to 71×96 dp converted to pixels, and overwrites the
		// same file as PNG at quality 100. If decoding or scaling yields null, the file is left
		// untouched.
		Bitmap bm = com.vellelor.iReader.e.ImageUtil.decodeFile(tmp);
		int IMAGE_WIDTH = com.vellelor.iReader.e.ImageUtil.dipToPixel(context, 71);
		int IMAGE_HEIGHT = com.vellelor.iReader.e.ImageUtil.dipToPixel(context, 96);
		FileOutputStream fOut;
		Bitmap targetBm = bm != null ? a.e.BitmapScaler.scale(bm, IMAGE_WIDTH,
				IMAGE_HEIGHT) : null;
		File file;
		if (targetBm != null) {
			try {
				file = new File(tmp);
				file.delete();
				fOut = new FileOutputStream(tmp);
				targetBm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.close();

			} catch (IOException e) {
				com.vellelor.iReader.d.StoreContext
						.getLogger()
						.log(
								Level.WARNING,
								"Write cover error. exception:"
										+ e);
			}
		}
	}

	/**
	 * 获得缓存文件路径
	 * 
	 * @return
	 */
	public static String getCoverFileDir() {
		// Uses a fixed app-data cover directory instead only when the configured directory is
		// missing and cannot be created.
		String cover = com.vellelor.iReader.d.StoreContext.coverDir;
		File dir = new File(cover);
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				cover = "/data/data/com.vellelor.iReader/cover/";
				dir = new File("/data/data/com.vellelor.iReader/cover/");
				dir.mkdirs();
			}
		}
		return cover;
	}

	/**
	 * 将收藏夹项内容保存到SharePreferences中
	 * 
	 * @param context
	 * @param imgPath
	 *            图片路径
	 * @param title
	 *            名称
	 * @param author
	 *            作者
	 * @param downUrl
	 *            下载地址
	 * @return
	 */
	public static boolean saveCollectionItem(Context context, String imgPath,
			String title, String author, String downUrl) {
		// The key is urlToNum of downUrl, the same mapping containsCollectionItem uses, so there
		// is one entry per download URL and saving again overwrites it.
		String key = Tool.urlToNum(downUrl);
		String filePath = null;
		// Copies the buffered cover image into the cover directory once; without a buffered image,
		// the record points to "/res/raw/imgnull".
		if (imgPath != null
				&& new File(MainApp.BUFFER_URL_PATH + imgPath).exists()) {
			filePath = com.vellelor.iReader.d.StoreContext.coverDir
					+ imgPath;
			if (!new File(filePath).exists()) {
				Tool
						.writeToFile(
								filePath,
								Tool
										.readFileByByte(MainApp.BUFFER_URL_PATH
												+ imgPath));
			}
		} else filePath = "/res/raw/imgnull";
		String nowTime = DateFormat.format("yyyyMMddHHmmss",
				new Date()).toString();
		// Stores five '|'-separated fields in the order loadAllCollectionDS reads them: cover
		// path, title, author, URL and yyyyMMddHHmmss time.
		String value = filePath + '|' + title + '|' + author + '|' + downUrl
				+ '|' + nowTime;

		SharePreferenceUtil shareUtil = new SharePreferenceUtil(context,
				"COLLECTION_SHAREPREFERENCE");
		return shareUtil.writeStringValue(key, value);
	}

	/**
	 * 保存已下载过的文件记录到SharedPreferences中
	 * 
	 * @param context
	 * @param url
	 * @param title
	 * @return
	 */
	public static boolean saveDownLoadRecord(Context context, String url,
			String title) {
		SharePreferenceUtil shareUtil = new SharePreferenceUtil(context,
				"DOWNLOAD_RECORD_SHAREPREFERENCE");
		// Keyed by URL with the title as value; hasDownLoadUrl searches the values, so lookups
		// there go by title.
		return shareUtil.writeStringValue(url, title);
	}

	/**
	 * 查找出收藏夹的内容
	 * 
	 * @param context
	 * @return ArrayList<CollectionDS> 收藏夹实体的链表
	 */
	public static ArrayList<CollectionDS> loadAllCollectionDS(Context context) {
		ArrayList<CollectionDS> table = new ArrayList<CollectionDS>();
		SharePreferenceUtil util = new SharePreferenceUtil(context,
				"COLLECTION_SHAREPREFERENCE");
		Map<String, ?> map = util.getAll();
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			String key = entry.getKey();
			String value = (String) entry.getValue();
			// split drops trailing empty strings, so a record ending in '|' yields four parts and
			// skips setSaveDate. A value with fewer than four parts throws and aborts the whole
			// load.
			String[] str = value.split("[|]");
			CollectionDS ds = new CollectionDS(key, str[0], str[1], str[2],
					str[3]);
			if (str.length == 5) {
				ds.setSaveDate(isNullOrEmpty(str[4]) ? Long
						.parseLong(DateFormat.format("yyyyMMddhhmmss",
								new Date()).toString()) : Long
						.parseLong(str[4]));
			}
			table.add(ds);
		}
		// 按保存时间由新到旧排序
		Collections.sort(table, new Comparator<CollectionDS>() {
			@Override
			public int compare(CollectionDS lhs, CollectionDS rhs) {
				// Sorts newest first: lhs 200 and rhs 100 give diff 100 and return -1, so lhs
				// sorts first. Returning the sign rather than diff avoids truncating the long to
				// int.
				long diff = lhs.getSaveDate() - rhs.getSaveDate();
				return diff > 0 ? -1 : diff < 0 ? 1 : 0;
			}
		});
		return table;
	}

	/**
	 * 查询收藏夹中以key作为key值的 CollectionDS 是否存在
	 * 
	 * @param context
	 * @param text
	 * @return
	 */
	public static boolean containsCollectionItem(Context context, String text) {
		// Null or empty text returns false before any preferences are opened.
		if (text == null || text.equals("")) {
			return false;
		}
		SharePreferenceUtil shareUtil = new SharePreferenceUtil(context,
				"COLLECTION_SHAREPREFERENCE");
		// Converts the URL with the same urlToNum that saveCollectionItem uses for its key.
		text = Tool.urlToNum(text);
		return shareUtil.contains(text);
	}

	/**
	 * 查询下载过的文件，是否存在
	 * 
	 * @param context
	 * @param text
	 * @return
	 */
	public static boolean hasDownLoadUrl(Context context, String text) {
		SharePreferenceUtil shareUtil = new SharePreferenceUtil(context,
				"DOWNLOAD_RECORD_SHAREPREFERENCE");
		Map<String, ?> map = shareUtil.getAll();
		// Compares the trimmed text against stored titles (values), not URLs (keys); null text
		// throws NullPointerException.
		return map.containsValue(text.trim());
	}

	/**
	 * 从收藏夹中删除指定的 CollectionDS
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static boolean deleteCollectioinDS(Context context, String key) {
		SharePreferenceUtil util = new SharePreferenceUtil(context,
				"COLLECTION_SHAREPREFERENCE");
		// Deleting a key that does not exist counts as success.
		if (util.contains(key)) {
			return util.delete(key);
		}
		return true;
	}

	/**
	 * 为图书添加到本地目录
	 * 
	 * @param context
	 * @param bookFile
	 * @return
	 */
	public static boolean addBook2Shelf(Context context, BookFile bookFile) {
		// The type picks the handler. For types 4 and 8, a checkReadable() result of -1 aborts before addToShelf().
		// Unknown types and any logged error return false.
		int type = bookFile.getType();
		String openPath = bookFile.file.getAbsolutePath();
		// The cover is looked up for every type but passed only to types 1, 4 and 8; it is null
		// when no cover file exists.
		String cover = getBookCoverByPath(openPath);
		try {
			switch (type) {
			case 0:
				new TextShelfBook(openPath, context).addToShelf();
				break;
			case 1:
				new TextShelfBook(openPath, context, cover).addToShelf();
				break;
			case 2:
				new UmdShelfBook(openPath, context).addToShelf();
				break;
			case 3:
				new ChmShelfBook(openPath, context).addToShelf();
				break;
			case 4:

				ShelfBook work = new Ebk2ShelfBook(openPath, context,cover);
				if(work.checkReadable()==-1) return false;
				work.addToShelf();
				break;
			case 5:
				new PdbShelfBook(openPath,context).addToShelf();
				break;

			case 6:
				new HtmlShelfBook(openPath,context).addToShelf();
				
				break;
			case 8:
				ShelfBook book = new Ebk3ShelfBook(openPath, cover, context);
				if(book.checkReadable()==-1) return false;
				book.addToShelf();
				break;
			default:
				return false;
			}
			return true;
		} catch (BookFormatException e) {
			com.vellelor.iReader.d.StoreContext.getLogger().log(Level.SEVERE, "Open book error, book:" + openPath + " exception:" + e);
		} catch (IOException e) {
			com.vellelor.iReader.d.StoreContext.getLogger().log(Level.SEVERE, "Open book error, book:" + openPath + " exception:" + e);
		}
		return false;
	}

	public static String getCurrentTimeKey() {
		// Two calls return the same key only when they fall in the same millisecond.
		return "Collect_" + System.currentTimeMillis();
	}

	public static String getFilePath() {
		Calendar g = Calendar.getInstance();
		Long value = g.getTimeInMillis();

		// The file name is the current time in milliseconds, for example 123456789.png in the
		// cover directory.
		return getCoverFileDir() + value.toString() + ".png";

	}

}
