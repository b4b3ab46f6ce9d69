package app.model;

import com.torbedor.ReadComponent.CommonLayer.JniEngine.Book.BookMark;
import com.torbedor.iReader.read.Book.BookHighLight;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 云端一本书的记录（bookbase）：阅读位置、更新时间、书签与笔记数，恢复时还带回书签与笔记
 */
public class BookRecord {
	public String bookId;
	public String name;
	public int type;
	/** 0 不是书籍记录 */
	public int bookType;
	public String readPosition;
	public String readPercent;
	public long updateTime;
	public int markNum;
	public int noteNum;
	public int noteScaleNum;
	public ArrayList<BookMark> marks = new ArrayList<BookMark>();
	public ArrayList<BookHighLight> highlights = new ArrayList<BookHighLight>();

	public void parse(JSONObject json) {
		bookId = json.optString("bookid", "");
		name = json.optString("name", "");
		type = json.optInt("type");
		bookType = json.optInt("bookType", type);
		readPosition = json.optString("readpostion", "");
		readPercent = json.optString("readpercent", "0");
		updateTime = json.optLong("updatetime");
		markNum = json.optInt("marknum");
		noteNum = json.optInt("notenum");
		noteScaleNum = json.optInt("noteScaleNum");
	}

	public void addMark(BookMark mark) {
		marks.add(mark);
	}

	public void addHighlight(BookHighLight highlight) {
		highlights.add(highlight);
	}
}
