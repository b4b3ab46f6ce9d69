/*
 * A pair of integer points, such as the two ends of a gesture. isForward reports whether the
 * second point lies before the first along the chosen axis.
 */
package com.torbedor.iReader.read.Core.Class;

import android.graphics.Point;

import com.torbedor.iReader.tools.LOG;

public class TwoPoint
{
	/**
	 * The horizontal test compares x and the vertical test compares y, and equal coordinates give
	 * false. Both points must be set, which isValid checks.
	 */
	public boolean isForward(boolean isHorizontaal)
	{
		boolean result;
		if (isHorizontaal)
		{
			if (mPoint2.x < mPoint1.x)
			{
				result = true;
			}
			else
			{
				result = false;
			}
		}
		else
		{
			if (mPoint2.y < mPoint1.y)
			{
				result = true;
			}
			else
			{
				result = false;
			}
		}

		return result;
	}

	public boolean isValid()
	{
		if (mPoint1 != null && mPoint2 != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public void printInfo()
	{
		LOG.E("LOG", "Point1:[" + mPoint1.x + "," + mPoint1.y + "]," + "Point2:[" + mPoint2.x + "," + mPoint2.y + "]");
	}

	public Point mPoint1;

	public Point mPoint2;
}
