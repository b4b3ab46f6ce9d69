package com.vellelor.iReader.a;

/** 书的格式不对 */
public class t extends Exception {
	public t(String message) {
		super(message);
	}
}
