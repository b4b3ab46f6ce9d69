/*
 * Where a page's text was laid out on the bitmap, in pixels.
 */
package com.torbedor.iReader.read.Core.Class;

public class RenderArea
{
	public float left, top, right, bottom;
	/** Height added to the page's lines to fill it (0 when none was). */
	public int mFixH;
}
