package com.torbedor.iReader.read.Book;

public class Book_IMG extends Book_Type_Text {

	public Book_IMG(String filePath) {
		super(filePath);		
	}

}
