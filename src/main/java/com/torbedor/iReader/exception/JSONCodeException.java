/*
 * A server answer whose JSON carries an error code instead of data.
 */
package com.torbedor.iReader.exception;

public class JSONCodeException extends Exception {
	public final int code;

	public JSONCodeException(int code, String message) {
		super(message);
		this.code = code;
	}
}
