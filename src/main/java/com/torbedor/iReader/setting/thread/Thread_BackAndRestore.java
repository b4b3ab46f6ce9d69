/*
 * Backs up or restores the reading database and three settings XML files between the app's data
 * directories and the folder mPath, on its own thread. Each copy runs only after the one before it
 * succeeded, so the first failure ends the chain with a failure toast. mType chooses between the
 * backup and restore wording of the toasts.
 */
package com.torbedor.iReader.setting.thread;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.local.item.FileUtils;

import java.io.File;

public class Thread_BackAndRestore extends Thread {
	private boolean mBackUp;
	private String mPath;
	private String mType;

	public Thread_BackAndRestore(boolean isBakcup, String path, String type) {
		mBackUp = isBakcup;
		mPath = path;
		mType = type;
	}

	public void run() {
		FileUtils fileUtils = new FileUtils();
		File dstFile;
		File sourceFile;
		if (mBackUp) {
			dstFile = new File(PATH.getDataBaseDir() + "iReader.db");
			sourceFile = new File(mPath + "iReader.db");
			// For backup, the first argument is the database-dir file, the same position the
			// settings-dir file takes in the copies below.
			if (!fileUtils.copyFile(dstFile, sourceFile)) {
				// This failure toast always uses the backup message, whatever mType is.
				APP.showToast(APP.getAppContext().getResources().getString(R.string.backup_data_fail));
			} else {
				sourceFile = new File(PATH.getSharePrefsDir() + "ReadSetting" + ".xml");
				dstFile = new File(mPath + "ReadSetting" + ".xml");
				// A missing settings file counts as success; its old copy in mPath is deleted so
				// the backup holds only files that exist now.
				if (!sourceFile.exists() || fileUtils.copyFile(sourceFile, dstFile)) {
					if (!sourceFile.exists()) {
						fileUtils.delete(dstFile);
					}
					sourceFile = new File(PATH.getSharePrefsDir() + "theme_user" + ".xml");
					dstFile = new File(mPath + "theme_user" + ".xml");
					if (!sourceFile.exists() || fileUtils.copyFile(sourceFile, dstFile)) {
						if (!sourceFile.exists()) {
							fileUtils.delete(dstFile);
						}
						sourceFile = new File(PATH.getSharePrefsDir() + "GeneralSetting" + ".xml");
						dstFile = new File(mPath + "GeneralSetting" + ".xml");
						if (!sourceFile.exists() || fileUtils.copyFile(sourceFile, dstFile)) {
							if (!sourceFile.exists()) {
								fileUtils.delete(dstFile);
							}
							backOrRestoreSucc();
						} else {
							backOrRestoreFail();
						}
					} else {
						backOrRestoreFail();
					}
				} else {
					backOrRestoreFail();
				}
			}
		} else {
			dstFile = new File(PATH.getDataBaseDir() + "iReader.db");
			sourceFile = new File(mPath + "iReader.db");
			if (!fileUtils.copyFile(sourceFile, dstFile)) {
				backOrRestoreFail();
			} else {
				dstFile = new File(PATH.getSharePrefsDir() + "ReadSetting" + ".xml");
				sourceFile = new File(mPath + "ReadSetting" + ".xml");
				// On restore, a missing backup file is skipped and the current settings file is
				// left as it is.
				if (!sourceFile.exists() || fileUtils.copyFile(sourceFile, dstFile)) {
					dstFile = new File(PATH.getSharePrefsDir() + "theme_user" + ".xml");
					sourceFile = new File(mPath + "theme_user" + ".xml");
					if (!sourceFile.exists() || fileUtils.copyFile(sourceFile, dstFile)) {
						dstFile = new File(PATH.getSharePrefsDir() + "GeneralSetting" + ".xml");
						sourceFile = new File(mPath + "GeneralSetting" + ".xml");
						if (!sourceFile.exists() || fileUtils.copyFile(sourceFile, dstFile)) {
							// Message 2004 goes to the current handler before the success toast is
							// shown.
							APP.getCurrHandler().sendEmptyMessage(2004);
							backOrRestoreSucc();
						} else {
							backOrRestoreFail();
						}
					} else {
						backOrRestoreFail();
					}
				} else {
					backOrRestoreFail();
				}
			}
		}
	}

	private void backOrRestoreFail() {
		// An mType other than "bak" or "restore" shows no toast at all.
		if (mType.equals("bak")) {
			APP.showToast(APP.getAppContext().getResources().getString(R.string.backup_data_fail));
		} else if (mType.equals("restore")) {
			APP.showToast(APP.getAppContext().getResources().getString(R.string.restore_data_fail));
		}
	}

	private void backOrRestoreSucc() {
		if (mType.equals("bak")) {
			APP.showToast(APP.getAppContext().getResources().getString(R.string.backup_data_succ));
		} else if (mType.equals("restore")) {
			APP.showToast(APP.getAppContext().getResources().getString(R.string.restore_data_succ));
		}
	}
}
