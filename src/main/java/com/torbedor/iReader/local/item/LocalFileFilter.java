/*
 * Always accepts directories. Files pass only when their name contains a dot and the shared
 * Matcher finds a match in it; with no matcher set, everything passes.
 */
package com.torbedor.iReader.local.item;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Matcher;

public final class LocalFileFilter implements FileFilter {

	Matcher mMatcher;
	
	public LocalFileFilter() {
		
	}
	
	public LocalFileFilter(Matcher matcher) {
		mMatcher = matcher;
	}
	
	public void setFilterMatcher(Matcher matcher) {
		mMatcher = matcher;
	}
	
	public boolean accept(File file) {
		boolean ret = true;
		if (!file.isDirectory() && mMatcher != null) {
			String name = file.getName();
			int unIndex = name.lastIndexOf('.');
			if (-1 != unIndex && mMatcher.reset(name).find()) {
				ret = true;
			} else {
				ret = false;
			}
		}
		return ret;
	}
	
	/**
	 * Tests the whole path string, so a dot in any folder name satisfies the dot check.
	 */
	public boolean accept(String path) {
		boolean ret = true;
		File file = new File(path);
		if (mMatcher != null && !file.isDirectory()) {
			int unIndex = path.lastIndexOf('.');
			if (-1 != unIndex && mMatcher.reset(path).find()) {
				ret = true;
			} else {
				ret = false;
			}
		}
		return ret;
	}
}
