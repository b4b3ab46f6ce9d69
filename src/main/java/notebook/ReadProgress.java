package notebook;

import com.torbedor.iReader.read.Book.BookHighLight;

import java.util.ArrayList;

import note.Bookmark;

/** 一本书的笔记：书名、书的文件、划线（含想法）与位置想法 */
public class ReadProgress {
	public String bookName;
	public String filePath;
	public ArrayList<BookHighLight> highlights;
	public ArrayList<Bookmark> bookmarks;
}
