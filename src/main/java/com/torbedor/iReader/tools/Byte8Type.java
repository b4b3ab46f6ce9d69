/*
 * Packs eight byte-sized fields into one long; field b occupies bits 8*b to 8*b+7.
 */
package com.torbedor.iReader.tools;

public final class Byte8Type {
	long mValue;
	public Byte8Type()
	{
		mValue = 0;
	}
	public Byte8Type(long value)
	{
		mValue = value;
	}
	/**
	 * Shifts right by b*8 and masks; for 0x1234, getByte(1) gives 0x12.
	 */
	public final int getByte(int b)
	{
		long ld = mValue;
		ld >>= (b<<3);
		return (int)(ld & 0xff);
	}
	public final boolean getBooleanByte(int b)
	{
		return (1 == getByte(b));
	}
	/**
	 * Clears the field, then ORs in the low 8 bits of value, so 0x1FF stores 0xFF.
	 */
	public final void setByte(int b,int value)
	{
		long ld = 0xff;
		ld <<= (b << 3);
		mValue &= ~ld;
		ld = (value & 0xff);
		ld <<= (b << 3);
		mValue |= ld;
		
	}
	public final void setByte(int b,boolean value)
	{
		setByte(b,value?1:0);
	}
	public final void set(long value)
	{
		mValue = value;
	}
	public final long get()
	{
		return mValue;
	}
}
