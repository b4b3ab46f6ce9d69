package com.torbedor.iReader.read.Book;

public class Book_HTML extends Book_Type_Text {

	public Book_HTML(String filePath) {
		super(filePath);
	}

}
