/*
 * Maps font display names to font file paths and turns a chosen name into an Android Typeface.
 * initFonts rebuilds the map by reading each file in the font directory with TTCFont and keeping
 * those whose font name it can read, then adds the system-default name with a null path.
 * getTypeface rescans lazily and loads assets paths and file paths differently. getInstance
 * creates the single shared instance on first call.
 */
package com.torbedor.iReader.app;

import android.graphics.Typeface;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.read.Font.TTCFont;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FontMgr {
	/** 用于读取字体文件中的字体名 */
	private TTCFont        mCurFont;
	
	/** HashMap<fontName, fontFile>*/
	private HashMap<String, String> mFonts;
	
	/** 单例 */
	private static FontMgr mStaticFontMgr = null;
	
	/**私有*/
	private FontMgr()
	{
		mCurFont = new TTCFont();
		mFonts = new HashMap<String, String>();
	}
	
	public static FontMgr getInstance()
	{
		if(mStaticFontMgr == null)
		{
			mStaticFontMgr = new FontMgr();
		}
		
		return mStaticFontMgr;
	}
	
	public void initFonts()
	{
		mFonts.clear();
		
		final String sPath = PATH.getFontDir();
		final File fPath = new File(sPath);
		if(fPath.exists())
		{
			// list() is used only for its callback: accept always returns false, so the returned
			// array is empty and ignored, and files that yield no name or throw are skipped
			// without a message.
			fPath.list(new FilenameFilter(){
				String ttf = null;
				String fontName = null;
				public boolean accept(File dir, String filename) {
					ttf = dir + "/" + filename;
					try
					{
						fontName = mCurFont.getFontName(ttf);
						if(fontName != null)
							mFonts.put(fontName, ttf);
					}catch(Exception e)
					{
						
					}
					return false;
				}});
		}
		
		// Added after the scan with a null path, so the default name shows in getFontNames but
		// getTypeface returns null for it.
		mFonts.put(APP.getResources().getString(R.string.system_default), null);
	}
	
	public Typeface getTypeface(String name)
	{
		Typeface tf = null;
		if(name != null)
		{
			// Size 1 means only the default entry is present, so with an empty font directory
			// every call rescans.
			if(mFonts == null || mFonts.size() <= 1)
			{
				initFonts();
			}
			String path = mFonts.get(name);

			try {
				if (path != null) {
					// Font from assets folder
					if (path.startsWith("fonts/")) {
						tf = Typeface.createFromAsset(APP.getAppContext()
								.getAssets(), path);
					}
					// Font from file system
					else {
						tf = Typeface.createFromFile(path);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return tf;
	}
	
	/**
	 * A copy of the key set, in HashMap order, so callers can change it without touching mFonts.
	 */
	public List<String> getFontNames() {
		return new ArrayList<String>(mFonts.keySet());
	}

	public void put(String fonts, String path) {
		mFonts.put(fonts, path);
	}
	
	public boolean containsKey(String fontName) {
		if (null != mFonts) {
			return mFonts.containsKey(fontName);
		}
		return false;
	}
	
}
