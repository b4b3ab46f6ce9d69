/*
 * CHM book that keeps all of Book_Type_Text's behavior unchanged.
 */
package com.torbedor.iReader.read.Book;

public class Book_CHM extends Book_Type_Text {

	
	public Book_CHM(String filePath) {
		super(filePath);
	}

}
