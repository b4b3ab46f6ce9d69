/*
 * Text alignment values, with a merge rule and one predicate per value.
 */
package com.torbedor.iReader.read.Core.Class;

/**
 * Content Alignment Style
 */
public enum AlignType
{
	none, left, right, center;

	/**
	 * An explicit alignment overrides this one: left.OR(none) gives left, and left.OR(center)
	 * gives center.
	 */
	public AlignType OR(AlignType alignType)
	{
		if (alignType == none)
		{
			return this;
		}
		else
		{
			return alignType;
		}
	}

	public boolean isCenter()
	{
		if (this == center)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean isLeft()
	{
		if (this == left)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean isRight()
	{
		if (this == right)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
