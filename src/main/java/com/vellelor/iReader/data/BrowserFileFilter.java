package com.vellelor.iReader.data;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 文件浏览中显示的项：不隐藏的目录，以及文件名与 matcher 的模式相符的文件 */
public class BrowserFileFilter implements FileFilter {
	private final Matcher matcher;

	/** 只放过书（BookFileInfo 认得的扩展名） */
	public BrowserFileFilter() {
		this(Pattern.compile("\\.(txt|text|html?|chm|zip|epub|ebk2|ebk3)$", Pattern.CASE_INSENSITIVE).matcher(""));
	}

	public BrowserFileFilter(final Matcher matcher) {
		this.matcher = matcher;
	}

	@Override
	public boolean accept(final File f) {
		if (f.getName().startsWith(".")) {
			return false;
		}
		return f.isDirectory() || matcher.reset(f.getName()).find();
	}
}
