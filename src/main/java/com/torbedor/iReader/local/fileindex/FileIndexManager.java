package com.torbedor.iReader.local.fileindex;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.local.item.FileUtils;
import com.torbedor.iReader.local.item.LocalTryAdd2BookShelf;
import com.torbedor.iReader.local.item.LocalTryBook;

import java.io.File;
import java.util.ArrayList;

/**
 * Opens, adds to the shelf and deletes found files. Adding and deleting run on a worker thread and
 * report the files done on the main thread; cancel() stops a running job after its current file.
 */
public final class FileIndexManager {
	public interface OpenCallback {
		void onOpen(FileInfo info);
	}

	public interface Callback {
		void onFinish(ArrayList<FileInfo> done);
	}

	private static final FileIndexManager sInstance = new FileIndexManager();
	private volatile boolean mCancel;

	public static FileIndexManager getInstance() {
		return sInstance;
	}

	public void cancel() {
		mCancel = true;
	}

	private static boolean add(FileInfo info) {
		FileItem item = new FileItem(new File(info.filePath));
		return new LocalTryAdd2BookShelf().tryAnalyBook(item, true);
	}

	private static void open(Activity activity, FileInfo info) {
		Intent intent = new Intent(activity, Activity_BookBrowser_TXT.class);
		intent.putExtra(Activity_BookBrowser_TXT.KEY_FILE_PATH, info.filePath);
		activity.startActivity(intent);
	}

	/** Puts the file on the shelf first when it is not there, then opens it in the reader. */
	public void openFile(Activity activity, FileInfo info, OpenCallback callback) {
		if (info == null || info.isDirectory() || !new File(info.filePath).exists()) {
			return;
		}
		if (!info.isImported) {
			if (!add(info)) {
				return;
			}
			info.isImported = true;
		}
		open(activity, info);
		if (callback != null) {
			callback.onOpen(info);
		}
	}

	/**
	 * Puts the files on the shelf. isChangeIcon: the rows of the added files drop their check and
	 * show them as on the shelf; forceOpen: a single added file is opened at once.
	 */
	public void addToBookshelf(final ArrayList<FileInfo> list, final Callback callback,
							   final boolean forceOpen, final boolean isChangeIcon) {
		runJob(list, info -> !info.isImported && !info.isDirectory() && add(info), done -> {
			for (FileInfo info : done) {
				info.isImported = true;
				info.selected = info.selected && !isChangeIcon;
			}
			Activity activity = APP.getCurrActivity();
			if (forceOpen && done.size() == 1 && activity != null) {
				open(activity, done.get(0));
			}
			callback.onFinish(done);
		});
	}

	/** Deletes the files (and their shelf entries); isFolder: a folder goes with all it holds. */
	public void deleteFiles(final Activity activity, final ArrayList<FileInfo> list,
							final Callback callback, final boolean isFolder) {
		runJob(list, info -> {
			File file = new File(info.filePath);
			if (isFolder && file.isDirectory()) {
				new FileUtils().delete(file, true);
			} else if (file.isFile()) {
				new LocalTryBook().tryDeleteBook(info.filePath);
			}
			return !file.exists();
		}, callback);
	}

	private interface Step {
		/** Works on one file; true when it is done. */
		boolean run(FileInfo info);
	}

	/** Runs step over the files on a worker thread until cancel(), then hands the files done to finish on the main thread. */
	private void runJob(final ArrayList<FileInfo> list, final Step step, final Callback finish) {
		mCancel = false;
		new Thread(() -> {
			final ArrayList<FileInfo> done = new ArrayList<FileInfo>();
			for (FileInfo info : list) {
				if (mCancel) {
					break;
				}
				if (step.run(info)) {
					done.add(info);
				}
			}
			APP.runOnMain(() -> finish.onFinish(done));
		}).start();
	}
}
