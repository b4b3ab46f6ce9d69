package com.torbedor.iReader.local.fileindex;

import com.torbedor.iReader.DB.DBAdapter;

import java.io.File;
import java.io.Serializable;

/**
 * A file found on the device: its path, its name (with an upper-case copy for matching) and whether
 * the book is already on the shelf.
 */
public class FileInfo implements Serializable {
	public String filePath;
	public String fileName;
	public String upperCaseName;
	public boolean isImported;
	public boolean selected;
	private final boolean mDirectory;

	public FileInfo(File file) {
		mDirectory = file.isDirectory();
		setPath(file.getAbsolutePath());
		isImported = !mDirectory && DBAdapter.getInstance().queryBook(filePath) != null;
	}

	void setPath(String path) {
		filePath = path;
		fileName = new File(path).getName();
		upperCaseName = fileName.toUpperCase();
	}

	public boolean isDirectory() {
		return mDirectory;
	}
}
