package com.torbedor.iReader.read.Book;

public class Book_PDB extends Book_Type_Text {

	public Book_PDB(String filePath) {
		super(filePath);
	}

}
