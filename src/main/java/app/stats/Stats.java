package app.stats;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.Map;

/** Puts a cloud album on the shelf as a book of its type (albumId, albumName, player). */
public final class Stats {

	private Stats() {
	}

	public static void addAlbum(int type, Map<String, String> album) {
		BookItem book = new BookItem();
		book.mBookID = Integer.parseInt(album.get("albumId"));
		book.mName = album.get("albumName");
		book.mAuthor = album.get("player");
		book.mType = type;
		book.mFile = "album_" + book.mBookID;
		DBAdapter.getInstance().insertBook(book);
	}
}
