/*
 * What a selection over one paint block covers: its text, its reading range and its two end
 * points on the bitmap.
 */
package com.torbedor.iReader.read.Core.Class;

public class HighLightResult
{
	public String mString;
	public ReaderPosition mPosition;
	public TwoPoint mPoints;
}
