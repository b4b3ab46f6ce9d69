/*
 * A lazily created single holder for the values a reading status line shows: book and chapter
 * names, the read fraction and the power fraction. getInstance always returns the same object, and
 * creating it is not synchronized.
 */
package com.torbedor.iReader.read.Core.Class;

public class Information {
	private static Information instance;
	private float readPercent;
	private float powerPercent;
	private String bookNameStr;
	private String chapNameStr;
	
	private Information() {
	}

	public static Information getInstance() {
		if (instance == null) {
			instance = new Information();
		}
		return instance;
	}
	
	public String getBookNameStr() {
		return bookNameStr;
	}

	public String getChapNameStr() {
		return chapNameStr;
	}

	public String getPercentStr() {
		// readPercent is a fraction, so 0.1234 formats as "12.34%".
		String precent = String.format("%.2f%%", readPercent*100);
		return precent;
	}	
	
	public float getPowerPercent() {
		return powerPercent;
	}

	public float getReadPercent() {
		return readPercent;
	}

	public void setBookNameStr(String bookNameStr) {
		this.bookNameStr = bookNameStr;
	}

	public void setChapNameStr(String chapNameStr) {
		this.chapNameStr = chapNameStr;
	}

	public void setPowerPercent(float powerPercent) {
		this.powerPercent = powerPercent;
	}

	public void setReadPercent(float readPercent) {
		this.readPercent = readPercent;
	}	
}
