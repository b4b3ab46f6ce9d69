package com.vellelor.iReader.a;

/** 书的格式不对 */
public class BookFormatException extends Exception {
	public BookFormatException(String message) {
		super(message);
	}
}
