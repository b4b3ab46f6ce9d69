/*
 * The float version of TwoPoint, with the same isForward rule. It has no isValid, so callers must
 * set both points first.
 */
package com.torbedor.iReader.read.Core.Class;

import android.graphics.PointF;

import com.torbedor.iReader.tools.LOG;

public class TwoPointF
{

	public TwoPointF()
	{
	}

	/**
	 * Points (10,5) and then (3,8) give true horizontally and false vertically.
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

	public void printInfo()
	{
		LOG.E("LOG", "Point1:[" + mPoint1.x + "," + mPoint1.y + "]," + "Point2:[" + mPoint2.x + "," + mPoint2.y + "]");
	}

	public PointF mPoint1;

	public PointF mPoint2;
}
