/*
 * Installs the bundled books, covers and themes from the raw resources into app directories and
 * registers the books in the database. Preference flags make each install run once. initResBooks
 * loads six parallel resource arrays, builds one seven-field row per book in books, and on first
 * run copies the files with moveRawFileToSdCard and adds the rows with insertIntoDB.
 * mInternalROMBook selects the internal directories and turns on INTERNAL_BOOKS_ID.
 * moveRawFileToSdCardByHelp reads element 0 of the arrays, so it needs initResBooks to have loaded
 * them first.
 */
package com.torbedor.iReader.bookshelf.item;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;

public final class FileInternal { 
		
	/**
	 * Filled by initResBooks from Internal_books_id, one entry per book, only in ROM mode, and
	 * searched by isInternalBookId.
	 */
	public static int[] INTERNAL_BOOKS_ID  = new int[]{};
	
	/**
	 * One row per book: [0] destination path, [1] name, [2] author (empty), [3] charset, [4] book
	 * type as text, [5] cover path, [6] shelf flag.
	 */
	private String[][] books;
	/**
	 * These arrays are parallel: index i in each one describes the same bundled book.
	 */
	private String[] BOOKLIST_STRINGS;
	private String[] COVERLIST_STRINGS;
	private String[] BOOKNAME_STRINGS;
	private String[] BOOKNAMEDST_STRINGS;
	private String[] BOOKSHELF_ISSHOW;
	private String[] BOOKID_STRINGS;
	
	
	//rom内置书目
	private boolean mInternalROMBook;
	
	/** 单例 */
	private static FileInternal mFileInternal = null;
	
	/**私有*/
	private FileInternal()
	{
		books = new String[][]{};
		BOOKLIST_STRINGS = new String[]{};
		COVERLIST_STRINGS = new String[]{};
		BOOKNAME_STRINGS = new String[]{};
		BOOKNAMEDST_STRINGS = new String[]{};
		BOOKSHELF_ISSHOW = new String[]{};
		BOOKID_STRINGS = new String[]{};
		// Nothing else assigns this flag, so the ROM-directory branches are always the ones taken.
		mInternalROMBook = true;
	}
	
	public static FileInternal getInstance()
	{
		if(mFileInternal == null)
		{
			mFileInternal = new FileInternal();
		}
		
		return mFileInternal;
	}
	

	/**
	 * 书籍资源的的处理
	 */
	public void initResBooks() {
		String internalBookDir;
		if (mInternalROMBook) {
			internalBookDir = PATH.getBookDirInternal();
		} else {
			internalBookDir = PATH.getBookDir();
		}
		String converDir;
		if (mInternalROMBook) {
			converDir = PATH.getCoverDirInternal();
		} else {
			converDir = PATH.getCoverDir();
		}
		try {
			// Used with Array.newInstance below to create a String[n][7] array.
			Class hei = Class.forName("java.lang.String");
			COVERLIST_STRINGS = APP.getResources().getStringArray(
					R.array.Internal_books_cover);
			BOOKLIST_STRINGS = APP.getResources().getStringArray(
					R.array.Internal_books_file);
			BOOKNAME_STRINGS = APP.getResources().getStringArray(
					R.array.Internal_books_name);
			BOOKNAMEDST_STRINGS = APP.getResources().getStringArray(
					R.array.Internal_books_dst_file);
			BOOKSHELF_ISSHOW = APP.getResources().getStringArray(
					R.array.Internal_books_isShowShelf);
			BOOKID_STRINGS = APP.getResources().getStringArray(
					R.array.Internal_books_id);
			// 非rom内置时，没有sd内存卡或者内存卡空余空间不大于2M，则返回
			if ((mInternalROMBook ? false : !Device.isSDCardMounted())
					|| (mInternalROMBook ? false : Device.getStorageFreeSpace() <= 2)) {
				// Returning here also skips the flag check after the catch, so nothing is copied
				// or inserted. In ROM mode both tests are false and this return is never reached.
				return;
			}
			// The row count comes from BOOKLIST_STRINGS, so each other array must be at least as
			// long, or indexing throws into the catch.
			books = (String[][]) Array.newInstance(hei, new int[] {
					BOOKLIST_STRINGS.length, 7 });
			INTERNAL_BOOKS_ID = new int[BOOKLIST_STRINGS.length];
			for (int ii = 0; ii < books.length; ii++) {
				books[ii][0] = internalBookDir + BOOKNAMEDST_STRINGS[ii];
				books[ii][1] = BOOKNAME_STRINGS[ii];
				books[ii][2] = "";
				books[ii][3] = "UTF-16LE";
				// The type comes from the raw source file name, while the path in [0] uses the
				// destination name.
				books[ii][4] = String.valueOf(FileItem
						.getInitBookType(BOOKLIST_STRINGS[ii]));
				books[ii][5] = converDir + COVERLIST_STRINGS[ii];
				books[ii][6] = BOOKSHELF_ISSHOW[ii];
				if (mInternalROMBook) {
					// A non-numeric id throws into the catch. That row is already complete, later
					// rows keep null fields, and insertIntoDB logs and skips those rows.
					INTERNAL_BOOKS_ID[ii] = Integer.parseInt(BOOKID_STRINGS[ii]);
				}
				
			}
			// The stored flag is the copy result. The insert result is not used, so a successful
			// copy marks the work done.
			boolean copied = SPHelper.getInstance().getBoolean("book_2_db_insert", false);
			if (!copied) {
				// 处理文件
				boolean val = moveRawFileToSdCard();
				// 把数据开始插入数据库
				insertIntoDB();
				SPHelper.getInstance().setBoolean("book_2_db_insert", val);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 不论成功与否
		boolean copied = SPHelper.getInstance().getBoolean("book_2_db_insert", false);
		// Runs only if the try left the flag false, for example after an exception or a failed
		// copy. After a full success this is skipped.
		if (!copied) {
			// 处理文件
			boolean val = moveRawFileToSdCard();
			// 把数据开始插入数据库
			insertIntoDB();
			SPHelper.getInstance().setBoolean("book_2_db_insert", val);
		}
	}
	
	/**
	 *该方法仅供帮助页面使用--当ROM存储为只读时直接到sdcard中读取帮助文件
	 */
	public String moveRawFileToSdCardByHelp() {
		// Copies the first book, under its raw file name, and its cover into the internal
		// directories if they are absent. It returns the book path even when the file already
		// existed, and null when the folder cannot be made or an IOException occurs.
		String filePathString = "/res/raw/";
		String fileNameString = null;
		String desFolderPath = PATH.getBookDirInternal();
		String desCoverPath = PATH.getCoverDirInternal();
		File desFolder = new File(desFolderPath);
		if (desFolder.exists() || desFolder.mkdirs()) {
			InputStream in = null;
			try {
				String desFilePath = desFolderPath + BOOKLIST_STRINGS[0];

				desFilePath = desFolderPath + BOOKLIST_STRINGS[0];

				if (!(new File(desFilePath).exists())) {
					fileNameString = filePathString + BOOKLIST_STRINGS[0];
					in = getClass().getResourceAsStream(fileNameString);
					FILE.writeFile(in, desFilePath);
				}
				
				desFilePath = desCoverPath + COVERLIST_STRINGS[0];
				if (!(new File(desFilePath).exists())) {
					fileNameString = filePathString + COVERLIST_STRINGS[0];
					in = getClass().getResourceAsStream(fileNameString);
					FILE.writeFile(in, desFilePath);
				}
				
				if (in != null) {
					in.close();
				}
				return desFolderPath + BOOKLIST_STRINGS[0];
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Copies every book under its destination name and every cover, skipping files that exist. It
	 * returns true only if the folder exists or was created and no IOException occurred.
	 */
	private boolean moveRawFileToSdCard() {
		boolean val = false;
		String filePathString = "/res/raw/";
		String fileNameString = null;
		String desFolderPath;
		if (mInternalROMBook) {
			desFolderPath = PATH.getBookDirInternal();
		} else {
			desFolderPath = PATH.getBookDir();
		}
		String desCoverPath;
		if (mInternalROMBook) {
			desCoverPath = PATH.getCoverDirInternal();
		} else {
			desCoverPath = PATH.getCoverDir();
		}
		File desFolder = new File(desFolderPath);
		if (desFolder.exists() || desFolder.mkdirs()) {
			InputStream in = null;
			try {
				for (int i = 0; i < BOOKLIST_STRINGS.length; i++) {
					String desFilePath = desFolderPath + BOOKNAMEDST_STRINGS[i];
					fileNameString = filePathString + BOOKLIST_STRINGS[i];
					if (!(new File(desFilePath).exists())) {
						in = getClass().getResourceAsStream(fileNameString);
						FILE.writeFile(in, desFilePath);
					}
				}
				// 封面
				for (int i = 0; i < COVERLIST_STRINGS.length; i++) {
					// Covers are named after the book, matching the cover path insertIntoDB
					// builds; the loop reads BOOKNAME_STRINGS up to the length of
					// COVERLIST_STRINGS.
					String desFilePath = desCoverPath + BOOKNAME_STRINGS[i]
							+ ".jpg";

					if (!(new File(desFilePath).exists())) {
						fileNameString = filePathString + COVERLIST_STRINGS[i];
						in = getClass().getResourceAsStream(fileNameString);
						FILE.writeFile(in, desFilePath);
					}
				}
				if (in != null) {
					in.close();
				}
				val = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return val;
	}
	
	
	
	/**
	 * Copies one raw resource with the given name into the external book directory, overwriting
	 * any existing file.
	 */
	public boolean moveRawFileToSdCard(String desFileName) {
		boolean val = false;
		String filePathString = "/res/raw/";
		String fileNameString = null;
		String desFolderPath = PATH.getBookDir();
		String desCoverPath = PATH.getCoverDir();
		File desFolder = new File(desFolderPath);
		if (desFolder.exists() || desFolder.mkdirs()) {
			InputStream in = null;
			try {
				
				String desFilePath = desFolderPath + desFileName;
				fileNameString = filePathString + desFileName;
				in = getClass().getResourceAsStream(fileNameString);
				FILE.writeFile(in, desFilePath);
				
				if (in != null) {
					in.close();
				}
				val = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
		return val;
	}

	/**
	 * 把数据开始插入数据库
	 */
	private boolean insertIntoDB() {
		DBAdapter dB = DBAdapter.getInstance();
		boolean isSuccess = false;
		for (int i = 0; i < books.length; i++) {
			if (books[i][0] == null) {
				LOG.E("LOG", "Some Thing is Wrong!");
			} else {
				BookItem temp = new BookItem(books[i][0]);
				temp.mName = books[i][1];
				temp.mAuthor = books[i][2];
				temp.mCharset = books[i][3];
				temp.mType = Integer.parseInt(books[i][4]);
				// Keeps books[i][5] up to the literal directory marker, then appends cover/, the
				// book name and .jpg, the same place moveRawFileToSdCard writes covers.
				String prefixCoverPath = books[i][5].substring(0,
						books[i][5].indexOf("iReader/"));
				temp.mCoverPath = prefixCoverPath + "iReader/cover/"
						+ books[i][1] + ".jpg";
				// Only "1" hides the book from the shelf; any other value shows it.
				temp.mShelfHide = (books[i][6].equals("1") ? 1 : 0);
				if (dB.insertBook(temp) > 0) {
					isSuccess = true;
				} else {
					isSuccess = false;
				}
				if(!isSuccess) {
					break;
				}
			}
		}
		return isSuccess;
	}

	/**
	 * 将内置主题文件拷贝到配置目录
	 * 
	 */
	@SuppressWarnings("unused")
	public void initResTheme() {
		// Runs until the stored theme version is 1. It deletes bundled theme_ files but keeps
		// theme_user.xml, then copies the theme list chosen by screen size.
		try {
			int themeId = SPHelper.getInstance().getInt("file_internal_theme_ver", 0);
			if (themeId != 1) {
				// 先删除原来的主题文件
				File sharePreFile = new File(PATH.getSharePrefsDir());
				if (sharePreFile.exists()) {
					// Deletion happens inside the filter; accept always returns false, so the
					// listing result is ignored.
					sharePreFile.list(new FilenameFilter() {
						public boolean accept(File dir, String filename) {
							if (filename != null) {
								if (filename.startsWith("theme_")
										&& !filename.equals("theme_user.xml")) {
									FILE.delete(dir + "/" + filename);
								}
							}
							return false;
						}
					});
				}
				String fileNameString;
				String[] theme_list = null;
				// Stays theme_list3 when the screen size matches no case below.
				int themeListId = R.array.theme_list3;
				Device.getScreenInch();
				switch (Device.getScreenInch()) {
				case THREE:
				case FOUR:
				case FIVE:
					themeListId = R.array.theme_list3;
					break;
				case SEVEN:
					themeListId = R.array.theme_list7;
					break;
				case TEN:
					themeListId = R.array.theme_list10;
					break;
				}
				String filePathString = "/res/raw/";
				theme_list = APP.getResources()
						.getStringArray(themeListId);
				for (int i = 0; i < theme_list.length; i++) {
					fileNameString = filePathString + theme_list[i];
					String path = PATH.getSharePrefsDir() + theme_list[i];
					if (!FILE.isExist(path)) { // 已存在的文件不覆盖
						InputStream in = getClass()
								.getResourceAsStream(fileNameString);
						FILE.writeFile(in, path);
					}
				}
				// Set only after every copy, so an exception earlier leaves the version unset and
				// the next call retries.
				SPHelper.getInstance().setInt(
						"file_internal_theme_ver", 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean isInternalBookId(int bookId) {
		// A zero id never matches, and outside ROM mode nothing is internal.
		if (mInternalROMBook && (bookId != 0)) {
			for (int id : INTERNAL_BOOKS_ID) {
				if (id == bookId) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean hasInternalROMBook() {
		return mInternalROMBook;
	}
}
