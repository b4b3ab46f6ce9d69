/*
 * Helpers that convert colors between ints, names and hex text, and that decode images,
 * recognizing files that start with a 13-byte "iReader_Cover" header. They also look up entries in
 * string-array resources.
 */
package com.torbedor.iReader.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.FileInputStream;
import java.io.IOException;

public final class Utility {
	/**
	 * Pads each channel to two hex digits and drops alpha, always joined red, green, blue: red
	 * 0xFF, green 0x08, blue 0 gives "ff0800".
	 */
	public static String colorToString(int c){
		String r = Integer.toHexString(Color.red(c));
		if ( r.length() < 2 ) {
			r = '0' + r;
		}
		
		String b = Integer.toHexString(Color.blue(c));
		if ( b.length() < 2 ) {
			b = '0' + b;
		}
		
		String g = Integer.toHexString(Color.green(c));
		if ( g.length() < 2 ) {
			g = '0' + g;
		}
		return r + g + b;
	}
	
	/**
	 * Names match case-insensitively; anything else is parsed as a decimal int, so unknown text
	 * throws NumberFormatException. "none" gives -1, the same int as Color.WHITE.
	 */
	public static int getColor(String s){
		int c = -1;
		
		s = s.toLowerCase();
		
		if ( s.equals("white") ) {
			c = Color.WHITE;
		}else if ( s.equals("red") ) {
			c = Color.RED;
		}else if ( s.equals("black") ) {
			c = Color.BLACK;
		}else if ( s.equals("blue") ) {
			c = Color.BLUE;
		}else if ( s.equals("green") ) {
			c = Color.GREEN;
		}else if ( s.equals("yellow") ) {
			c = Color.YELLOW;
		}else if ( s.equals("cyan") ) {
			c = Color.CYAN;
		}else if ( s.equals("darkgray") ) {
			c = Color.DKGRAY;
		}else if ( s.equals("gray") ) {
			c = Color.GRAY;
		}else if ( s.equals("lightgray") ) {
			c = Color.LTGRAY;
		}else if ( s.equals("magenta") ) {
			c = Color.MAGENTA;
		}else if ( s.equals("none") ) {
			c = -1;
		}else {
			c = Integer.parseInt(s);
		}
		
		return c;
	}
	
	/**
	 * The inverse of getColor: known colors become names and others decimal text, so
	 * getColor(getColorName(c)) returns c.
	 */
	public static String getColorName(int c){
		String a = "#";
		if ( c == Color.WHITE ) {
			a = "white";
		}else if ( c == Color.RED ) {
			a = "red";
		}else if ( c == Color.BLACK ) {
			a = "black";
		}else if ( c == Color.BLUE ) {
			a = "blue";
		}else if ( c == Color.GREEN ) {
			a = "green";
		}else if ( c == Color.YELLOW ) {
			a = "yellow";
		}else if ( c == Color.CYAN ) {
			a = "cyan";
		}else if ( c == Color.DKGRAY ) {
			a = "darkgray";
		}else if ( c == Color.GRAY ) {
			a = "gray";
		}else if ( c == Color.LTGRAY ) {
			a = "lightgray";
		}else if ( c == Color.MAGENTA ) {
			a = "magenta";
		}else {
			a = String.valueOf(c);
		}
		return a;
	}
	/**
	 * Reads 13 bytes; if they match the marker, ignoring case, the rest of the stream is decoded
	 * after the header. Otherwise, or if that decode gives null, the whole file is decoded. Files
	 * shorter than 13 bytes give null.
	 */
	public final static Bitmap decodeImage(String path)
	{
		Bitmap bitmap = null;
		FileInputStream in = null;
		try 
		{
			in = new FileInputStream(path);
			byte[] b = new byte[16];
			int len = in.read(b, 0, 13);
			if(len < 13) return null;
			String s = new String(b,0,13,"ISO-8859-1");
			if(s.equalsIgnoreCase("iReader_Cover"))
			{
				bitmap = BitmapFactory.decodeStream(in);
			}
			in.close();
			if(bitmap == null) bitmap = BitmapFactory.decodeFile(path);
		} catch (IOException e) {
			bitmap = null;
		} finally {
			closeQuietly(in);
		}
		
		return bitmap;
	}
	/**
	 * Same as the single-argument form, passing ops to both decode attempts.
	 */
	public final static Bitmap decodeImage(String path,BitmapFactory.Options ops)
	{
		Bitmap bitmap = null;
		FileInputStream in = null;
		try 
		{
			in = new FileInputStream(path);
			byte[] b = new byte[16];
			int len = in.read(b, 0, 13);
			if(len < 13) return null;
			String s = new String(b,0,13,"ISO-8859-1");
			if(s.equalsIgnoreCase("iReader_Cover"))
			{
				bitmap = BitmapFactory.decodeStream(in, null, ops);
			}
			in.close();
			if(bitmap == null)  bitmap = BitmapFactory.decodeFile(path,ops);
		} catch (IOException e) {
			bitmap = null;
		} finally {
			closeQuietly(in);
		}
		
		return bitmap;
	}
	private static void closeQuietly(FileInputStream in)
	{
		if(in == null) return;
		try {
			in.close();
		} catch (IOException e) {
		}
	}
	/**
	 * Marker files are returned at full size. Other files get two passes: a bounds-only decode,
	 * then one with inSampleSize = height / size, at least 1; height 1000 and size 300 give 3.
	 */
	public static Bitmap thumbBitmap(String imgPath, int size)
	{
		FileInputStream in = null;
		try 
		{
			in = new FileInputStream(imgPath);
			byte[] b = new byte[16];
			int len = in.read(b, 0, 13);
			if(len < 13) return null;
			String s = new String(b,0,13,"ISO-8859-1");
			Bitmap bitmap = null;
			if(s.equalsIgnoreCase("iReader_Cover"))
			{
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				
			}
			else
			{
				in.close();
			}
			if(bitmap != null) return bitmap; 
		}catch(Exception e)
		{

		}
		finally
		{
			closeQuietly(in);
		}

       BitmapFactory.Options opts = new BitmapFactory.Options();
       opts.outHeight = size; 
       // The bounds pass overwrites outHeight with the image's real height.
       opts.inJustDecodeBounds = true;
       @SuppressWarnings("unused")
	   Bitmap bmp = BitmapFactory.decodeFile(imgPath,opts); 
       opts.inJustDecodeBounds = false; 
       int scale = opts.outHeight/size; 
       scale =  scale <1 ?1 : scale;
       opts.inSampleSize = scale; 
       bmp = BitmapFactory.decodeFile(imgPath,opts); 
       return bmp;
	}
	/**
	 * Returns the index of the first case-insensitive match, or -1 when value is null or nothing
	 * matches.
	 */
	public static int getResArrayIndex(Context context,int resID,String value)
	{
		int index = -1;
		CharSequence[] mCharseq = context.getResources().getTextArray(resID);
		if(value != null && mCharseq != null)
		{
			for(int i = 0; i < mCharseq.length; i++ )
			{
				if(value.equalsIgnoreCase(mCharseq[i].toString()))
				{
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * An index outside the array throws ArrayIndexOutOfBoundsException.
	 */
	public static String getResArrayValue(Context context,int resID,int index)
	{
		String value = null;
		CharSequence[] mCharseq = context.getResources().getTextArray(resID);
		if(mCharseq != null)
			value = mCharseq[index].toString();
		return value;
	}
}
