/*
 * A theme that unpacks skin archives into a folder and serves drawables, bitmaps and colors from
 * the folder PATH.getSkinDir() + themeName. When that folder is missing, it falls back to the
 * app's own resources. During extraction every output path is checked against the target folder,
 * so no entry lands outside it. theme() sends each resource id to the XML, nine-patch or plain
 * bitmap path using Theme's classifiers. It shares one mParser, which loadSkinDrawable replaces on
 * each call. loadColor rebuilds Theme's linked color table from the skin's
 * ireader_theme_color.xml.
 */
package com.torbedor.iReader.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.app.BitmapMgr;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class Theme_Zip extends AbsTheme {
    	
	/**
	 * The default name drives isCurrDefaultSkin; a null name makes every theme count as the
	 * default.
	 */
	public Theme_Zip(String defualtThemeName,Context context)
	{
		mDefualtThemeName = defualtThemeName;
		mAppContext = context;
	}
	@Override
	public void doSkin(String themeName)
	{		
	}
	@Override
	public void loadTheme()
	{
		Theme.loadDrawble();
		if(!isSkinDirValid())
		{
		}
	}
	                                                  
	/**
	 * Walks every entry, creating directories and copying files below folderPath; any exception
	 * stops the walk and returns false, leaving entries already written in place. folderPath is
	 * joined directly to entry names, so it needs a trailing separator.
	 */
	public boolean upZipFile(File zipFile, String folderPath) {        
		boolean isSuccessful = true;
		ZipFile zfile = null;
		try {
			zfile = new ZipFile(zipFile);
			Enumeration zList = zfile.entries(); 
			ZipEntry ze = null; 
			byte[] buf = new byte[256]; 
			while (zList.hasMoreElements()) { 
				ze = (ZipEntry) zList.nextElement(); 
				if (ze.isDirectory()) { 
					String dirstr= folderPath + ze.getName();
					// Re-reads the name's bytes, taken as ISO-8859-1, as GB2312, so entry names
					// stored in that encoding become correct characters.
					dirstr = new String(dirstr.getBytes("8859_1"), "GB2312");
					File f = new File(dirstr);
					if (isInsideFolder(folderPath, f)) {
						f.mkdir();
					}
					continue;
				} 
				File destFile = createSkinFile(folderPath,ze.getName());
				// A null result or a path that resolves outside folderPath, such as an entry named
				// "../x", is skipped rather than written.
				if (destFile == null || !isInsideFolder(folderPath, destFile)) {
					continue;
				}
				OutputStream os = new BufferedOutputStream(new FileOutputStream(destFile));
				try {
				InputStream is = new BufferedInputStream(zfile.getInputStream(ze));
				try {
				int readLen = 0; 
				// Copies in 256-byte chunks until read returns -1 at end of entry.
				while ((readLen = is.read(buf, 0, 256)) != -1) { 
					os.write(buf, 0, readLen);
				}
				} finally {
					is.close();
				}
				} finally {
					os.close();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			isSuccessful = false;
		}finally{
			if (zfile != null) {
				try { zfile.close(); } catch (IOException e) {}
			}
		}
		return isSuccessful;
	}

	/**
	 * Splits the entry name on "/", re-decodes each segment from ISO-8859-1 bytes to GB2312, and
	 * nests them under filePath; for "img/a.png" it creates filePath/img and returns
	 * filePath/img/a.png.
	 */
	private File createSkinFile(String filePath,String fileStr) {
		String[] strList = fileStr.split("/");
		File destFile = new File(filePath);
		if(strList.length > 1)
		{
			for(int i = 0; i < strList.length - 1; i++){
				String sstr = strList[i];
				try {
					sstr = new String(sstr.getBytes("8859_1"), "GB2312");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				destFile = new File(destFile,sstr);
			}
			// The containment check runs before mkdirs, so no directory is created outside
			// filePath.
			if(!isInsideFolder(filePath, destFile))
			{
				return null;
			}
			if(!destFile.exists())
			{
				destFile.mkdirs();
			}
			fileStr = strList[strList.length-1];
			try {
				fileStr = new String(fileStr.getBytes("8859_1"), "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			destFile = new File(destFile,fileStr);
		}
		else
		{
			try {
				fileStr = new String(fileStr.getBytes("8859_1"), "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			destFile = new File(destFile,fileStr);
		}
		return destFile;
	}

	/**
	 * Compares canonical paths, which resolve ".." and links. The separator is appended so a
	 * sibling with a longer name fails: base "/a/skin" rejects "/a/skinX/f" because it lacks the
	 * prefix "/a/skin/". IOException counts as outside.
	 */
	private static boolean isInsideFolder(String folderPath, File target) {
		try {
			String base = new File(folderPath).getCanonicalPath();
			String path = target.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.equals(base) || path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	@Override
	public boolean isCurrDefaultSkin(String themeName)
	{
		if(mDefualtThemeName == null || mDefualtThemeName.equals(themeName))
			return true;
		return false;
	}
	private boolean isSkinDirValid()
	{	
	    String skinPath = PATH.getSkinDir();
		if(skinPath == null || skinPath.equals("")) return false;
		File file = new File(skinPath);
		if(!file.exists()) return false;
		return true;
	}
	@Override
	public boolean loadThemeCheckXML(int id)
	{
		return false;
	}
	@Override
	public Drawable loadDrawable(int id) {
		return null;
	}
	/**
	 * A missing theme folder yields the app's resource drawable. Otherwise a new loader for that
	 * folder replaces mParser and parses the resource's XML. Errors are logged and give null.
	 */
	private Drawable loadSkinDrawable(String themeName,int itemXmlID)
	{
		Drawable drawable = null;
		try
		{
			File file = new File(PATH.getSkinDir() + themeName);
			if(!file.exists()){//如果皮肤的文件夹不存在
				drawable = mAppContext.getResources().getDrawable(itemXmlID);
			    return drawable;
			}
     	    mParser = new SkinDrawableLoader(mAppContext, PATH.getSkinDir() + themeName);
			drawable = mParser.parseDrawable(mAppContext.getResources().getXml(itemXmlID));
		}catch(Exception e){
			e.printStackTrace();
			LOG.E("LOG", " iReader theme skin load error themeName:"+themeName+" itemXmlID:"+itemXmlID);
		}
		
		return drawable;
	}
	@Override
	public boolean isXMLDrawable(int itemId)
	{
		return com.torbedor.iReader.theme.Theme.isXmlDrawble(itemId);
	}
	@Override
	public boolean isNinePath(int itemId)
	{
		return com.torbedor.iReader.theme.Theme.is9PathDrawble(itemId);
	}
	
    /**
     * Clears the color table first, so a missing file leaves it empty. A bad value makes
     * Color.parseColor throw, which ends the loop; colors put before that stay.
     */
    @Override
    public void loadColor(String themeName){
    	com.torbedor.iReader.theme.Theme.clearColor();
    	FileInputStream fin=null;
    	try{
    		File file = new File(PATH.getSkinDir()+ themeName + "/ireader_theme_color.xml");
    		if(!file.exists())
    			return;
    		
    		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();  
            factory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = factory.newPullParser();
    		fin = new FileInputStream(file);
    	    xmlPullParser.setInput(fin,"utf-8" );
    		while(xmlPullParser.getEventType()!=XmlPullParser.END_DOCUMENT)
    		{
    			if(xmlPullParser.getEventType()==XmlPullParser.START_TAG)
    			{
    				if(xmlPullParser.getName().equals("color"))
    					com.torbedor.iReader.theme.Theme.putLinkedColor( xmlPullParser.getAttributeValue(null,"name"), Color.parseColor(xmlPullParser.getAttributeValue(null,"value")));
    			}
    			else if(xmlPullParser.getEventType() == XmlPullParser.END_TAG)
    			{
    						
    			}
    			xmlPullParser.next();
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    		LOG.E("chap", "Load color error");
      	}finally{
    		if(fin!=null)
    			try{fin.close();}catch(Exception e1){};
    	}

    }
	@Override
	public Drawable theme(String themeName,int id) {
	    Drawable drawable = null;
	    // mParser is created only when still null, so it may point at the folder of an earlier
	    // theme name.
	    if(mParser==null)
    		mParser = new SkinDrawableLoader(mAppContext, PATH.getSkinDir() + themeName);
    	
		// Returns null when the folder is absent, the id matches no kind, or loading throws.
		if(FILE.isDirExist(PATH.getSkinDir() + themeName))
		{
			try
			{			
				if(com.torbedor.iReader.theme.Theme.isXmlDrawble(id)){
					drawable = loadSkinDrawable(themeName,id);
				}else if(com.torbedor.iReader.theme.Theme.is9PathDrawble(id)){
	    			Bitmap bitmap = getBitmapByNoState160(themeName,id);
					drawable = mParser.createNinePatchDrawable(bitmap);
				}
				else if(com.torbedor.iReader.theme.Theme.isDrawble(id))
				{
					Bitmap bitmap = getBitmapByNoState160(themeName,id);
		        	drawable = new BitmapDrawable(bitmap);
				}
			}catch(Exception e)
			{
			}
		}
		return drawable;
	}
	
    /**
     * Returns null unless FILE.isDirExist reports the theme folder; exceptions are printed and
     * also give null.
     */
    @Override
    public Bitmap getBitmapByNoState(String themeName, int id) {
		Bitmap bitmap = null;
		if(FILE.isDirExist(PATH.getSkinDir() + themeName))
		{
			try
			{
			    if(!new File(PATH.getSkinDir() + themeName).exists())
			    	return BitmapMgr.getInstance().getBitmap(id, getOption());
				bitmap = loadBitmap(themeName,id);
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return bitmap;
	}
    @Override
    public Bitmap getBitmapByNoState160(String themeName, int id) {
		Bitmap bitmap = null;
		if(FILE.isDirExist(PATH.getSkinDir() + themeName))
		{
			try
			{
			    if(!new File(PATH.getSkinDir() + themeName).exists())
			    	return BitmapMgr.getInstance().getBitmap(id, getOption());
				bitmap = loadBitmap160(themeName,id);
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return bitmap;
	}
}
