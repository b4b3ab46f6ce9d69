package com.torbedor.iReader.read.Core.File;

import java.io.File;

public class AbsFile {

	private final File mFile;
	private boolean mCached;
	private long mSize = -1;

	protected AbsFile(File file) {
		mFile = file;
	}

	public static AbsFile createFileByPath(String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		return new AbsFile(new File(path));
	}

	public void setCached(boolean cached) {
		mCached = cached;
		mSize = -1;
	}

	public boolean exists() {
		return mFile.exists();
	}

	public long size() {
		if (mCached && mSize >= 0) {
			return mSize;
		}
		long size = mFile.length();
		if (mCached) {
			mSize = size;
		}
		return size;
	}

	public String getPath() {
		return mFile.getPath();
	}

	public File getPhysicalFile() {
		return mFile;
	}

	public String getExtension() {
		String name = mFile.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}
}
