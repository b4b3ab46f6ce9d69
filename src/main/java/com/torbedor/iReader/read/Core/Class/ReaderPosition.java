/*
 * A span of text from a start Positon to an end Positon, both owned by this object. The setters
 * copy fields into those objects, while getPosition hands out the live instance.
 * isInReaderPosition checks containment field by field; the other tests compare the packed longs
 * from getPositionLong. Containment counts both ends as inside.
 */
package com.torbedor.iReader.read.Core.Class;

import com.torbedor.iReader.tools.LOG;

public class ReaderPosition
{
	private Positon startPosition;

	private Positon endPosition;

	public ReaderPosition()
	{
		startPosition = new Positon();
		endPosition = new Positon();
	}

	public static ReaderPosition createFromStr(String str)
	{
		// The string is not read, so the result is always a 0_0_0 to 0_0_0 span.
		ReaderPosition pos = new ReaderPosition();
		return pos;
	}

	/**
	 * intersection of two reader positions, or null if they do not overlap
	 */
	public static ReaderPosition intersect(ReaderPosition position1, ReaderPosition position2)
	{
		// The spans are compared as packed longs, so the field limits of getPositionLong apply.
		long start1 = position1.startPosition.getPositionLong();
		long end1 = position1.endPosition.getPositionLong();
		long start2 = position2.startPosition.getPositionLong();
		long end2 = position2.endPosition.getPositionLong();
		ReaderPosition readerPosition;

		// The comparisons are strict, so spans that only touch, such as 0..10 and 10..20, give
		// null.
		if (start1 < end2 && start2 < end1)
		{
			readerPosition = new ReaderPosition();
			// The result takes the later start and the earlier end: 0..10 and 5..20 give 5..10.
			if (start1 < start2)
			{
				readerPosition.setPosition(true, position2.startPosition);
			}
			else
			{
				readerPosition.setPosition(true, position1.startPosition);
			}

			if (end1 > end2)
			{
				readerPosition.setPosition(false, position2.endPosition);
			}
			else
			{
				readerPosition.setPosition(false, position1.endPosition);
			}
		}
		else
		{
			readerPosition = null;
		}
		return readerPosition;
	}

	@Override
	public boolean equals(Object obj)
	{
		// The cast has no type check, and the comparison uses Positon.equals on both ends.
		ReaderPosition pos = (ReaderPosition) obj;

		if (startPosition.equals(pos.startPosition) && endPosition.equals(pos.endPosition))
		{
			return true;
		}
		else
		{
			return false;
		}

	}

	public int getChapIndex(boolean isStartPosition)
	{
		return isStartPosition ? startPosition.mChapIndex : endPosition.mChapIndex;
	}

	public int getOffset(boolean isStartPosition)
	{
		return isStartPosition ? startPosition.mOffset : endPosition.mOffset;
	}

	public Positon getPosition(boolean isStartPosition)
	{
		// Returns the live object, so changes made through it alter this span.
		return isStartPosition ? startPosition : endPosition;
	}

	public String getPositionStr(boolean isStartPosition)
	{
		return isStartPosition ? startPosition.getPositionString() : endPosition.getPositionString();
	}

	public int getStreamBlockIndex(boolean isStartPosition)
	{
		return isStartPosition ? startPosition.mStreamBlockIndex : endPosition.mStreamBlockIndex;
	}

	/**
	 * if this postion is included by readerPostion
	 * 
	 * @param position
	 * @return true: within false: not within
	 */
	public boolean isInReaderPosition(Positon position)
	{
		// The position counts as inside unless a check below rules it out, so the start and end
		// themselves are inside.
		boolean result = true;

		if (startPosition.mChapIndex > position.mChapIndex)
		{ // index
			return false;
		}
		else if (endPosition.mChapIndex < position.mChapIndex)
		{
			return false;
		}
		else
		{
			// Block and offset are compared only when the position shares the start's chapter; a
			// later chapter passes this side whatever its block and offset are.
			if (startPosition.mChapIndex == position.mChapIndex)
			{ // same
				// index
				if (startPosition.mStreamBlockIndex > position.mStreamBlockIndex)
				{
					return false;
				}
				else if (startPosition.mStreamBlockIndex == position.mStreamBlockIndex)
				{
					if (startPosition.mOffset > position.mOffset)
					{
						return false;
					}
				}
			}

			// The end side follows the same rule: block and offset matter only in the end's
			// chapter.
			if (endPosition.mChapIndex == position.mChapIndex)
			{
				if (endPosition.mStreamBlockIndex < position.mStreamBlockIndex)
				{ // streamBlock index
					return false;
				}
				else if (endPosition.mStreamBlockIndex == position.mStreamBlockIndex)
				{
					if (endPosition.mOffset < position.mOffset) // same
					{ // offset of
						// block
						return false;
					}
				}
			}
		}

		return result;
	}

	public boolean isPosAftReaderPosition(Positon position)
	{
		// Strictly after the end, so the end position itself gives false.
		if (position.getPositionLong() > endPosition.getPositionLong())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean isPosBefReaderPosition(Positon position)
	{
		if (position.getPositionLong() < startPosition.getPositionLong())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Check the position is between the start and end position
	 */
	public boolean isPosInReaderPosition(Positon position)
	{
		long pos = position.getPositionLong();
		long startPos = startPosition.getPositionLong();
		long endPos = endPosition.getPositionLong();

		// Both ends are inclusive, which matches isInReaderPosition within the packing limits.
		if (pos >= startPos && pos <= endPos)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * print start and end positions
	 */
	public void printPosition()
	{
		LOG.E("LOG", "Position: Start[" + startPosition.mChapIndex + "," + startPosition.mStreamBlockIndex + "," + startPosition.mOffset + "]->End[" + endPosition.mChapIndex + "," + endPosition.mStreamBlockIndex + "," + endPosition.mOffset + "]");

	}

	public void setChapIndex(boolean isStartPosition, int chapIndex)
	{
		if (isStartPosition)
		{
			startPosition.mChapIndex = chapIndex;
		}
		else
		{
			endPosition.mChapIndex = chapIndex;
		}
	}

	public void setOffset(boolean isStartPosition, int offset)
	{
		if (isStartPosition)
		{
			startPosition.mOffset = offset;
		}
		else
		{
			endPosition.mOffset = offset;
		}
	}

	/**
	 * Copies the three fields, so later changes to position do not reach this span.
	 */
	public void setPosition(boolean isStartPosition, Positon position)
	{
		if (isStartPosition)
		{
			startPosition.mChapIndex = position.mChapIndex;
			startPosition.mStreamBlockIndex = position.mStreamBlockIndex;
			startPosition.mOffset = position.mOffset;
		}
		else
		{
			endPosition.mChapIndex = position.mChapIndex;
			endPosition.mStreamBlockIndex = position.mStreamBlockIndex;
			endPosition.mOffset = position.mOffset;
		}
	}

	public void setStreamBlockIndex(boolean isStartPosition, int streamBlockIndex)
	{
		if (isStartPosition)
		{
			startPosition.mStreamBlockIndex = streamBlockIndex;
		}
		else
		{
			endPosition.mStreamBlockIndex = streamBlockIndex;
		}
	}
}
